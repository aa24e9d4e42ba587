/*
 * Drives the "Mai" purchase call and real-name verification through the App harness, starting a
 * fresh game in each test. Most tests reach a logged-in state with a reported role through enter,
 * send purchase requests as JSON through mai, and read the outcome from the latest toast, the
 * screen the SDK shows, and static state in YYUserData. The verify helper walks through the
 * binding tip and form. The born helper builds id numbers whose birth date is relative to today,
 * so the age checks give the same result on any run date.
 */
package com.pellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.heepay.plugin.activity.HyPayActivity;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.fragment.XY_BindingTipView;
import com.zalvitro.sdk.fragment.XY_BindingViewFragment;
import com.zalvitro.sdk.fragment.XY_LoginViewFragment;
import com.zalvitro.sdk.fragment.XY_PayViewFragment;
import com.zalvitro.server.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Issue 6: real-name binding and payment, from the game's Mai. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Role JSON passed to OnUserInfoGet; the pay paths refuse a purchase until a role has been
     * reported and then RoleLogin triggered.
     */
    private static final String ROLE = "{\"accountId\":\"a\",\"zoneId\":1,\"roleId\":7,\"roleName\":\"R\",\"roleLevel\":3}";
    private App game;

    @After
    public void realNameOff() {
        // The flag is static, so it would outlive the test that sets it and make later logins in
        // the same run demand verification.
        AccountServer.s_realNameRequired = false;
    }

    @Test
    public void payIsRefusedWithoutInitLoginRoleMoneyGoodsOrOrder() throws Exception {
        // The steps below satisfy the preconditions one at a time, in the order they are checked:
        // init, login, role report, then a minimum amount.
        game = App.start();
        game.call("OnUserInfoGet", ROLE);
        mai(6, "Gems", "o1");
        assertEquals("初始化失败，请重启游戏", App.toast());
        game.call("Init", "");
        mai(6, "Gems", "o1");
        assertEquals("请先登录", App.toast());
        App.register("i6refuse", "pass123");
        game.login("i6refuse", "pass123");
        game.click("button_affiche_close");
        mai(6, "Gems", "o1");
        assertEquals("请设置角色信息上报", App.toast());
        game.call("OnBehaviourTrigger", "RoleLogin");
        // 0.009 is below one fen (0.01), so the amount check rejects it.
        mai(0.009, "Gems", "o1");
        assertEquals("支付金额不能小于1分钱", App.toast());
        // An empty product name or order id is refused silently: the toast count stays the same
        // and no screen opens.
        int toasts = ShadowToast.shownToastCount();
        mai(6, "", "o1");
        mai(6, "Gems", "");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(game.screen());
    }

    @Test
    public void newAccountIsAskedToVerifyThenPays() throws Exception {
        enter("i6new");
        // A new account has no real-name record, so the first purchase shows the binding tip
        // instead of the pay view.
        mai(6, "Gems", "o1");
        assertTrue(game.screen() instanceof XY_BindingTipView);
        // The second Mai is sent while the tip is still open; verify then continues from that tip.
        mai(6, "Gems", "o1");
        // Same 18-digit layout that born produces, with a fixed birth date far enough back to pass
        // as an adult.
        verify("110101199001011234", "实名认证成功");
        assertNull(game.screen());
        mai(6, "Gems", "o1");
        assertTrue(game.screen() instanceof XY_PayViewFragment);
    }

    @Test
    public void adultPaysUnpaidAnswerToastsAndPayScreenOpensAgain() throws Exception {
        enter("i6adult");
        mai(1, "Gems", "o1");
        // born(18, 0) makes the holder turn 18 today, which counts as adult, so getIsFcm is 0.
        verify(born(18, 0), "实名认证成功");
        assertEquals(0, YYUserData.s_FCMData.getIsFcm());
        mai(12.345, "Gems", "o2");
        assertEquals("Gems", ((TextView) game.view("txt_pay_goods")).getText().toString());
        // The amount is shown with two decimals: 12.345 appears as "12.34元".
        assertEquals("12.34元", ((TextView) game.view("txt_pay_money")).getText().toString());
        game.click("button_pay");
        game.waitFor(() -> game.screen() == null);
        // Pressing pay closes the screen and starts HyPayActivity for a result; the test runs that
        // activity itself and hands its result back to the game.
        Intent intent = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        Activity pay = Robolectric.buildActivity(HyPayActivity.class, intent).setup().get();
        shadowOf(game.activity).receiveResult(intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        game.idle();
        // The pay activity returns without paying, so the game shows the not-paid failure toast
        // and leaves no screen open.
        assertEquals("支付失败(未支付)", App.toast());
        assertNull(game.screen());
        mai(19.99, "Gems", "o3");
        assertTrue(game.screen() instanceof XY_PayViewFragment);
        assertEquals("19.99元", ((TextView) game.view("txt_pay_money")).getText().toString());
    }

    @Test
    public void minorIsCheckedAndRefusedOverFifty() throws Exception {
        enter("i6minor");
        mai(1, "Gems", "o1");
        // born(18, 1) puts the 18th birthday tomorrow, so the holder is still a minor and getIsFcm
        // is 1.
        verify(born(18, 1), "实名认证成功");
        assertEquals(1, YYUserData.s_FCMData.getIsFcm());
        mai(60, "Gems", "o2");
        // 60 is over the 50 yuan single-payment limit for minors. The refusal is waited for rather
        // than asserted at once, and no pay screen opens.
        game.waitFor(() -> "未成年人单笔充值不得超过50元".equals(App.toast()));
        assertNull(game.screen());
        mai(30, "Gems", "o3");
        game.waitFor(() -> game.screen() instanceof XY_PayViewFragment);
    }

    @Test
    public void verificationRefusesMalformedOrFutureIdNumbersAndEmptyName() throws Exception {
        enter("i6badid");
        mai(1, "Gems", "o1");
        // One digit short (17 instead of 18), so the format check fails.
        verify("11010119900101123", "认证失败:姓名或身份证号码不正确");
        // born(0, 1) gives tomorrow's date as the birth date, a future date that is also refused.
        game.type("txt_id_card", born(0, 1));
        // The reset clears the earlier identical toast, so the wait below can only succeed on a
        // fresh refusal.
        ShadowToast.reset();
        game.click("button_binding_submit");
        game.waitFor(() -> "认证失败:姓名或身份证号码不正确".equals(App.toast()));
        game.type("txt_real_name", "");
        game.click("button_binding_submit");
        assertEquals("请输入真实姓名和身份证号码", App.toast());
        // Neither failed attempt changed the auth status, and the binding form stays open for
        // another try.
        assertEquals(0, YYUserData.s_FCMData.getIdAuthStatus());
        assertTrue(game.screen() instanceof XY_BindingViewFragment);
    }

    @Test
    public void realNameRequiredLoginVerifiesThenEntersTheGame() throws Exception {
        game = App.start();
        App.register("i6required", "pass123");
        AccountServer.s_realNameRequired = true;
        game.call("Init", "");
        // Login goes through the SDK's own login screen here, not the login helper, so the
        // verification gate can be seen before LoginCallBack is sent.
        game.call("Login", "");
        game.type("txt_login_account", "i6required");
        game.type("txt_login_password", "pass123");
        game.click("button_enter_game");
        game.waitFor(() -> game.screen() instanceof XY_BindingTipView);
        assertNull(game.sent("LoginCallBack"));
        verify("110101199001011234", "实名认证成功");
        // After verification the SDK returns to the login view rather than finishing the first
        // login, so the game has to log in a second time.
        assertTrue(game.screen() instanceof XY_LoginViewFragment);
        game.type("txt_login_account", "i6required");
        game.type("txt_login_password", "pass123");
        game.click("button_enter_game");
        game.waitFor(() -> game.sent("LoginCallBack") != null);
        assertTrue(game.sent("LoginCallBack").contains(YYUserData.s_curUserId));
    }

    @Test
    public void logoutClosesBindingTipAndScreen() throws Exception {
        enter("i6logout");
        mai(1, "Gems", "o1");
        game.call("Logout", "");
        assertNull(game.screen());
        game.login("i6logout", "pass123");
        game.click("button_affiche_close");
        game.call("OnBehaviourTrigger", "RoleLogin");
        mai(1, "Gems", "o2");
        // Opens the binding form from the tip so the second logout covers the form as well as the
        // tip.
        game.click("button_binding_verify");
        assertTrue(game.screen() instanceof XY_BindingViewFragment);
        game.call("Logout", "");
        assertNull(game.screen());
    }

    /**
     * Starts a game, registers and logs in the account, closes the affiche, then reports ROLE and
     * triggers RoleLogin so purchases reach the real-name and amount checks.
     */
    private void enter(String name) throws Exception {
        game = App.start();
        App.register(name, "pass123");
        game.login(name, "pass123");
        game.click("button_affiche_close");
        game.call("OnUserInfoGet", ROLE);
        game.call("OnBehaviourTrigger", "RoleLogin");
    }

    private void mai(double money, String goods, String order) {
        // A double is concatenated straight into the JSON, so 6 is sent as 6.0 and 0.009 as 0.009.
        game.call("Mai", "{\"moneyAmount\":" + money + ",\"productName\":\"" + goods + "\",\"orderId\":\"" + order + "\",\"currencyName\":\"CNY\"}");
    }

    /** From the binding tip: verify with a name and this id number, until this toast. */
    private void verify(String idCard, String toast) throws Exception {
        game.click("button_binding_verify");
        game.type("txt_real_name", "张三");
        game.type("txt_id_card", idCard);
        game.click("button_binding_submit");
        // The wait ends only when this exact toast is the latest one; the name is always the same
        // and only the id number varies.
        game.waitFor(() -> toast.equals(App.toast()));
    }

    /** An id number whose birth date is today minus years plus days. */
    private static String born(int years, int days) {
        // For example, born(18, 0) gives "110101" followed by the yyyyMMdd date from 18 years ago
        // today, then "1234": 18 digits in all.
        return "110101" + LocalDate.now().minusYears(years).plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }
}
