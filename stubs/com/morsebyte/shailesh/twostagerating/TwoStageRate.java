/**
 * Stand-in (stubs/) for the twostagerating library's TwoStageRate: only counts events. The count
 * is kept in the SharedPreferences file "two_stage_rate" under key "event_count"; no rating
 * prompt is ever shown.
 */
package com.morsebyte.shailesh.twostagerating;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TwoStageRate {

    private static final String TAG = "TwoStageRate";
    private static final String PREFS = "two_stage_rate";
    private static final String KEY_EVENT_COUNT = "event_count";

    private final Context context;

    private TwoStageRate(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static TwoStageRate with(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return new TwoStageRate(context);
    }

    /** Adds one to the persisted event count (read-modify-write, saved with apply()). */
    public void incrementEvent() {
        int count;
        synchronized (TwoStageRate.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            count = prefs.getInt(KEY_EVENT_COUNT, 0) + 1;
            prefs.edit().putInt(KEY_EVENT_COUNT, count).apply();
        }
        Log.d(TAG, "event count " + count);
    }
}
