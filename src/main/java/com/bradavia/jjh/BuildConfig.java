package com.bradavia.jjh;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
