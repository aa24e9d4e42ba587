/*
 * Process-wide login state in public static fields, which SDK code reads and writes directly, plus
 * plain instances that YYUtil fills from the saved account list. clean() resets the user, role,
 * anti-addiction data and game flag. It leaves the float and logo flags, service QQ data,
 * phone-binding, certification, time-limit and register flags as they are.
 */
package com.zalvitro.sdk.Util;

import com.zalvitro.sdk.bean.loginBean;

/**
 * The logged-in user and role (statics), and one saved account (instances).
 */
public class YYUserData
{
    public static String s_curUserId = "";
    public static String s_curUserName = "";
    public static String s_curPassword = "";
    public static boolean s_isLogin = false;
    public static boolean s_isShowFloat = true;
    public static boolean s_isShowLogo = true;

    public static String s_serverId = "";
    public static String s_roleId = "";
    public static String s_roleName = "";
    public static String s_roleLevel = "";

    public static loginBean.DataBean s_FCMData = new loginBean.DataBean();  // 登录返回的防沉迷数据
    public static String[] s_serviceQQ = new String[3];                      // 客服QQ、QQ群号、QQ群key
    public static boolean s_isBindPhone = false;
    public static boolean s_isCertification = false;
    /**
     * Starts with a space so it can follow a date text to form a date-time.
     */
    public static String limit22 = " 22:00:00";
    public static long s_22ClockLimit = 0;
    public static boolean s_isGame = false;
    public static boolean s_isRegister = false;

    public int id;
    public String userName;
    public boolean isLogin;
    /**
     * Package-private so YYUtil, in the same package, can fill and save it; other code reads it
     * through GetSrcPassword.
     */
    String password;

    public String GetSrcPassword()
    {
        return password;
    }

    /** idAuthStatus 1: real-name verified. */
    public static boolean checkIsAuth(int idAuthStatus)
    {
        return idAuthStatus == 1;
    }

    public static void clean()
    {
        s_curUserId = "";
        s_curUserName = "";
        s_curPassword = "";
        s_isLogin = false;
        s_serverId = "";
        s_roleId = "";
        s_roleName = "";
        s_roleLevel = "";
        // A fresh DataBean rather than null, so readers after clean get zeros and an empty fcmTips
        // instead of a NullPointerException.
        s_FCMData = new loginBean.DataBean();
        s_isGame = false;
    }
}
