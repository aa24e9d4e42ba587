/*
 * Base class for a launch screen; a subclass supplies the colour and what happens next. onCreate
 * fills the window with a plain coloured view, then collects the entries of
 * ZalviTroManager.PERMISSIONS_STORAGE not yet granted. Below Android 6 nothing is asked, since
 * permissions are granted at install. onSplashStop runs at once when nothing is missing, otherwise
 * only after the permission dialog returns.
 */
package com.zalvitro.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the splash in getBackgroundColor(), asks for the permissions that ZalviTroManager.init
 * demands where they are missing, and calls onSplashStop() once they are answered.
 */
public abstract class ZalviTroSplashActivity extends Activity
{
    /**
     * Ties the answer in onRequestPermissionsResult to this request.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    public abstract int getBackgroundColor();

    public abstract void onSplashStop();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View splash = new View(this);
        splash.setBackgroundColor(getBackgroundColor());
        setContentView(splash);

        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            for (String per : ZalviTroManager.PERMISSIONS_STORAGE)
            {
                if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(per);
            }
        }

        if (permissionList.isEmpty())
            onSplashStop();
        else
            requestPermissions(permissionList.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not checked, so denied permissions still lead to onSplashStop; the next
        // screen must cope with them missing.
        if (requestCode == REQUEST_PERMISSIONS)
            onSplashStop();
    }
}
