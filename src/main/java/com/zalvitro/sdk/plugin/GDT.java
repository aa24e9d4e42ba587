/*
 * Wraps GDTAction event reporting behind a static flag. init must run first, and each report
 * method does nothing until it has, so events sent earlier are dropped rather than queued.
 */
package com.zalvitro.sdk.plugin;

import android.content.Context;

import com.qq.gdt.action.GDTAction;
import com.zalvitro.sdk.Util.YYUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GDT {
    /**
     * Set only by the first init call and never cleared, so later init calls, even with other
     * keys, are ignored.
     */
    private static Boolean GDT_init = false;

    static public void init(Context context, String TencentSDKAppId, String TencentSDKSecretKey){
        if(!GDT_init){
            YYUtil.getInstance().logs("GDT init");
            GDTAction.init(context,TencentSDKAppId,TencentSDKSecretKey);
            GDT_init = true;
        }
    }
    //唤起APP
    public static void onResume(){
        if(GDT_init) {
            GDTAction.logAction("START_APP");
        }
    }
    public static void setRegister(){
        if(GDT_init) {
            GDTAction.logAction("REGISTER");
        }
    }

    /**
     * GDT.setPurchase()
     *
     * 价值上报
     *
     * @param value 付费价值
     */
    public static void setPurchase(int value){
        if (GDT_init) {
            try {
                JSONObject parameters = new JSONObject();
                // The amount is passed through unchanged under the value key, e.g. a payPrice of
                // 600 goes out as 600.
                parameters.put("value", value);
                GDTAction.logAction("PURCHASE", parameters);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
