/*
 * Robolectric tests that drive the SDK's login screens through App. Each test starts the app, has
 * the game side call Init and Login, types into fields and clicks by resource id name. It then
 * checks toasts, saved accounts, the callbacks sent to the game and which fragment is in the
 * container. Network answers arrive from background threads, so waitFor and waitToast poll the
 * main looper until a condition holds. Accounts not created through the UI are put on the account
 * server with App.register beforehand.
 */
package com.pellalix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.reyun.tracking.sdk.Tracking;
import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.fragment.*;
import com.zalvitro.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private App game;

    private App open() throws Exception {
        game = App.start();
        game.call("Init", "");
        game.call("Login", "");
        return game;
    }

    private void waitToast(String text) throws Exception {
        // Uses startsWith rather than equals because server messages or errors are appended after
        // the fixed text.
        game.waitFor(() -> App.toast() != null && App.toast().startsWith(text));
    }

    private String text(String id) {
        return ((TextView) game.view(id)).getText().toString();
    }

    private List<YYUserData> saved() {
        // Read back through YYUtil each time, with the latest save listed first, as the list
        // assertions below rely on.
        return YYUtil.getInstance().getUserDataList(game.activity);
    }

    @Test
    public void accountLoginCallsBackShowsAfficheAndBall() throws Exception {
        App.register("i5login", "pass123");
        game = App.start();
        game.login("i5login", "pass123");
        String id = YYUserData.s_curUserId;
        // The token is checked only by shape: 36 characters of hex digits and dashes.
        assertTrue(game.sent("LoginCallBack").matches("\\{\"accountId\":\"" + id + "\",\"token\":\"[-0-9a-f]{36}\"}"));
        assertEquals("登录成功 ", App.toast());
        assertEquals("i5login", saved().get(0).userName);
        assertTrue(Tracking.events.contains("login " + id));
        assertTrue(game.floatShown());
        // The affiche stays in the container after login; closing it leaves the container empty.
        assertTrue(game.screen() instanceof XY_AfficheView);
        game.click("button_affiche_close");
        assertNull(game.screen());
    }

    @Test
    public void loginAndAutoRegisterErrorsToastWithoutCallback() throws Exception {
        App.register("i5wrong", "pass123");
        open();
        // Blank fields are refused before any request, so the toast is immediate and no wait
        // dialog was created.
        game.type("txt_login_account", "");
        game.type("txt_login_password", "");
        game.click("button_enter_game");
        assertEquals("请输入帐号", App.toast());
        assertNull(ShadowDialog.getLatestDialog());
        game.type("txt_login_account", "i5nobody");
        game.type("txt_login_password", "pass123");
        game.click("button_enter_game");
        waitToast("帐号不存在");
        game.type("txt_login_account", "i5wrong");
        game.type("txt_login_password", "pass999");
        game.click("button_enter_game");
        waitToast("密码错误");
        String server = App.metaData().getString("xy_server_url");
        // Pointing the URL at port 1 on the loopback address makes the request fail. Both login
        // and auto register then toast their prefixes followed by the error.
        App.metaData().putString("xy_server_url", "http://127.0.0.1:1/");
        game.type("txt_login_password", "pass123");
        game.click("button_enter_game");
        waitToast("登录失败 ");
        game.click("button_auto_register");
        waitToast("注册失败 ");
        // None of the five failures above sent a LoginCallBack.
        App.metaData().putString("xy_server_url", server);
        assertNull(game.sent("LoginCallBack"));
    }

    @Test
    public void autoRegisterSavesCountsScreenshotsThenLogsIn() throws Exception {
        open();
        game.click("button_auto_register");
        // The screenshot toast marks the point after the new account is saved and before the
        // follow-up login.
        waitToast("截屏文件已保存至");
        String name = saved().get(0).userName;
        assertTrue(name.matches("y\\d{7}"));
        File sd = Environment.getExternalStorageDirectory();
        // bei.txt in external storage holds the device's registration total, so one registration
        // leaves "1".
        assertEquals("1", new String(Files.readAllBytes(new File(sd, "bei.txt").toPath())));
        assertTrue(new File(game.activity.getExternalFilesDir(null), "xuanyousdk").list()[0].endsWith(".png"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.waitFor(() -> game.sent("LoginCallBack") != null);
        assertEquals(name, YYUserData.s_curUserName);
        assertTrue(Tracking.events.contains("register " + YYUserData.s_curUserId));
    }

    @Test
    public void fourthAccountOnADeviceIsRefused() throws Exception {
        game = App.start();
        // Writing "3" into the count file before Init makes both auto register and phone register
        // refuse without a request.
        Files.write(new File(Environment.getExternalStorageDirectory(), "bei.txt").toPath(), "3".getBytes());
        game.call("Init", "");
        game.call("Login", "");
        game.click("button_auto_register");
        assertEquals("每台设备最多只能注册三个帐号", App.toast());
        game.click("button_register");
        // Two toasts, one per button, and the login screen stays, with no account saved.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(game.screen() instanceof XY_LoginViewFragment);
        assertTrue(saved().isEmpty());
    }

    /**
     * A null code requests one and reads the issued code back with AccountServer.codeFor. A given
     * code is typed as it is.
     */
    private void phoneForm(String phone, String code, String password) throws Exception {
        game.type("txt_phone", phone);
        if (code == null) {
            game.click("button_get_code");
            waitToast("验证码已发送");
            code = AccountServer.codeFor(phone);
        }
        game.type("txt_phone_code", code);
        game.type("txt_phone_password", password);
        game.click("button_phone_submit");
    }

    @Test
    public void phoneRegisterAndForgotPasswordFillTheLoginScreen() throws Exception {
        open();
        game.click("button_register");
        assertTrue(game.screen() instanceof XY_PhoneRegister);
        // No code was requested for 000000, so the server refuses it.
        phoneForm("15005000555", "000000", "phone123");
        waitToast("验证码错误");
        phoneForm("15005000555", null, "phone123");
        game.waitFor(() -> game.screen() instanceof XY_LoginViewFragment);
        assertEquals("15005000555", text("txt_login_account"));
        assertEquals("phone123", text("txt_login_password"));
        assertEquals("15005000555", saved().get(0).userName);
        // Forgot password reuses the phone form. Its success saves phone456 for the same number
        // and fills the login screen again.
        game.click("button_forgetPassword");
        assertTrue(game.screen() instanceof XY_FindPasswordView);
        phoneForm("15005000555", null, "phone456");
        game.waitFor(() -> game.screen() instanceof XY_LoginViewFragment);
        assertEquals("phone456", text("txt_login_password"));
        assertEquals("phone456", saved().get(0).GetSrcPassword());
    }

    @Test
    public void changePasswordChecksAndSaves() throws Exception {
        App.register("i5change", "pass123");
        open();
        game.click("button_changePassword");
        game.type("txt_changePassword_account", "i5change");
        game.type("txt_changePassword_formerPassword", "pass123");
        // Identical old and new passwords are refused locally with no wait. A wrong old password
        // needs the server's answer, so the test uses waitToast.
        game.type("txt_changePassword_newPassword", "pass123");
        game.click("button_change_password");
        assertEquals("新密码不能和旧密码相同！", App.toast());
        game.type("txt_changePassword_formerPassword", "pass000");
        game.type("txt_changePassword_newPassword", "pass456");
        game.click("button_change_password");
        waitToast("原密码错误");
        game.type("txt_changePassword_formerPassword", "pass123");
        game.click("button_change_password");
        waitToast("修改密码成功！");
        assertEquals("pass456", saved().get(0).GetSrcPassword());
    }

    @Test
    public void savedAccountsListAndPasswordEye() throws Exception {
        open();
        YYUtil.getInstance().saveUserData(game.activity, "i5old", "old1234");
        YYUtil.getInstance().saveUserData(game.activity, "i5new", "new1234");
        game.click("layout_login_arrow");
        // The saved-accounts dropdown is a popup holding a ListView. Position 1 is i5old because
        // the later save comes first.
        ListView list = (ListView) shadowOf(game.activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getCount());
        View item = list.getAdapter().getView(1, null, list);
        assertEquals("i5old", ((TextView) item.findViewById(ResId.getResId("id", "xygame_login_list_user_name"))).getText());
        list.performItemClick(item, 1, 1);
        assertEquals("i5old", text("txt_login_account"));
        assertEquals("old1234", text("txt_login_password"));
        TextView password = game.view("txt_login_password");
        // Each click toggles between visible and masked text and swaps the eye drawable, compared
        // through constant states.
        game.click("layout_login_password");
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(eye("xygame_password_show"), ((View) game.view("login_password_state")).getBackground().getConstantState());
        game.click("layout_login_password");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(eye("xygame_password_hide"), ((View) game.view("login_password_state")).getBackground().getConstantState());
    }

    private Object eye(String name) {
        return game.activity.getResources().getDrawable(ResId.getResId("drawable", name)).getConstantState();
    }

    @Test
    public void serviceCentreCopiesCallsAndJoins() throws Exception {
        open();
        game.click("button_service");
        ClipboardManager clip = (ClipboardManager) game.activity.getSystemService(ClipboardManager.class);
        // The copy buttons fill the clipboard, while the phone button starts ACTION_CALL with a
        // tel: URI.
        game.click("button_serviceQQ_copy");
        assertEquals("800000000", clip.getText().toString());
        game.click("button_service_mailbox_copy");
        assertEquals("service@example.com", clip.getText().toString());
        game.click("button_service_phone_copy");
        Intent call = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        assertTrue(game.view("LayoutQQQ").isShown());
        game.click("button_serviceQQQ_join");
        assertTrue(shadowOf(game.activity).getNextStartedActivity().getDataString().endsWith("k%3DYOUR_QQ_GROUP_KEY"));
    }

    @Test
    public void logoutCallsBackSavesRemovesBallThenLoginWorks() throws Exception {
        App.register("i5logout", "pass123");
        game = App.start();
        game.login("i5logout", "pass123");
        String first = game.sent("LoginCallBack");
        game.call("Logout", "");
        // Logout answers "0", marks the saved account as logged out and removes the float ball. A
        // second login must then send a LoginCallBack that differs from the first.
        assertEquals("0", game.sent("LogoutCallBack"));
        assertFalse(saved().get(0).isLogin);
        assertFalse(game.floatShown());
        game.login("i5logout", "pass123");
        game.waitFor(() -> !first.equals(game.sent("LoginCallBack")));
    }

    /** The open wait dialog's text and button. */
    private ViewGroup waitDialog() {
        // The first child of the content view is the layout from createWaitDialog: child 0 is the
        // text and child 1 is the cancel button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void savedLoginLogsInByItselfUnlessCancelledOrLoggedOut() throws Exception {
        App.register("i10auto", "pass123");
        game = App.start();
        game.login("i10auto", "pass123");
        // Opening again while the account is saved as logged in shows the auto-login dialog, which
        // has a cancel button.
        open();
        assertEquals("3秒后自动登录", ((TextView) waitDialog().getChildAt(0)).getText().toString());
        // After cancelling, no callback is sent and the login screen stays.
        waitDialog().getChildAt(1).performClick();
        Thread.sleep(2500);
        game.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(game.sent("LoginCallBack"));
        assertTrue(game.screen() instanceof XY_LoginViewFragment);
        open();
        assertEquals("3秒后自动登录", ((TextView) waitDialog().getChildAt(0)).getText().toString());
        game.waitFor(() -> game.screen() instanceof XY_AfficheView);
        assertTrue(game.sent("LoginCallBack").contains(YYUserData.s_curUserId));
        // Two toasts across the whole test, one per successful login; the cancelled auto-login
        // showed none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("登录成功 ", App.toast());
        game.call("Logout", "");
        // After Logout, Login opens no new auto-login dialog (the latest dialog is still the same
        // object) and only fills in the account name.
        Dialog last = ShadowDialog.getLatestDialog();
        game.call("Login", "");
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals("i10auto", text("txt_login_account"));
    }
}
