/*
 * Holds permission id strings in a list that starts empty, so the getter returns null only after
 * setPermissionsIds(null).
 */
package com.mimetro.touch.dto.response.mc2;

import java.util.LinkedList;
import java.util.List;

public class MC2BulkPermissions {
    private List<String> permissionsIds = new LinkedList<>();

    public List<String> getPermissionsIds() {
        return permissionsIds;
    }

    public void setPermissionsIds(List<String> permissionsIds) {
        this.permissionsIds = permissionsIds;
    }
}
