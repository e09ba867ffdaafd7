/*
 * Declares the custom write permission name as a string constant.
 */
package com.fenrarex.auditor;

public final class Manifest {
  public static final class permission {
    public static final String WRITE_AD="android.permission.AD.WRITE_AD";
  }

}
