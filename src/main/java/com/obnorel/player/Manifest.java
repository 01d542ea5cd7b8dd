/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.obnorel.player;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.obnorel.player.permission.JPUSH_MESSAGE";
  }
}
