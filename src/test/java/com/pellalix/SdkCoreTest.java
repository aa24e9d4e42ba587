/*
 * Checks the SDK core as the game reaches it through App.call: init and its one-time activation
 * report, role behaviour events, recharge and TapTap actions, lifecycle hooks, pay results, the
 * splash permission request, login input rules and saved accounts. The outcomes are read from
 * static fields on ZalviTroManager, YYUserData and AccountServer, from the GDTAction action list,
 * and from lines logged under the "ZalviTro" tag, which the log helper filters. Several checks
 * depend on state that survives a call, such as the counter file, the first-start marker and the
 * saved role id, so the order of calls inside a test matters.
 */
package com.pellalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.qq.gdt.action.GDTAction;
import com.sdk.access.cy1.SplashActivity;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;
import com.zalvitro.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Issue 4: the SDK core through MainAgent, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /** The SDK's log lines (where TouTiao/KuaiShou write) that match the regex. */
    private static List<String> log(String regex) {
        // String.matches must match the whole message, so each regex has to cover the full line,
        // for example "TouTiao userInfo.*".
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZalviTro")) {
            if (item.msg.matches(regex)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void initReadsTheManifestMakesTheCounterAndReportsActivationOnce() throws Exception {
        App game = App.start();
        game.call("Init", "");
        assertTrue(ZalviTroManager.s_isInit);
        assertEquals("1001", ZalviTroManager.getAppId());
        // Init creates this counter file in external storage and a firstStart.txt marker in the
        // app's files directory.
        File counter = new File(Environment.getExternalStorageDirectory(), "bei.txt");
        assertTrue(counter.exists());
        assertTrue(new File(game.activity.getFilesDir(), "firstStart.txt").exists());
        // Activation is reported to KuaiShou exactly once, and GDT records an init carrying the
        // app id and secret key.
        assertEquals(1, log("KuaiShou appActive").size());
        assertTrue(GDTAction.actions.contains("init YOUR_GDT_APP_ID YOUR_GDT_SECRET_KEY"));

        // The counter is changed on disk, but a second init with an already-initialised SDK only
        // switches the activity; count stays 0 because the file is not read again.
        Files.write(counter.toPath(), "2".getBytes());
        Activity other = Robolectric.buildActivity(Activity.class).get();
        ZalviTroManager.init(other, false, "i4dev");
        assertSame(other, ZalviTroManager.m_activity);
        assertEquals(0, ZalviTroManager.count);

        // The next start of the process: the counter file is read, the marker stops a second activation.
        ZalviTroManager.s_isInit = false;
        // Clearing both flags makes the next Init act as a new process start: it reads "2" from
        // the counter, and the existing marker stops a second appActive.
        YYUtil.s_isfirstStart = 0;
        game.call("Init", "");
        assertEquals(2, ZalviTroManager.count);
        assertEquals(1, log("KuaiShou appActive").size());
    }

    @Test
    public void roleEventsAreSavedReportedAndFannedOutByTheirMode() throws Exception {
        App game = App.start();
        game.call("Init", "");
        game.call("OnUserInfoGet", "{\"accountId\":\"i4acc\",\"zoneId\":7,\"roleId\":42,\"roleName\":\"i4Hero\",\"roleLevel\":5}");
        for (String behaviour : new String[] {"CreateRole", "RoleLogin", "LevelUp", "RoleLogout"}) {
            game.call("OnBehaviourTrigger", behaviour);
        }
        assertEquals("42", YYUserData.s_roleId);
        // Each of the four behaviours saves role 42 and logs one TouTiao userInfo line, whose
        // first number runs from 0 to 3 in the order they were triggered.
        assertEquals(Arrays.asList("TouTiao userInfo 0 7 42 i4Hero 5", "TouTiao userInfo 1 7 42 i4Hero 5",
                "TouTiao userInfo 2 7 42 i4Hero 5", "TouTiao userInfo 3 7 42 i4Hero 5"), log("TouTiao userInfo.*"));
        // KuaiShou gets a line only for CreateRole and LevelUp; RoleLogin and RoleLogout add
        // nothing there.
        assertEquals(Arrays.asList("KuaiShou createRole i4Hero", "KuaiShou upgradeRole 5"),
                log("KuaiShou (createRole|upgradeRole).*"));
        // The server reports come in later, so the test waits until four identical reports are
        // seen. The list is copied with toArray before counting.
        game.waitFor(() -> Collections.frequency(Arrays.asList(AccountServer.reports.toArray()), " 7 42 i4Hero 5 1") == 4);

        game.call("OnUserInfoGet", "{\"accountId\":\"i4acc\",\"zoneId\":7,\"roleId\":43,\"roleName\":\"i4Hero\",\"roleLevel\":6}");
        game.call("OnBehaviourTrigger", "Dance");
        // Neither the new user info nor the unknown "Dance" behaviour replaces the saved role id
        // or adds a TouTiao line.
        assertEquals("42", YYUserData.s_roleId);
        assertEquals(4, log("TouTiao userInfo.*").size());
    }

    @Test
    public void rechargeIsReportedAndTapTapOpensOnlyWhereInstalled() throws Exception {
        App game = App.start();
        game.call("Init", "");
        // The argument has the form recharge-product-amount-n; amount 30 reaches GDT as a PURCHASE
        // value, KuaiShou as pay 30 and TouTiao as a purchase line.
        game.call("FacebookActive", "recharge-Gems-30-2");
        assertEquals("PURCHASE {\"value\":30}", GDTAction.actions.get(GDTAction.actions.size() - 1));
        assertEquals(1, log("KuaiShou pay 30").size());
        assertEquals(1, log("TouTiao purchase Gems null true 30").size());

        game.call("FacebookActive", "taptapPL");
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        shadowOf(game.activity.getPackageManager()).installPackage(tapTap);
        game.call("FacebookActive", "taptapPL");
        Intent review = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertTrue(review.getDataString().startsWith("taptap://taptap.com/app?tab_name=review"));
        game.call("FacebookActive", "taptapReG");
        assertTrue(shadowOf(game.activity).getNextStartedActivity().getDataString().endsWith("source=outer|update"));
    }

    @Test
    public void resumeLogsStartAndShowsTheFloatForALoggedInUserPauseReachesKuaiShou() throws Exception {
        App game = App.start();
        Instrumentation instrumentation = new Instrumentation();
        App.register("i4float", "pass1234");
        game.login("i4float", "pass1234");
        // The float is removed first so that its reappearance can only come from the resume below.
        ZalviTroManager.destroyFloat(game.activity);
        instrumentation.callActivityOnPause(game.activity);
        assertEquals(1, log("KuaiShou pause .*").size());
        instrumentation.callActivityOnResume(game.activity);
        assertEquals("START_APP", GDTAction.actions.get(GDTAction.actions.size() - 1));
        // Resume records START_APP with GDT and shows the float because a user is logged in; after
        // Logout the same resume leaves it hidden.
        assertTrue(game.floatShown());

        game.call("Logout", "");
        instrumentation.callActivityOnResume(game.activity);
        assertFalse(game.floatShown());
    }

    @Test
    public void payResultToastsByRespCode() throws Exception {
        App game = App.start();
        String[][] cases = {{"01", "支付成功"}, {"00", "处理中..."}, {"-1", "支付失败余额不足"}};
        for (String[] c : cases) {
            Intent data = new Intent().putExtra("respCode", c[0]).putExtra("respMessage", "余额不足");
            // Request code 1 and result code 4128 are the values this result path answers to; the
            // toast is chosen by respCode.
            shadowOf(game.activity).callOnActivityResult(1, 4128, data);
            // "-1" is a failure, and respMessage is appended to the failure text: "支付失败" + "余额不足".
            assertEquals(c[1], App.toast());
        }
    }

    @Test
    public void splashAsksForTheMissingPermissionsThenOpensMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // The first started activity is the permission dialog; MainActivity must not start until
        // the request is answered.
        shadowOf(splash).getNextStartedActivity(); // the permission dialog
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 0 is PackageManager.PERMISSION_GRANTED, so both permissions are granted and the splash
        // moves on to MainActivity.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginScreenChecksNameAndPassword() throws Exception {
        App game = App.start();
        game.call("Init", "");
        game.call("Login", "");
        // The cases in order: empty account, account too short (3), hyphen in the account, empty
        // password, password too short (5), underscore in the password, password too long (21).
        String[][] cases = {{"", "pass1234", "请输入帐号"}, {"abc", "pass1234", "帐号须为4-20位字母、数字或下划线"},
            {"i4-name", "pass1234", "帐号须为4-20位字母、数字或下划线"}, {"i4_name", "", "请输入密码"},
            {"i4_name", "12345", "密码须为6-20位字母或数字"}, {"i4_name", "pass_1234", "密码须为6-20位字母或数字"},
            {"i4_name", "123456789012345678901", "密码须为6-20位字母或数字"}};
        for (String[] c : cases) {
            game.type("txt_login_account", c[0]);
            game.type("txt_login_password", c[1]);
            game.click("button_enter_game");
            // The typed pair is the failure message, so a failing case names its inputs.
            assertEquals(c[0] + "/" + c[1], c[2], App.toast());
        }
        // Both values are exactly 20 characters, the upper bound, and are accepted.
        assertTrue(YYUtil.checkNameAndPassword(game.activity, "i4_name_of_20_chars_", "abcDEF123456789012ab"));
    }

    @Test
    public void savedAccountsComeNewestFirstAndOnlyStatusOneIsVerified() throws Exception {
        App game = App.start();
        YYUtil util = YYUtil.getInstance();
        util.saveUserData(game.activity, "i4first", "pass1111");
        util.saveUserData(game.activity, "i4second", "pass2222");
        // Saving an existing name again moves it to the front with the new password, so the list
        // still has two entries.
        util.saveUserData(game.activity, "i4first", "pass3333");
        List<YYUserData> saved = util.getUserDataList(game.activity);
        assertEquals(2, saved.size());
        assertEquals("i4first", saved.get(0).userName);
        assertEquals("pass3333", saved.get(0).GetSrcPassword());
        assertEquals("i4second", saved.get(1).userName);
        assertTrue(YYUserData.checkIsAuth(1));
        // Of the statuses 0, 1 and 2, only 1 counts as verified.
        assertFalse(YYUserData.checkIsAuth(0) || YYUserData.checkIsAuth(2));
    }
}
