package com.rensaza.csdb.sjtg.sjnanan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
