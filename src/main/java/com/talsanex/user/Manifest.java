package com.talsanex.user;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Senders of MainActivity's message broadcast must hold this permission.
     */
    public static final String JPUSH_MESSAGE="com.talsanex.user.permission.JPUSH_MESSAGE";
  }
}
