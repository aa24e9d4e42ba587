package com.pellalix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellalix.channelagent.Accessor;
import com.sdk.access.cy1.SplashActivity;
import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;
import com.zalvitro.server.AccountServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The tests' one helper: starts the app as Android does, plays the game's side, runs the account stand-in. */
public class App {

    public final MainActivity activity;

    private App(MainActivity activity) {
        this.activity = activity;
    }

    /** Account stand-in up, then the launcher SplashActivity through to MainActivity. */
    public static App start() throws Exception {
        Accessor.release();
        ZalviTroManager.s_isInit = false;
        ZalviTroManager.rl = null;
        ZalviTroManager.payView = null;
        ZalviTroManager.count = 0;
        YYUserData.clean();
        YYUserData.s_isRegister = false;
        AccountServer.s_realNameRequired = false;
        AccountServer.start(Uri.parse(metaData().getString("xy_server_url")).getPort());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        App game = new App(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        game.idle();
        return game;
    }

    /** The manifest's meta-data, as the app reads it (tests may change it). */
    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    public EgretNativeAndroid runtime() {
        return Accessor.Singleton().getNative();
    }

    /** The game's side calls an external interface. */
    public void call(String name, String message) {
        runtime().call(name, message);
        idle();
    }

    public String sent(String name) {
        return runtime().lastSent(name);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String id) {
        return (T) activity.findViewById(ResId.getResId("id", id));
    }

    public void click(String id) {
        view(id).performClick();
        idle();
    }

    public void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Whether the float ball is the newest view on the activity's content. */
    public boolean floatShown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1) instanceof ImageView;
    }

    /** The SDK screen in its container, or null. */
    public Fragment screen() {
        return ZalviTroManager.rl == null ? null : activity.getFragmentManager().findFragmentById(ZalviTroManager.rl.getId());
    }

    /** Registers an account on the stand-in, as another device would. */
    public static void register(String name, String password) throws Exception {
        YYUtil.httpGet(metaData().getString("xy_server_url") + "register?name=" + name + "&password=" + password);
    }

    /** Init, Login, then the login screen's account login; waits for the game's LoginCallBack. */
    public void login(String name, String password) throws Exception {
        call("Init", "");
        call("Login", "");
        type("txt_login_account", name);
        type("txt_login_password", password);
        click("button_enter_game");
        waitFor(() -> sent("LoginCallBack") != null && sent("LoginCallBack").contains(YYUserData.s_curUserId) && !YYUserData.s_curUserId.isEmpty());
    }
}
