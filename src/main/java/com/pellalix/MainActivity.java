/*
 * Keeps a static reference to the running instance so code without a Context, such as the
 * notification scheduling, can reach the activity through Get(). Each callback calls the platform
 * version first and Accessor second, so Accessor always sees the activity already in its new
 * state. Back presses are the exception and go to Accessor alone.
 */
package com.pellalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pellalix.channelagent.Accessor;

/**
 * The game's activity: Accessor builds the runtime and loading view in it, and every lifecycle
 * callback is handed to Accessor.Singleton().
 */
public class MainActivity extends Activity {

    /**
     * Only onCreate assigns this and nothing clears it. Get() is null before the first onCreate,
     * and afterwards returns the last created instance, even after that instance is destroyed.
     */
    private static MainActivity s_instance = null;

    public static MainActivity Get() {
        return s_instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and Accessor's onCreate, so anything they reach through Get()
        // already finds this activity.
        s_instance = this;
        super.onCreate(savedInstanceState);
        Accessor.Singleton().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Accessor.Singleton().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Accessor.Singleton().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Accessor.Singleton().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Accessor.Singleton().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Accessor.Singleton().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Accessor.Singleton().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Accessor.Singleton().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Accessor.Singleton().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Accessor.Singleton().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish is skipped and only Accessor's
        // handler runs.
        Accessor.Singleton().onBackPressed();
    }
}
