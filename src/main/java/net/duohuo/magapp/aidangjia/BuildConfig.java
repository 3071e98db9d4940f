package net.duohuo.magapp.aidangjia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
