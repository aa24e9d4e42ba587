// Stand-in for the Heepay payment SDK's crash handler (part of a billing service): logs that it was
// started.
package com.heepay.plugin.exception;

import android.content.Context;
import android.util.Log;

public class CrashHandler {

    private static final CrashHandler s_instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return s_instance;
    }

    public void init(Context context) {
        Log.i("CrashHandler", "init " + context.getPackageName());
    }
}
