package com.heytap.opluscarlink.commonlayer.sp;

import android.content.Context;
import android.content.SharedPreferences;

import app.CarStatusUtils;

/**
 * Settings that every process of the app reads: the user-statement agreement. Kept in one
 * preferences file opened in multi-process mode, so a write in the main process is seen by the
 * others on their next read.
 */
public final class MultiProcessSpManager {
    private static final String SP_NAME = "carlink_multi_process";
    private static final String KEY_USER_STATEMENT_STATUS = "userStatementStatus";
    private static final MultiProcessSpManager INSTANCE = new MultiProcessSpManager();

    private Context context;

    private MultiProcessSpManager() {
    }

    public static MultiProcessSpManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs(Context ctx) {
        // Before init the application context set at start is used.
        Context base = ctx != null ? ctx : (context != null ? context : CarStatusUtils.INSTANCE.getApplicationContext());
        return base.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
    }

    /** Whether the user has agreed to the user statement; false until agreed. */
    public boolean isStatementAcceptedDefault() {
        return prefs(null).getBoolean(KEY_USER_STATEMENT_STATUS, false);
    }

    public void setUserStatementStatus(Context ctx, boolean accepted) {
        prefs(ctx).edit().putBoolean(KEY_USER_STATEMENT_STATUS, accepted).commit();
    }
}
