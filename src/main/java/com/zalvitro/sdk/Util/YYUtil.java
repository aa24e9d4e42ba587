/*
 * Singleton helper that finishes SDK initialisation and checks account input, showing toasts for
 * errors. It also keeps saved accounts as JSON in SharedPreferences, builds request URLs for the
 * account server, and reports role data over HTTP. Every URL comes from getUrl, which starts from
 * the manifest's xy_server_url and adds the app id. The URL builders read the shared static state
 * (current user and role in YYUserData, payment fields here) when called, so that state must be
 * set first. httpGet blocks, so onReport runs it on a new thread; calling it on the main thread
 * makes Android throw.
 */
package com.zalvitro.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zalvitro.sdk.ZalviTroApplication;
import com.zalvitro.sdk.ZalviTroManager;
import com.zalvitro.sdk.plugin.collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class YYUtil
{
    public static String s_tag1 = "";
    public static int s_isfirstStart = 0;           // 1: 首次启动
    public static int s_activityType = 0;           // ZalviTroManager.ACTIVITY_TYPE_*
    /**
     * Read by getPayCheckUrl and getOrderUrl when they are called. The amount is sent as Java's
     * double text, so 6 becomes "6.0".
     */
    public static double s_payMoney = 0;
    public static String s_goodsName = "";
    public static String s_userOrderId = "";
    public static String s_userData = "";

    /**
     * Serves as both the SharedPreferences file name and the key inside it.
     */
    private static final String USER_LIST = "xygame_users";
    private static YYUtil s_instance = null;
    private static final Random s_random = new Random();

    /**
     * Created on first call and kept for the process; there is no synchronization.
     */
    public static YYUtil getInstance()
    {
        if (null == s_instance)
            s_instance = new YYUtil();
        return s_instance;
    }

    /**
     * Completes ZalviTroManager.init: the SDK is initialised, activation is reported on the first
     * start, and the service centre's QQ data is read from the app's resources.
     */
    public void init(Activity activity, String deviceID)
    {
        // Set first, so the SDK counts as initialised even if a later step throws.
        ZalviTroManager.s_isInit = true;

        // Activation is reported only when s_isfirstStart is 1.
        if (s_isfirstStart == 1)
            collection.setAppActive();

        // Each entry is null when the app has no string resource of that name.
        YYUserData.s_serviceQQ[0] = getResString(activity, "xygame_service_qq");
        YYUserData.s_serviceQQ[1] = getResString(activity, "xygame_service_qq_group");
        YYUserData.s_serviceQQ[2] = getResString(activity, "xygame_service_qq_group_key");

        logs("init: appId " + ZalviTroManager.getAppId() + ", device " + deviceID);
    }

    private static String getResString(Context ctx, String name)
    {
        int id = ResId.getResId("string", name);
        // getIdentifier returns 0 for an unknown name. This turns that into null instead of
        // letting getString throw Resources.NotFoundException.
        return id == 0 ? null : ctx.getString(id);
    }

    private static String getMetaData(Context ctx, String key)
    {
        try
        {
            // Meta-data values may be numbers or booleans, hence toString: 123 becomes "123". A
            // missing key or missing meta-data gives "".
            Bundle bundle = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (bundle != null && bundle.get(key) != null)
                return bundle.get(key).toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /** 额外的渠道参数（可选）: the manifest's xy_channel_tag, or "". */
    public String getChannelTag(Context ctx)
    {
        return getMetaData(ctx, "xy_channel_tag");
    }

    public void logs(String text)
    {
        Log.d("ZalviTro", text);
    }

    public static void runMainThread(Runnable runnable)
    {
        // Posts rather than runs, so even when called on the main thread, the runnable runs later,
        // after the current message.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Each character is an independent digit 0-9, so leading zeros occur, as in "0371" for length
     * 4; length 0 gives "".
     */
    public static String randNumberStr(int length)
    {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < length; i++)
            str.append(s_random.nextInt(10));
        return str.toString();
    }

    /**
     * 检查帐号（4-20位字母、数字或下划线）和密码
     */
    public static boolean checkNameAndPassword(Context ctx, String name, String password)
    {
        // name must not be null. Empty input gets its own message before the pattern check, which
        // would also reject it.
        if (name.equals(""))
        {
            Toast.makeText(ctx, "请输入帐号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The whole string must fit: "ab_12" passes, while "ab-12" (hyphen) and "abc" (too short)
        // fail.
        if (!name.matches("[A-Za-z0-9_]{4,20}"))
        {
            Toast.makeText(ctx, "帐号须为4-20位字母、数字或下划线", Toast.LENGTH_SHORT).show();
            return false;
        }
        return checkPassword(ctx, password);
    }

    /**
     * 检查密码（6-20位字母或数字）
     */
    public static boolean checkPassword(Context ctx, String password)
    {
        if (password.equals(""))
        {
            Toast.makeText(ctx, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Unlike names, underscores are refused: "abc_123" fails, "abc123" passes.
        if (!password.matches("[A-Za-z0-9]{6,20}"))
        {
            Toast.makeText(ctx, "密码须为6-20位字母或数字", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void saveUserData(Context ctx, String name, String password)
    {
        saveUserData(ctx, name, password, false);
    }

    /**
     * Saves the account as the newest one; an account of the same name is replaced.
     */
    public void saveUserData(Context ctx, String name, String password, boolean isLogin)
    {
        // The new entry's id is one more than the highest saved id: saved ids 1 and 4 give 5, and
        // an empty list gives 1.
        List<YYUserData> list = getUserDataList(ctx);
        int id = 0;
        for (YYUserData data : list)
            id = Math.max(id, data.id);

        JSONArray array = new JSONArray();
        try
        {
            // The new entry goes first and the old ones follow in their stored order, which keeps
            // getUserDataList newest first.
            array.put(new JSONObject().put("id", id + 1).put("name", name).put("password", password).put("isLogin", isLogin));
            for (YYUserData data : list)
            {
                if (!data.userName.equals(name))
                    array.put(new JSONObject().put("id", data.id).put("name", data.userName).put("password", data.password).put("isLogin", data.isLogin));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // apply writes to disk later but updates the in-memory preferences at once, so an
        // immediate getUserDataList sees the new list.
        getUserPreferences(ctx).edit().putString(USER_LIST, array.toString()).apply();
    }

    /** The saved accounts, newest first. */
    public List<YYUserData> getUserDataList(Context ctx)
    {
        List<YYUserData> list = new ArrayList<>();
        try
        {
            // A missing key reads as "[]", giving an empty list.
            JSONArray array = new JSONArray(getUserPreferences(ctx).getString(USER_LIST, "[]"));
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                YYUserData data = new YYUserData();
                // An entry missing a key or holding a wrong type throws. That entry and all later
                // ones are dropped, while earlier ones are kept.
                data.id = json.getInt("id");
                data.userName = json.getString("name");
                data.password = json.getString("password");
                data.isLogin = json.getBoolean("isLogin");
                list.add(data);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public YYUserData getUserData(Context ctx, String name)
    {
        for (YYUserData data : getUserDataList(ctx))
        {
            // Saving keeps names unique, so at most one entry matches; null when none does.
            if (data.userName.equals(name))
                return data;
        }
        return null;
    }

    private static SharedPreferences getUserPreferences(Context ctx)
    {
        return ctx.getSharedPreferences(USER_LIST, Context.MODE_PRIVATE);
    }

    public static String getFCMLoginUrl(Context ctx, String name, String password)
    {
        return getUrl(ctx, "login", "name", name, "password", password, "device", ZalviTroManager.getDeviceID());
    }

    public static String getRegisterUrl(Context ctx, String name, String password, String code)
    {
        return getUrl(ctx, "register", "name", name, "password", password, "code", code, "device", ZalviTroManager.getDeviceID());
    }

    public static String getModifyUrl(Context ctx, String name, String oldPassword, String newPassword, String code)
    {
        return getUrl(ctx, "modify", "name", name, "password", oldPassword, "newpassword", newPassword, "code", code);
    }

    public static String getCodeUrl(Context ctx, String phone)
    {
        return getUrl(ctx, "code", "phone", phone);
    }

    public static String getAuthUrl(Context ctx, String realName, String idCard)
    {
        // Reads the logged-in user's id at call time, so it is "" before login.
        return getUrl(ctx, "auth", "userId", YYUserData.s_curUserId, "realName", realName, "idCard", idCard);
    }

    public static String getPayCheckUrl(Context ctx)
    {
        return getUrl(ctx, "paycheck", "userId", YYUserData.s_curUserId, "money", "" + s_payMoney);
    }

    public static String getOrderUrl(Context ctx)
    {
        return getUrl(ctx, "order", "userId", YYUserData.s_curUserId, "serverId", YYUserData.s_serverId,
                "roleId", YYUserData.s_roleId, "money", "" + s_payMoney, "goodsName", s_goodsName,
                "userOrderId", s_userOrderId, "userData", s_userData);
    }

    /**
     * The manifest's xy_server_url + request + "?appid=..." and the given name/value pairs.
     */
    private static String getUrl(Context ctx, String request, String... params)
    {
        // The base is used as is, so it must already end with a separator such as "/". Without the
        // meta-data, the URL starts with the bare request name.
        StringBuilder url = new StringBuilder(getMetaData(ctx, "xy_server_url"));
        url.append(request).append("?appid=").append(Uri.encode(ZalviTroManager.getAppId()));
        // Reads params two at a time, name then value; an odd count throws
        // ArrayIndexOutOfBoundsException. Only values are encoded and null becomes "". For
        // example, ("phone", "a b") appends "&phone=a%20b".
        for (int i = 0; i < params.length; i += 2)
            url.append('&').append(params[i]).append('=').append(Uri.encode(params[i + 1] == null ? "" : params[i + 1]));
        return url.toString();
    }

    /**
     * Reports the role in YYUserData to the server.
     */
    public void onReport(boolean online)
    {
        // Role fields are read now, on the calling thread, so the report carries the values
        // current at the call even if they change before the thread runs.
        final String url = getUrl(ZalviTroApplication.xuanyouapp, "report", "userId", YYUserData.s_curUserId,
                "serverId", YYUserData.s_serverId, "roleId", YYUserData.s_roleId, "roleName", YYUserData.s_roleName,
                "roleLevel", YYUserData.s_roleLevel, "online", online ? "1" : "0");
        // The answer or failure is only logged; the caller gets nothing back.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    logs("report: " + httpGet(url));
                }
                catch (IOException e)
                {
                    logs("report fail: " + e);
                }
            }
        }).start();
    }

    /** GET url; the answer's body, or IOException. */
    public static String httpGet(String url) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 5 s and each read may wait up to 10 s. A timeout surfaces as
        // an IOException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        // getInputStream throws IOException for HTTP codes 400 and above, so only successful
        // answers are returned.
        try (InputStream in = conn.getInputStream())
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // Always decodes the body as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
        finally
        {
            // Runs whether reading succeeded or threw, after the stream is closed.
            conn.disconnect();
        }
    }
}
