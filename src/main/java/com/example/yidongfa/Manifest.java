/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.example.yidongfa;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.yidongfa.permission.JPUSH_MESSAGE";
  }
}
