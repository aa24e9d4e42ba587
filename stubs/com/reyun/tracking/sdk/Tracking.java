// Stand-in for the Reyun tracking service (ad attribution, a remote service): keeps and logs what
// it is given.
package com.reyun.tracking.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracking {

    public static final List<String> events = new ArrayList<>();

    public static void setRegisterWithAccountID(String accountId) {
        record("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("login " + accountId);
    }

    private static void record(String what) {
        events.add(what);
        Log.i("Tracking", what);
    }
}
