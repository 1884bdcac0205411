/*
 * Application subclass that keeps a static reference to itself and lazily opens one writable
 * SQLite database named by DB_NAME. getDatabase builds the helper again whenever the stored
 * context has changed. The helper's create and upgrade hooks are empty, so table creation is left
 * to model classes.
 */
package com.belvitec.opensource.litepal;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存全局Context,并持有本地数据库(表由各模型类在第一次使用时创建)
 */
public class LitePalApplication extends Application {
    private static final String DB_NAME = "youqu.db";
    private static final int DB_VERSION = 1;

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;

    public LitePalApplication() {
        // Also set in the constructor, so getContext already returns this instance before onCreate
        // runs.
        sContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 打开(或取得已打开的)数据库
     */
    public static synchronized SQLiteDatabase getDatabase() {
        // sHelperContext records which context built sHelper; when sContext has changed since
        // then, a new helper is built for it.
        if (sHelper == null || sHelperContext != sContext) {
            sHelperContext = sContext;
            sHelper = new SQLiteOpenHelper(sContext, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // Because the method is synchronized, two threads cannot each build their own helper.
        return sHelper.getWritableDatabase();
    }
}
