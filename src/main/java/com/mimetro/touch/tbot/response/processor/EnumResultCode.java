package com.mimetro.touch.tbot.response.processor;

/**
 * Enum to represent Result code
 */
public enum EnumResultCode {
    ERROR(-1), //  Error Code
    NORMAL(0),
    DISCONNECT(1) ;

    private int code;
    public int getCode() {
        return code;
    }

    EnumResultCode(int code) {
        this.code = code;
    }
}
