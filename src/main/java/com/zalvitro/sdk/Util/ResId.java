package com.zalvitro.sdk.Util;

import com.zalvitro.sdk.ZalviTroApplication;

/**
 * Looks the SDK's resources up by type and name in the app's package.
 */
public class ResId
{
    private static String s_packageName = "";

    public static void init(String packageName)
    {
        s_packageName = packageName;
    }

    public static int getResId(String type, String name)
    {
        return ZalviTroApplication.xuanyouapp.getResources().getIdentifier(name, type, s_packageName);
    }
}
