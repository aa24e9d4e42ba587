package com.zalvitro.sdk.plugin;

import android.app.Activity;

import com.zalvitro.sdk.Util.YYUtil;

/**
 * Wrapper of the KuaiShou ad tracker. Its SDK is not part of this build, so each event goes to
 * YYUtil.logs with its values.
 */
public class KuaiShou {
    public static void setAppActive() {
        YYUtil.getInstance().logs("KuaiShou appActive");
    }

    public static void setRegister() {
        YYUtil.getInstance().logs("KuaiShou register");
    }

    public static void onResume(Activity activity) {
        YYUtil.getInstance().logs("KuaiShou resume " + activity);
    }

    public static void onPause(Activity activity) {
        YYUtil.getInstance().logs("KuaiShou pause " + activity);
    }

    public static void onGameCreateRole(String roleName) {
        YYUtil.getInstance().logs("KuaiShou createRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        YYUtil.getInstance().logs("KuaiShou upgradeRole " + level);
    }

    public static void onPay(int payPrice) {
        YYUtil.getInstance().logs("KuaiShou pay " + payPrice);
    }

    public static void onOrderPayed(int payPrice) {
        YYUtil.getInstance().logs("KuaiShou orderPayed " + payPrice);
    }
}
