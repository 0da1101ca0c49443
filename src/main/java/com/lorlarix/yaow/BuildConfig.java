package com.lorlarix.yaow;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
