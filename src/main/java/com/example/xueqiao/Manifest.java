package com.example.xueqiao;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * The permission name is prefixed with the application id, com.example.xueqiao.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.xueqiao.permission.JPUSH_MESSAGE";
  }
}
