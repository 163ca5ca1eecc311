package com.velnora.cursocarr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
