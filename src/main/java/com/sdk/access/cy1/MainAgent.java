/*
 * Adapts the Accessor channel interface to ZalviTroManager. Init hands the SDK the ID from
 * DeviceTool.getUUID and reports SDK logouts to the Accessor singleton. Role events and Mai read
 * userInfo, so OnUserInfoGet must have run before them. FacebookActive treats its message as a
 * command string that can open store pages or send a recharge report. Each lifecycle callback is
 * passed on to the SDK after the superclass handles it.
 */
package com.sdk.access.cy1;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.MaiRequest;
import com.pellalix.channelagent.UserInfo;
import com.pellalix.nativeaccess.DeviceTool;
import com.reyun.tracking.sdk.Tracking;
import com.zalvitro.sdk.ZalviTroLoginCallback;
import com.zalvitro.sdk.ZalviTroLogoutCallback;
import com.zalvitro.sdk.ZalviTroManager;

/**
 * Channel accessor that forwards login, payment, role events and lifecycle calls to
 * ZalviTroManager.
 */
public class MainAgent extends Accessor {

    /**
     * Filled by isTapTapInstalled.
     */
    PackageInfo packageInfo;
    UserInfo userInfo;
    private String tapAppId = "YOUR_TAPTAP_APP_ID";
    /**
     * Set to true once the package is found and never set back to false.
     */
    boolean tapTapInstalled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ZalviTroManager.onCreate();
    }

    @Override
    public String AgentId() {
        return "tp1";
    }

    @Override
    public void Init() {
        // Calling DeviceTool.getUUID loads DeviceTool, which registers its battery receiver, and
        // it reads or creates the stored device record.
        ZalviTroManager.init(MainActivity.Get(), false, DeviceTool.getUUID());
        ZalviTroManager.setLogoutCallback(new ZalviTroLogoutCallback() {
            @Override
            public void run() {
                // Reports through the Accessor singleton, not through this instance.
                Accessor.Singleton().LogoutCallBack("0");
            }
        });
    }

    @Override
    public void OnBehaviourTrigger(String behaviour) {
        super.OnBehaviourTrigger(behaviour);
        // This number only filters the four known names; the value sent to the SDK comes from
        // getUserType. Any other behaviour is ignored.
        int iEventType = -1;
        switch (behaviour) {
            case "CreateRole":
                iEventType = 0;
                break;
            case "RoleLogin":
                iEventType = 1;
                break;
            case "RoleLogout":
                iEventType = 2;
                break;
            case "LevelUp":
                iEventType = 3;
                break;
        }
        switch (iEventType) {
            case 0:
            case 1:
            case 2:
            case 3:
                // userInfo must already be set by OnUserInfoGet; its numeric fields are sent as
                // strings.
                ZalviTroManager.setUserInfo(getUserType(behaviour), String.valueOf(userInfo.getZoneId()), String.valueOf(userInfo.getRoleId()), userInfo.getRoleName(), String.valueOf(userInfo.getRoleLevel()));
                break;
            default:
                // 事件不合法
                break;
        }
    }

    /**
     * Maps CreateRole to 0, RoleLogin to 1, LevelUp to 2 and RoleLogout to 3, the reverse of the
     * first switch for the last two. For example, "LevelUp" gives iEventType 2 and so index 2.
     * Unknown names give 0.
     */
    private int getUserType(String behaviour) {
        int iEventType = -1;
        switch (behaviour) {
            case "CreateRole":
                iEventType = 0;
                break;
            case "RoleLogin":
                iEventType = 1;
                break;
            case "RoleLogout":
                iEventType = 3;
                break;
            case "LevelUp":
                iEventType = 2;
                break;
        }
        int iEventTypeIndex = 0;
        switch (iEventType) {
            case 0:
                iEventTypeIndex = 0;
                break;
            case 1:
                iEventTypeIndex = 1;
                break;
            case 2:
                iEventTypeIndex = 2;
                break;
            case 3:
                iEventTypeIndex = 3;
                break;
        }
        return iEventTypeIndex;
    }

    @Override
    public void Login() {
        // The SDK login call is posted to the UI thread.
        MainActivity.Get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZalviTroManager.login(MainActivity.Get(), new ZalviTroLoginCallback() {
                    @Override
                    public void run(int code, String message, Data data) {
                        // On failure or cancel nothing is reported back to Accessor.
                        if (code != 0) // 登录失败或取消时没有 data
                            return;
                        LoginData loginData = new LoginData();
                        loginData.SetAccountId(data.userId);
                        loginData.SetToken(data.sessionId);
                        // New accounts get a registration event before the login event; both use
                        // the SDK userId.
                        if (data.isRegister)
                            Tracking.setRegisterWithAccountID(data.userId);
                        Tracking.setLoginSuccessBusiness(data.userId);
                        Accessor.Singleton().LoginCallBack(loginData);
                    }
                });

            }
        });
    }

    @Override
    public void Logout() {
        ZalviTroManager.logout(MainActivity.Get());
    }

    @Override
    public void OnUserInfoGet(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Does nothing; payments go through Mai.
     */
    @Override
    public void Charge(String productId, String productName, int count) {

    }

    @Override
    public void Mai(MaiRequest maiRequest) {
        double money = maiRequest.GetMoneyAmount();
        String productName = maiRequest.GetProductName();
        // itemId and strCBInfo both hold the order id, so pay receives it twice.
        String itemId = maiRequest.GetOrderId();
        String strCBInfo = maiRequest.GetOrderId();

        // Reads userInfo, so OnUserInfoGet must have run first.
        Log.d("mai","个人信息：\n" + "roleid：" + userInfo.getRoleId()+ "\n" + "rolename：" + userInfo.getRoleName()) ;

         ZalviTroManager.pay(MainActivity.Get(),money, productName, itemId, strCBInfo);

        Log.d(
                "mai"
                , "支付信息：\n" +
                        "Money: " + money + "\n"
                        + "goodsName: " + productName + "\n"
                        + "userOrderId: " + itemId + "\n"
                        + "userData: " + strCBInfo + "\n"
                                + "GetCurrencyName(): " + maiRequest.GetCurrencyName())
        ;

    }

    @Override
    public void FacebookActive(String message) {
        super.FacebookActive(message);

        // These checks are independent, so a message containing several keys triggers each
        // matching action.
        if (message.contains("taptapPL")) {
            if (isTapTapInstalled()) {
                // Opens the review tab; if the package is absent, nothing happens.
                Uri uri = Uri.parse("taptap://taptap.com/app?tab_name=review&app_id=" + tapAppId);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.Get().startActivity(intent);
            }
        }
        if (message.contains("taptapReG")) {
            if (isTapTapInstalled()) {
                // Same as above, but opens the app page with the update source parameter.
                Uri uri = Uri.parse("taptap://taptap.com/app?app_id=" + tapAppId + "&source=outer|update");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.Get().startActivity(intent);
            }
        }

        if (message.contains("recharge")) {
            // The message must have at least four '-'-separated parts, such as
            // "recharge-Gems-30-2", which gives productName "Gems" and money 30. With fewer parts,
            // the array index throws ArrayIndexOutOfBoundsException; a non-integer third part
            // throws NumberFormatException.
            String[] params = message.split("-");
            String productName;
            int money;
            String index;
            productName = params[1];
            money = Integer.parseInt(params[2]);
            index = params[3];

            Log.d(
                    "mai"
                    , "支付上报信息：\n" +
                            "productName：" + productName + "\n"
                            + "money：" + money)

            ;

            ZalviTroManager.payReport(productName, null, true, money);
        }
    }

    private boolean isTapTapInstalled() {
        try {
            // An absent package throws NameNotFoundException, which is caught and leaves
            // tapTapInstalled as it was.
            packageInfo = MainActivity.Get().getPackageManager().getPackageInfo("com.taptap", 0);
            if (packageInfo != null) {
                tapTapInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("taptap", "isTapTapInstalled=" + tapTapInstalled);

        return tapTapInstalled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle hook calls super first and then the matching ZalviTroManager hook.
        ZalviTroManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ZalviTroManager.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        ZalviTroManager.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ZalviTroManager.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZalviTroManager.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZalviTroManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZalviTroManager.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZalviTroManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
