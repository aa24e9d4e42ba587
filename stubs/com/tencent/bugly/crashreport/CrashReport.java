// Stand-in for the Bugly crash reporting service (a remote service): keeps and logs what it is given.
package com.tencent.bugly.crashreport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {

    public static final List<String> reported = new ArrayList<>();

    public static void postCatchedException(Throwable throwable) {
        record("exception " + throwable.getMessage());
    }

    public static void setUserId(String userId) {
        record("userId " + userId);
    }

    private static void record(String what) {
        reported.add(what);
        Log.i("CrashReport", what);
    }
}
