package com.zalvitro.sdk.plugin;

import com.zalvitro.sdk.Util.YYUtil;

/**
 * Wrapper of the TouTiao (Ocean Engine) ad tracker. Its SDK is not part of this build, so each
 * event goes to YYUtil.logs with its values.
 */
public class TouTiao {
    public static void setLogin(String serverId, String userId) {
        YYUtil.getInstance().logs("TouTiao login " + serverId + " " + userId);
    }

    public static void setRegister(String serverId) {
        YYUtil.getInstance().logs("TouTiao register " + serverId);
    }

    public static void setLogout() {
        YYUtil.getInstance().logs("TouTiao logout");
    }

    public static void setUserInfo(int mode, String serverId, String stageId, String roleName, String roleLevel) {
        YYUtil.getInstance().logs("TouTiao userInfo " + mode + " " + serverId + " " + stageId + " " + roleName + " " + roleLevel);
    }

    public static void setPurchase(String orderId, String productId, boolean isPurchase, int payPrice) {
        YYUtil.getInstance().logs("TouTiao purchase " + orderId + " " + productId + " " + isPurchase + " " + payPrice);
    }
}
