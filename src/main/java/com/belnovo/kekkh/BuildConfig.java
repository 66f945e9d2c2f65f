package com.belnovo.kekkh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
