/*
 * Exposes the app's custom permission name as a constant string.
 */
package com.jaldelio.lucky_draw;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.jaldelio.lucky_draw.permission.JPUSH_MESSAGE";
  }
}
