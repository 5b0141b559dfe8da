/*
 * Holds the permission name string constant declared for this app package.
 */
package com.bradavia.jjh;

public final class Manifest { 
  public static final class permission { 
    public static final String jjh = "getui.permission.GetuiService.com.zksr.jjh";
} 
}
