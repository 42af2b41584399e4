/*
 * Holds the custom permission name string for this application package as a constant.
 */
package com.prirator.viewer;

public final class Manifest {

   public static final class permission {
    public static final String viewer = "getui.permission.GetuiService.com.zhongyunaoge.viewer";
  }
}
