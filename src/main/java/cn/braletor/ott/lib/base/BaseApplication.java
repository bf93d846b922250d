package cn.braletor.ott.lib.base;

import android.app.Application;

import cn.braletor.ott.lib.utils.StringCache;

public class BaseApplication extends Application {

    /** Whether ads may be played; the app may turn them off. */
    public static boolean canPlayerTea = true;

    private static BaseApplication instance;
    private StringCache cache;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        cache = new StringCache(this);
    }

    public static StringCache getCache() {
        return instance.cache;
    }
}
