/*
 * Wraps a list of MC2RoleWithPermissions entries that starts empty.
 */
package com.mimetro.touch.dto.response.mc2;

import java.util.LinkedList;
import java.util.List;

public class MC2RolesWithPermissionsRequest {
    private List<MC2RoleWithPermissions> roleWithPermissionsRequestList = new LinkedList<>();

    public List<MC2RoleWithPermissions> getRoleWithPermissionsRequestList() {
        return roleWithPermissionsRequestList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to that list
     * show through the getter.
     */
    public void setRoleWithPermissionsRequestList(List<MC2RoleWithPermissions> roleWithPermissionsRequestList) {
        this.roleWithPermissionsRequestList = roleWithPermissionsRequestList;
    }
}
