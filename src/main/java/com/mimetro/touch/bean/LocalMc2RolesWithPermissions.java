/*
 * Holds a mutable list of LocalMc2Role entries; it starts as an empty LinkedList and can be
 * replaced through setRoles.
 */
package com.mimetro.touch.bean;

import java.util.LinkedList;
import java.util.List;

public class LocalMc2RolesWithPermissions {

  List<LocalMc2Role> roles = new LinkedList<>();

  public List<LocalMc2Role> getRoles() {
    return roles;
  }

  public void setRoles(List<LocalMc2Role> roles) {
    this.roles = roles;
  }

}
