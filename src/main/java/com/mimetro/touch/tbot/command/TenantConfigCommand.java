/*
 * Builds a "json tenant-config" command by wrapping the config entity in a TenantConfig object.
 * Gson's JSON of that object becomes the parameter, with no chat-script conversion.
 */
package com.mimetro.touch.tbot.command;

import com.mimetro.touch.persistence.model.TenantConfigEntity;
import com.mimetro.touch.tbot.command.json.TenantConfig;
import com.google.gson.Gson;

public class TenantConfigCommand extends AbstractJsonCommand {

    private static final String BODY = "json tenant-config";

    public TenantConfigCommand(TenantConfigEntity tenantConfigEntity) {
        final TenantConfig tenantConfig = new TenantConfig(tenantConfigEntity);

        Gson gson = new Gson();
        this.setParameter(gson.toJson(tenantConfig));
    }

    @Override
    public String getBody() {
        return BODY;
    }
}
