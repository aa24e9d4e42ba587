package com.sdk.access.cy1;

import com.zalvitro.sdk.ZalviTroApplication;

/**
 * Adds nothing beyond ZalviTroApplication. The override only calls through.
 */
public class MyApplication extends ZalviTroApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
