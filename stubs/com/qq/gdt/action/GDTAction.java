// Stand-in for Tencent's GDT action SDK (ad attribution, a remote service): keeps and logs what it
// is given.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {

    public static final List<String> actions = new ArrayList<>();

    public static void init(Context context, String appId, String secretKey) {
        record("init " + appId + " " + secretKey);
    }

    public static void logAction(String action) {
        record(action);
    }

    public static void logAction(String action, JSONObject parameters) {
        record(action + " " + parameters);
    }

    private static void record(String what) {
        actions.add(what);
        Log.i("GDTAction", what);
    }
}
