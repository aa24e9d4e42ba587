/*
 * Fans app lifecycle, account and payment events out to the GDT, TouTiao and KuaiShou reporting
 * classes through static methods, so a caller reports once and each SDK gets its own call. Which
 * SDKs receive an event differs per method. The two onResume overloads reach different SDKs, so
 * both must be called to reach both. GDT events are only sent after GDT.init has run.
 */
package com.zalvitro.sdk.plugin;

import android.app.Activity;

public class collection {
    public static void setLogin(String serverId,String userId) {
        TouTiao.setLogin(serverId,userId);

    }

    public static void setRegister(String serverId,String userId) {
        GDT.setRegister();
        TouTiao.setRegister(serverId);
        KuaiShou.setRegister();
    }

    public static void setLogout(String userId) {
        TouTiao.setLogout();
    }

    public static void onResume() {
        GDT.onResume();
    }

    public static void onResume(Activity activity) {
        KuaiShou.onResume(activity);
    }
    public static void onPause(Activity activity) {
        KuaiShou.onPause(activity);
    }

    /**
     *
     * @param mode 0 创建角色，2 角色升级
     * @param serverId 游戏服id
     * @param stageId 游戏服阶段id
     * @param roleName 用户角色名称
     * @param roleLevel 用户等级
     */
    public static void setUserInfo(int mode,String serverId,String stageId,String roleName,String roleLevel) {
        TouTiao.setUserInfo(mode, serverId, stageId, roleName,  roleLevel);
        // Modes other than 0 and 2 reach TouTiao only.
        if (mode == 0) {
            KuaiShou.onGameCreateRole(roleName);
        } else if (mode == 2) {
            // roleLevel must parse as an integer, or NumberFormatException is thrown after TouTiao
            // was already called.
            KuaiShou.onGameUpgradeRole(Integer.parseInt(roleLevel));
        }
    }
    public static void setAppActive() {
        KuaiShou.setAppActive();
    }

    public static void onOrderPayed(String orderId,String productId,boolean isPurchase,int payPrice) {
        // KuaiShou gets both onPay and onOrderPayed with the same price. GDT receives only
        // payPrice, while TouTiao also gets the order and product ids.
        GDT.setPurchase(payPrice);
        KuaiShou.onPay(payPrice);
        KuaiShou.onOrderPayed(payPrice);
        TouTiao.setPurchase(orderId, productId, isPurchase,payPrice);
    }

    public static void setPurchase(String orderId,String productId,boolean isPurchase,int payPrice) {
    }
}
