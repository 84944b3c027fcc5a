package com.ralbetec.babybus.nursingplan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
