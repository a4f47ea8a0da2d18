package com.mimetro.touch.tbot;

/**
 * The client application named by the invitation's app field (the device types of
 * persistence.model.enums.DeviceType, plus NONE).
 */
public enum TouchApplication {
    NONE,

    IOS,

    ANDROID,

    WEB;

    /**
     * Returns null for a null or unknown name.
     */
    public static TouchApplication get(String name) {
        if (name == null) {
            return null;
        }
        for (TouchApplication app : values()) {
            if (app.name().equalsIgnoreCase(name)) {
                return app;
            }
        }
        return null;
    }
}
