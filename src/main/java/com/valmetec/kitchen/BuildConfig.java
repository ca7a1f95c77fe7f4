package com.valmetec.kitchen;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
