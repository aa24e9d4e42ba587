/*
 * Ten hooks mirroring the Activity callbacks of the same names and parameters, onBackPressed among
 * them, so a listener can also take over the back key.
 */
package com.pellalix;

import android.content.Intent;

/**
 * Receives MainActivity's lifecycle callbacks; every method does nothing unless overridden.
 */
public abstract class IActivityListener {

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onRestart() {}

    public void onDestroy() {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void onBackPressed() {}
}
