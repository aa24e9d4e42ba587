/*
 * Static entry point for a game SDK, driven by a host activity. The activity calls init first,
 * then login, setUserInfo and pay, and forwards its lifecycle, permission-result and
 * activity-result callbacks here. All state sits in static fields shared with YYUtil and
 * YYUserData: the current activity, manifest config, host callbacks, and a RelativeLayout
 * container. The container is created on the first login, and the login, binding, check and pay
 * fragments are all added into it. pay, logout, CheckFCM and CheckBindTip use rl or the binding
 * fragments, which only login creates, so login has to run before them.
 */
package com.zalvitro.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.heepay.plugin.exception.CrashHandler;
import com.zalvitro.sdk.Util.FileUtils;
import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.floating.FloatPresentImpl;
import com.zalvitro.sdk.fragment.XY_BindingTipView;
import com.zalvitro.sdk.fragment.XY_BindingViewFragment;
import com.zalvitro.sdk.fragment.XY_CheckPayFragment;
import com.zalvitro.sdk.fragment.XY_LoginViewFragment;
import com.zalvitro.sdk.fragment.XY_PayViewFragment;
import com.zalvitro.sdk.fragment.YYBaseFragment;
import com.zalvitro.sdk.plugin.GDT;
import com.zalvitro.sdk.plugin.collection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ZalviTroManager
{
    public static Gson gson = new Gson();

    /**
     * Codes written to YYUtil.s_activityType to mark which flow is on screen; login, pay, CheckFCM
     * and the auth branch of pay set them before adding a fragment. The numbers do not follow flow
     * order, and being non-final statics they can be reassigned anywhere.
     */
    public static int 	ACTIVITY_TYPE_LOGIN = 0;
    public static int	ACTIVITY_TYPE_WAIT_LOGIN = 3;
    public static int 	ACTIVITY_TYPE_PAY = 1;
    public static int 	ACTIVITY_TYPE_AUTH = 4;
    public static int 	ACTIVITY_TYPE_FLOAT = 2;
    public static int 	ACTIVITY_TYPE_CHECK = 5;

    /**
     * Fragments reused across calls: loginView is made once together with rl, payView lazily in
     * pay, and the two binding fragments anew on every login that passes its checks.
     */
    public static YYBaseFragment loginView;
    public static YYBaseFragment payView;
    public static YYBaseFragment xy_BindingTipView;
    public static YYBaseFragment xy_BindingViewFragment;

    public static String SDK_VERSION = "1.0.4";
    /**
     * When true, init returns right after updating m_activity, and login, pay and the float
     * methods are allowed to proceed.
     */
    public static boolean s_isInit = false;            // 是否初始化
    protected static boolean s_isDebug = false;
    protected static ZalviTroManager s_instance = new ZalviTroManager();

    protected static String s_appId = "";
    protected static String s_appKey = "";
    protected static String s_appTag = "";
    protected static String deviceID = "";
    protected static ZalviTroLoginCallback s_loginCallback = null;
    protected static ZalviTroLogoutCallback s_onMessage = null;
    protected static ZalviTroLogoutCallback s_logoutCallback = null;

    /**
     * Set at the top of every init call, even a repeated one, and read by getConfig, CheckFCM,
     * CheckBindTip and the lifecycle hooks; it is null until init runs.
     */
    public static Activity m_activity = null;
    public static RelativeLayout.LayoutParams relLayoutParams;
    /**
     * Container attached to the activity's content view on the first login; every fragment here is
     * added into it by its id.
     */
    public static RelativeLayout rl;

    /**
     * Checked on API 23 and up by both init and login; either one missing stops the flow.
     */
    static String[] PERMISSIONS_STORAGE =
            {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    /**
     * Raised on each denied permission result; once it exceeds 2, init returns before the
     * permission check and all later setup.
     */
    private static int denyPermissionNumber = 0;
    /**
     * External file holding a decimal count; init creates it with count 0 or parses its text into
     * count.
     */
    public static String fileName = "bei.txt";
    public static FileUtils fileUtils;
    public static int count = 0;

    public static ZalviTroManager 	getInstance()	        { return s_instance; }
    public static boolean 			isDebug()               { return s_isDebug; }
    public static String			    getAppId()              { return s_appId; }
    public static String	        getAppKey()             { return s_appKey; }
    /**
     * Falls back to the app id while the tag is empty; init sets the tag to the app id in any
     * case.
     */
    public static String			getAppTag()             { return s_appTag.equals("") ? s_appId : s_appTag; }
    public static ZalviTroLoginCallback	getS_loginCallback()	{ return s_loginCallback; }
    public static ZalviTroLogoutCallback	getS_onMessageCallBack()	{ return s_onMessage; }
    public static String			    getVersion()            { return SDK_VERSION; }

    /**
     * Reads the game id and key from manifest meta-data, checks permissions, loads the stored
     * count, starts the crash handler and GDT, marks a first launch and finally hands the activity
     * to YYUtil. productVersion is what gets kept as deviceID.
     */
    public static void init(final Activity activity, final boolean isDebug, final String productVersion)
    {
        m_activity = activity;

        if (s_isInit) {
            return;
        }

        // ResId gets the package name before getConfig and the rest of setup run.
        ResId.init(activity.getPackageName());

        String appId = getConfig("xy_game_id");
        String appKey = getConfig("xy_game_key");

        s_appId = appId;
        s_appKey = appKey;
        s_appTag = appId;
        s_isDebug = isDebug;

        // deviceID holds the product version string passed in; login and the permission callback
        // pass it back into init.
        deviceID = "" + productVersion;

        // With three or more recorded denials setup stops here, so the file, plugin and YYUtil
        // steps are skipped.
        if (denyPermissionNumber > 2)
            return;

        // Runtime permissions exist only from API 23, so older devices skip this check.
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> permissionList = new ArrayList<>();

            for (String per : PERMISSIONS_STORAGE)
            {
                if (activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(per);
            }

            // Any missing permission shows a toast and ends the process with System.exit(0).
            if (!permissionList.isEmpty())
            {
                Toast.makeText(m_activity, "权限获取失败，请重新授权", Toast.LENGTH_SHORT).show();
                System.exit(0);
                return;
            }
        }

        // On the first run the directory and count file are created; an IOException is only
        // printed, and count stays 0.
        fileUtils = new FileUtils(m_activity);
        if(!fileUtils.isFileExist(fileName))
        {
            fileUtils.createSDDir("");
            try{
                fileUtils.createSDFile(fileName);
            }
            catch (IOException e){
                e.printStackTrace();
            }
            count = 0;
        }
        else
        {
            AssetManager as = m_activity.getResources().getAssets();
            // The file text is parsed as an int; text that fails to parse, such as "abc", sets
            // count to 0.
            String countText = fileUtils.read2SDFromInput(as, fileUtils.getSDPATH(), fileName);

            if (countText != "")
            {
                try
                {
                    count = Integer.valueOf(countText);
                }
                catch (Exception e)
                {
                    count = 0;
                }
            }
        }

        // The GDT keys come from getConfig, so a missing key reaches GDT as an empty string after
        // a toast.
        CrashHandler.getInstance().init(activity);
        GDT.init(activity, getConfig("gdt_app_id"), getConfig("gdt_secret_key"));
        try
        {
            // The marker file is in internal storage; when it is absent, YYUtil.s_isfirstStart
            // becomes 1 and the file is written so later launches skip this branch. Any exception
            // here is ignored and setup continues.
            String pathString = activity.getFilesDir().getPath() + "/" + "firstStart" + ".txt";
            File file = new File(pathString);
            if(!file.exists())
            {
                YYUtil.s_isfirstStart = 1;
                FileOutputStream fileWriter = m_activity.openFileOutput("firstStart.txt", Context.MODE_PRIVATE);
                fileWriter.write("true".getBytes());
                fileWriter.close();
            }
        }
        catch (Exception e)
        {
        }

        // YYUtil is initialised last, after permissions, files and plugins are set up.
        YYUtil.getInstance().init(m_activity, deviceID);
    }

    /**
     * Forwards straight to collection.onOrderPayed, with no init or login check.
     */
    public static void payReport(String pay_channel, String transaction_id, boolean order_paid, int money)
    {
        collection.onOrderPayed(pay_channel, transaction_id, order_paid, money);
    }

    /**
     * Checks permissions and init, stores the callback, then shows the login fragment inside rl.
     */
    public static void login(final Activity activity, ZalviTroLoginCallback loginCallback)
    {
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> permissionList = new ArrayList<>();

            for (String per : PERMISSIONS_STORAGE)
            {
                if (activity.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(per);
            }

            // Unlike init, a missing permission here only shows a toast and returns, and the
            // callback is not stored.
            if (!permissionList.isEmpty())
            {
                Toast.makeText(activity, "拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        s_loginCallback = loginCallback;

        // Without a finished init, the type becomes WAIT_LOGIN and init is retried with the stored
        // debug flag and deviceID; this call does not show the login fragment.
        if (!s_isInit)
        {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            YYUtil.getInstance().logs("login fail: not init sdk!");
            // 登录前如果发现未初始化则先初始化
            YYUtil.s_activityType = ACTIVITY_TYPE_WAIT_LOGIN;
            init(activity, s_isDebug, deviceID);
            return;
        }

        // New binding fragments on each login, so logout, pay and CheckBindTip act on those from
        // the latest login.
        xy_BindingTipView = new XY_BindingTipView();
        xy_BindingViewFragment = new XY_BindingViewFragment();

        YYUtil.s_activityType = ACTIVITY_TYPE_WAIT_LOGIN;
        // rl and loginView are created together once per process; a later activity reuses the same
        // objects.
        if (null == rl)
        {
            rl = new RelativeLayout(activity);
            loginView = new XY_LoginViewFragment();
        }

        relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A container with no id has not been attached yet, so it is added and given the fixed id;
        // later logins skip adding it twice.
        if (rl.getId() == View.NO_ID)
        {
            activity.addContentView(rl, relLayoutParams);
            rl.setId(R.id.loginViewLayoutId);
        }

        // 接着去登录流程
        activity.getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); //这句是设置按钮在软件盘弹出时跟随盘位移
        // Added under the tag "flag", the same tag every fragment in this class uses.
        activity.getFragmentManager().beginTransaction().add(rl.getId(), loginView,"flag").commit();
    }

    /**
     * Closes any binding fragments that are showing, then acts only when a user id is set. In that
     * case it saves the user name and password through YYUtil, removes the float, clears the login
     * flag and runs logoutCallback.
     */
    public static void logout(final Activity activity)
    {
        if (xy_BindingTipView.isAdded())
        {
            xy_BindingTipView.onCloseFragment();
        }

        if (xy_BindingViewFragment.isAdded())
        {
            xy_BindingViewFragment.onCloseFragment();
        }
        Log.e("eee",YYUserData.s_curUserId);
        // With no user logged in, the host's logout callback is not called.
        if (YYUserData.s_curUserId.equals(""))
            return;

        YYUtil.getInstance().saveUserData(activity, YYUserData.s_curUserName, YYUserData.s_curPassword);

        // 移除悬浮球
        destroyFloat(activity);
        YYUserData.s_isLogin = false;

        logoutCallback();
    }

    public static void setLogoutCallback(ZalviTroLogoutCallback logoutCallback)
    {
        s_logoutCallback = logoutCallback;
    }

    public static void setOnMessageCallBack(ZalviTroLogoutCallback onMessageCallback)
    {
        s_onMessage = onMessageCallback;
    }

    /**
     * Removes the current float first, then creates one only when YYUserData.s_isShowFloat is
     * true; with the flag false the call just removes it.
     */
    public static void showFloat(final Activity activity)
    {
        if (!s_isInit)
        {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            YYUtil.getInstance().logs("Float fail: not init sdk!");
            return;
        }

        FloatPresentImpl.getInstance().removeFloat();
        if(YYUserData.s_isShowFloat)
            FloatPresentImpl.getInstance().createFloat(activity);
    }

    public static void destroyFloat(final Activity activity)
    {
        if (!s_isInit)
        {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            YYUtil.getInstance().logs("Float fail: not init sdk!");
            return;
        }

        FloatPresentImpl.getInstance().removeFloat();
    }

    /**
     * Runs checks in order: init, logged-in user, reported role, amount, goods name, order id,
     * then real-name auth. Each failure returns early with a toast or a log. After that the order
     * is stored and either the check fragment or the pay fragment is added.
     */
    public static void pay(final Activity activity, double money, String goodsName, String userOrderId, String userData)
    {
        if (!s_isInit)
        {
            Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
            YYUtil.getInstance().logs("pay fail: not init sdk!");
            return;
        }

        if (YYUserData.s_curUserId.equals(""))
        {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        if (YYUserData.s_roleId.equals(""))
        {
            Toast.makeText(activity, "请设置角色信息上报", Toast.LENGTH_SHORT).show();
            return;
        }

        // An amount of 0.005 is rejected here, while 0.01 passes.
        if (money < 0.01)
        {
            Toast.makeText(activity, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
            YYUtil.getInstance().logs("pay fail: money must be more than 0!");
            return;
        }

        // goodsName and userOrderId must be non-null and non-empty.
        if (goodsName.equals(""))
        {
            YYUtil.getInstance().logs("pay fail: goodsName empty!");
            return;
        }

        if (userOrderId.equals(""))
        {
            YYUtil.getInstance().logs("pay fail: userOrderId empty!");
            return;
        }

        // When the auth flag is 1 and the id status fails checkIsAuth, the binding tip is shown
        // instead and nothing about the order is stored.
        if(YYUserData.s_FCMData.getPAuth() == 1 && !YYUserData.checkIsAuth(YYUserData.s_FCMData.getIdAuthStatus()))
        {
            YYUtil.s_activityType = ACTIVITY_TYPE_AUTH;
            if(!xy_BindingTipView.isAdded())
                activity.getFragmentManager().beginTransaction().add(rl.getId(), xy_BindingTipView,"flag").commit();
            return;
        }

        // Truncates to whole cents instead of rounding, e.g. 12.345 becomes 1234 cents, then
        // 12.34. The decimal value is cut, so 19.99 stays 1999 cents.
        double payMoney = BigDecimal.valueOf(money).movePointRight(2).intValue();
        payMoney /= 100;
        // The order is kept in YYUtil statics rather than handed to the fragment, so a later pay
        // call overwrites it.
        YYUtil.s_payMoney = payMoney;
        YYUtil.s_goodsName = goodsName;
        YYUtil.s_userOrderId = userOrderId;
        YYUtil.s_userData = userData;

        if (null == payView)
            payView = new XY_PayViewFragment();

        YYUtil.s_activityType = ACTIVITY_TYPE_PAY;

        // When isFcm is 1, a fresh check fragment is added; otherwise the reused payView is added
        // directly.
        if(YYUserData.s_FCMData.getIsFcm() == 1)
        {
            Fragment fragment = new XY_CheckPayFragment();
            activity.getFragmentManager().beginTransaction().add(rl.getId(), fragment, "flag").commit();
        }
        else
            activity.getFragmentManager().beginTransaction().add(rl.getId(),payView,"flag").commit();

    }

    /**
     * Forwards to the callback saved by login; before login, or with a null callback, nothing
     * happens.
     */
    public static void loginCallback(int type, String message, ZalviTroLoginCallback.Data data)
    {
        if(null != s_loginCallback)
        {
            s_loginCallback.run(type, message, data);
        }
    }

    /**
     * The user id is passed to collection before YYUserData.clean runs, and only then is the host
     * callback invoked.
     */
    public static void logoutCallback()
    {
        collection.setLogout(YYUserData.s_curUserId);
        YYUserData.clean();
        if(null != s_logoutCallback)
        {
            s_logoutCallback.run();
        }
    }

    /**
     * Uses m_activity and rl, so init and login must have run; each call adds another check
     * fragment.
     */
    public static void CheckFCM()
    {
        YYUtil.s_activityType = ACTIVITY_TYPE_CHECK;
        Fragment fragment = new XY_CheckPayFragment();
        m_activity.getFragmentManager().beginTransaction().add(rl.getId(), fragment, "flag").commit();
    }

    /**
     * Adding an already attached fragment instance throws, so the tip is added only when it is not
     * attached.
     */
    public static void CheckBindTip()
    {
        if(!xy_BindingTipView.isAdded())
            m_activity.getFragmentManager().beginTransaction().add(rl.getId(),xy_BindingTipView,"flag").commit();
    }
    /**
     * Must be called before pay, which rejects an empty role id. The role data is then reported
     * through YYUtil.onReport and collection.
     */
    public static void setUserInfo(int type, String serverId, String roleId, String roleName, String roleLevel)
    {
        YYUserData.s_serverId = serverId;
        YYUserData.s_roleId = roleId;
        YYUserData.s_roleName = roleName;
        YYUserData.s_roleLevel = roleLevel;
        YYUtil.getInstance().onReport(true);
        collection.setUserInfo(type, serverId, roleId, roleName, roleLevel);
    }

    /**
     * A denial waits one second, increments denyPermissionNumber (which init compares against 2)
     * and reruns init; a full grant reruns init at once. An empty result, as from a cancelled
     * request, does nothing.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (grantResults.length > 0)
        {
            List<String> permissionList = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++)
            {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(permissions[i]);
            }

            if (!permissionList.isEmpty())
            {
                YYUtil.getInstance().logs("被拒绝的权限 : " + permissionList.toString());
                Toast.makeText(m_activity, "拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", Toast.LENGTH_SHORT).show();
                (new Handler()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        denyPermissionNumber++;
                        ZalviTroManager.init(m_activity, ZalviTroManager.s_isDebug, deviceID);
                    }
                }, 1000);
            }
            else
            {
                init(m_activity, s_isDebug, deviceID);
            }
        }
    }

    public static String getDeviceID()
    {
        return deviceID;
    }

    /**
     * onCreate and onStart are empty; onRestart, onStop, onDestroy and onNewIntent only check
     * s_isInit.
     */
    public static void onCreate()
    {
    }

    public static void onStart()
    {
    }

    /**
     * collection is told about every resume, but the float appears only with a logged-in user and
     * a finished init.
     */
    public static void onResume()
    {
        collection.onResume();
        collection.onResume(m_activity);

        if (YYUserData.s_curUserId.equals(""))
            return;

        if (!s_isInit)
            return;

        showFloat(m_activity);
    }

    public static void onRestart()
    {
        if (!s_isInit)
            return;
    }

    /**
     * collection is notified even before init completes.
     */
    public static void onPause()
    {
        collection.onPause(m_activity);

        if (!s_isInit)
            return;
    }

    public static void onStop()
    {
        if (!s_isInit)
            return;
    }

    public static void onDestroy()
    {
        if (!s_isInit)
            return;
    }

    public static void onNewIntent(Intent intent)
    {
        if (!s_isInit)
            return;
    }

    /**
     * Returns a manifest meta-data value from m_activity's package as a string, so init must have
     * set m_activity. A missing key shows a toast and returns an empty string, and a missing
     * package prints the trace and does the same. Numbers come back through toString, so an
     * integer 12345 becomes "12345".
     */
    protected static String getConfig(final String key)
    {
        try {
            Activity ctx = m_activity;
            String pkgName = ctx.getPackageName();
            Bundle bundle = ctx.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;

            if (bundle != null && bundle.containsKey(key))
            {
                Object obj = bundle.get(key);

                return obj.toString();
            }
            else
            {
                Toast.makeText(m_activity, "获取" + key + "字段失败", Toast.LENGTH_SHORT).show();
                return "";
            }
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return "";
    }

    //支付结果回调
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (null == m_activity) {
            return;
        }

        // Only this result code is handled; an empty respCode, or a code other than the three
        // checked below, shows nothing.
        if (resultCode == 4128) {
            String respCode =  data.getExtras().getString("respCode");
            String respMessage = data.getExtras().getString("respMessage");
            if (TextUtils.isEmpty(respCode)) {

                return;
            }
            if ("01".equals(respCode)) {
                //支付成功

                Toast.makeText(m_activity, "支付成功", Toast.LENGTH_SHORT).show();

            } else if ("00".equals(respCode)) {
                //处理中

                Toast.makeText(m_activity, "处理中...", Toast.LENGTH_SHORT).show();
            } else if ("-1".equals(respCode)) {
                //支付失败
                Toast.makeText(m_activity, "支付失败" + respMessage, Toast.LENGTH_SHORT).show();
            }

        }

    }
}
