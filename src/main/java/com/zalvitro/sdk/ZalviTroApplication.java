/*
 * Prepares the process before any activity runs. attachBaseContext first calls JLibrary.InitEntry
 * with the base context and only prints any exception, so startup continues. onCreate then stores
 * the instance in a static field and writes YYUtil's channel tag into YYUtil.s_tag1. A static flag
 * with a getter and setter records OAID support and starts as false.
 */
package com.zalvitro.sdk;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.zalvitro.sdk.Util.YYUtil;

public class ZalviTroApplication extends Application
{
    public static Application xuanyouapp;
    private static boolean isSupportOaid = false;
    private String appkey = "YOUR_APP_KEY";
    private String channelId = "_default_";

    public ZalviTroApplication() { }

    public static boolean isSupportOaid()
    {
        return isSupportOaid;
    }
    public static void setIsSupportOaid(boolean is)
    {
        isSupportOaid = is;
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        try {
            JLibrary.InitEntry(base);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        xuanyouapp = this;

        YYUtil.getInstance();
        //额外的渠道参数（可选）
        YYUtil.s_tag1 = YYUtil.getInstance().getChannelTag(this);
    }
}
