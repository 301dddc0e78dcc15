package com.galrevex.kdfw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
