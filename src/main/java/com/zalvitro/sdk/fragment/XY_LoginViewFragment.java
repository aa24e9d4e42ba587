/*
 * Drives the account screen: a tab strip swaps account-login, change-password and service-contact
 * panels into one container, and other buttons open phone registration or password recovery.
 * Stored accounts fill in the login fields, and a saved logged-in flag starts a short countdown
 * that logs in by itself. Login, registration and password-change requests go out through
 * httpRequest with codes 1, 2 and 4. Their replies return through httpCallback to the matching
 * callback, which updates the static YYUserData fields, saves credentials and moves to the next
 * fragment. Quick registration can retry with new random names, saves a screenshot of the filled
 * form, then logs in after a one-second delay.
 */
package com.zalvitro.sdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroLoginCallback;
import com.zalvitro.sdk.ZalviTroManager;
import com.zalvitro.sdk.adapter.YYLoginUserAdapter;
import com.zalvitro.sdk.bean.loginBean;
import com.zalvitro.sdk.plugin.collection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class XY_LoginViewFragment extends YYBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Points to the live instance from onCreateView until onDestroy, so other code can reach the
	 * current login screen or see that it is gone.
	 */
	public static XY_LoginViewFragment s_loginFragment = null;

	/**
	 * Root view inflated in onCreateView; the tab panels below are added to and removed from
	 * login_menu_content inside it.
	 */
	View loginView = null;
	protected android.widget.RelativeLayout relative_main = null;
	protected android.widget.FrameLayout login_menu_content = null;

	protected android.widget.RadioButton button_changePassword = null;
	protected android.widget.RadioButton button_register = null;
	protected android.widget.RadioButton button_login = null;
	protected android.widget.RadioButton button_service = null;

	public int type = 0; // 0:帐号登陆 1:快速注册 2:修改密码 3:客服中心
	/**
	 * Tab panels are inflated lazily by update() and cached here. Nulling them makes update()
	 * inflate fresh views and rebind the widget fields on the next visit.
	 */
	public View login_content = null;
	protected android.widget.EditText txt_login_account = null;
	protected android.widget.EditText txt_login_password = null;
	protected android.widget.RelativeLayout layout_login_password = null;
	protected boolean m_isPasswordShow = false;
	protected android.widget.ImageView ImageView_login_password_state;
	protected PopupWindow m_popWindow = null;
	protected TextView button_auto_register = null;

	public View register_content = null;
	
	protected android.widget.EditText txt_register_account = null;
	protected android.widget.EditText txt_register_password = null;
	protected TextView button_auto_register_password = null;
	boolean is_auto_register = true; // true:自动注册 false:手动注册
	/**
	 * Counts quick-registration attempts in one run. onFastRegister uses it to lengthen the random
	 * name, and regCallback uses it to cap retries at ten requests.
	 */
	protected int m_autoRegisterTimes = 0;
	/**
	 * Credentials of the registration request in flight, kept so regCallback can save them and
	 * copy them into the login fields once the server accepts them.
	 */
	protected String m_autoRegUser = "";
	protected String m_autoRegPassword = "";

	public View changePassword_content = null;
	protected android.widget.TextView txt_changePassword_account = null;
	protected android.widget.TextView txt_changePassword_formerPassword = null;
	protected android.widget.TextView txt_changePassword_newPassword = null;

	public View service_content = null;
	protected android.widget.TextView text_serviceQQQ = null;
	protected android.widget.RelativeLayout LayoutQQQ = null;
	protected android.widget.TextView text_serviceQQ = null;
	protected android.widget.TextView text_service_phone = null;
	protected android.widget.TextView text_service_mailbox = null;
	
	protected View view_binding_hint = null;
	protected Dialog m_BindingDialog = null;
	
    private CountDownTimer count_timer = null; // 倒计时
    private int timer_num = 60;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set before inflation so the static reference exists even if a later step throws and the
		// catch below swallows the exception.
		s_loginFragment = this;
		loginView = null;
		login_content = null;

		try {
			loginView = inflater.inflate(ResId.getResId("layout", "xygame_login_fragment"), container, false);

			regClickListener(loginView, ResId.getResId("id", "button_changePassword"));
			regClickListener(loginView, ResId.getResId("id", "button_register"));
			regClickListener(loginView, ResId.getResId("id", "button_login"));
			regClickListener(loginView, ResId.getResId("id", "button_service"));

			login_menu_content = loginView
					.findViewById(ResId.getResId("id", "login_menu_content"));
			relative_main = loginView
					.findViewById(ResId.getResId("id", "relative_main"));

			button_login = loginView
					.findViewById(ResId.getResId("id", "button_login"));
			button_register = loginView
					.findViewById(ResId.getResId("id", "button_register"));
			button_changePassword = loginView
					.findViewById(ResId.getResId("id", "button_changePassword"));
			button_service = loginView
					.findViewById(ResId.getResId("id", "button_service"));

			ImageView imgv = loginView.findViewById(ResId.getResId("id", "login_logo"));
			if (YYUserData.s_isShowLogo) {
				imgv.setVisibility(View.VISIBLE);
			} else {
				imgv.setVisibility(View.GONE);
			}
			// 默认
			button_login.performClick();
			
			// With no current user in memory, the first stored account is used, including its
			// saved logged-in flag, so a relaunch can resume the last session.
			if (YYUserData.s_curUserName.equals("")) {
				List<YYUserData> list = YYUtil.getInstance().getUserDataList(getActivity());
				if (list.size() > 0) {
					YYUserData first = list.get(0);
					YYUserData.s_curUserName = first.userName;
					YYUserData.s_curPassword = first.GetSrcPassword();
					
					YYUserData.s_isLogin = first.isLogin;
				}
			}
			txt_login_account.setText(YYUserData.s_curUserName);
			txt_login_password.setText(YYUserData.s_curPassword);
			// Only a true flag starts the countdown. Cancelling it in onClickWaitDialog clears the
			// flag again.
			if (YYUserData.s_isLogin) {
				onAutoLogin();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return loginView;
	}

	@Override
	public void onDestroy() {
		// Stops the countdown first so a pending tick cannot call onLogin on a destroyed fragment.
		cancelAutoLoginTimer();
		clearBindingDialog();
		
		s_loginFragment = null;
		m_BindingDialog = null;

		super.onDestroy();
	}

	/**
	 * 自动登录，3秒后发起登录，可点击取消
	 */
	protected Timer m_autoLoginTimer = null;
	/**
	 * Ticks of the auto-login countdown so far; it reaches 3 on the tick that triggers the login.
	 */
	protected int m_autoLoginTimerTimes = 0;

	public void onAutoLogin() {
		// Cancels any earlier countdown so two timers never run together.
		cancelAutoLoginTimer();

		createWaitDialog("3秒后自动登录", "取消");

		m_autoLoginTimerTimes = 0;
		m_autoLoginTimer = new Timer();
		// The first tick comes after 700 ms and then one every 700 ms. Ticks 1 and 2 change the
		// label to "2" and "1" seconds, and tick 3, about 2.1 s after the start, closes the dialog
		// and calls onLogin.
		m_autoLoginTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				// TimerTask runs on a background thread, so the counter update, the dialog text
				// and onLogin are handed to the main thread.
				YYUtil.runMainThread(new Runnable() {

					public void run() {
						++m_autoLoginTimerTimes;
						if (m_autoLoginTimerTimes >= 3) {
							cancelAutoLoginTimer();
							clearWaitDialog();

							onLogin();
						}
						else {
							if (m_waitDescText != null) {
								m_waitDescText.setText(3 - m_autoLoginTimerTimes + "秒后自动登录");
							}
						}
					}
				});
			}
		}, 700, 700);
	}

	/**
	 * Safe to call repeatedly: after the timer is cancelled the field is nulled, and a later call
	 * finds nothing to cancel.
	 */
	public void cancelAutoLoginTimer() {
		if (m_autoLoginTimer != null) {
			m_autoLoginTimer.cancel();
			m_autoLoginTimer = null;
		}
	}

	/**
	 * Dismisses and drops the binding dialog if one is showing; onDestroy calls it so the dialog
	 * does not outlive the fragment.
	 */
	public void clearBindingDialog() {
		if (m_BindingDialog != null) {
			m_BindingDialog.dismiss();
			m_BindingDialog = null;
		}
	}

	/**
	 * 点击登陆等待界面的取消按钮
	 */
	@Override
	public boolean onClickWaitDialog(View v) {
		// Returns true only when a countdown was running, cancelling it and clearing the stored
		// logged-in flag so the next launch does not count down again. Otherwise it returns false
		// and the click is left to other handling.
		if (m_autoLoginTimer != null) {
			cancelAutoLoginTimer();

			YYUserData.s_isLogin = false;
			return true;
		}

		return false;
	}

	/**
	 * 设置帐号和密码
	 */
	public void setUserName(String name) {

		// Keeps the static current name and the visible field in step. The field must already be
		// inflated, as it is after the type 0 tab is shown.
		YYUserData.s_curUserName = name;
		txt_login_account.setText(name);
	}

	public void setPassword(String password) {

		YYUserData.s_curPassword = password;
		txt_login_password.setText(password);
	}

	/**
	 * 根据type切换显示的页面
	 */
	public void update() {

		// The container holds one panel at a time. Cached panels are detached here before the
		// panel for the current type is re-added.
		login_menu_content.removeAllViews();

		if (type == 0) {

			// Inflation and listener binding happen once per cached view. Later visits reuse the
			// same view, so typed text survives a tab switch.
			if (login_content == null) {

				login_content = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
						.inflate(ResId.getResId("layout", "xygame_fragment_login_view"), null);

				regClickListener(login_content, ResId.getResId("id", "button_auto_register"));
				regClickListener(login_content, ResId.getResId("id", "button_enter_game"));
				regClickListener(login_content, ResId.getResId("id", "layout_login_arrow"));
				regClickListener(login_content, ResId.getResId("id", "layout_login_password"));
				regClickListener(login_content, ResId.getResId("id", "button_forgetPassword"));
				
				layout_login_password = login_content.findViewById(ResId.getResId("id", "layout_login_password"));
				
				button_auto_register = login_content.findViewById(ResId.getResId("id", "button_auto_register"));
				ImageView_login_password_state = login_content.findViewById(ResId.getResId("id", "login_password_state"));

				txt_login_account = login_content
						.findViewById(ResId.getResId("id", "txt_login_account"));
				txt_login_password = login_content
						.findViewById(ResId.getResId("id", "txt_login_password"));
			}

			// Only this branch binds txt_login_account and txt_login_password, which onLogin and
			// the callbacks read later.
			login_menu_content.addView(login_content);
		}
		else if (type == 1) {

			// Reached only when type is 1. onClick never sets that value; it sends registration to
			// XY_PhoneRegister instead.
			if (register_content == null) {
				register_content = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
						.inflate(ResId.getResId("layout", "xygame_fragment_register_view"), null);
				regClickListener(register_content, ResId.getResId("id", "button_register_account"));
				button_auto_register_password = register_content.findViewById(ResId.getResId("id", "button_auto_register_password"));
				regClickListener(register_content, ResId.getResId("id", "button_auto_register_password"));
				regClickListener(register_content, ResId.getResId("id", "button_iphone_register"));
				txt_register_account = register_content.findViewById(ResId.getResId("id", "txt_register_account"));
				txt_register_password = register_content.findViewById(ResId.getResId("id", "txt_register_password"));
			}

			login_menu_content.addView(register_content);
		}
		else if (type == 2) {

			if (changePassword_content == null) {

				changePassword_content = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
						.inflate(ResId.getResId("layout", "xygame_fragment_change_password_view"), null);

				regClickListener(changePassword_content, ResId.getResId("id", "button_change_password"));

				txt_changePassword_account = changePassword_content
						.findViewById(ResId.getResId("id", "txt_changePassword_account"));
				txt_changePassword_formerPassword = changePassword_content
						.findViewById(ResId.getResId("id", "txt_changePassword_formerPassword"));
				txt_changePassword_newPassword = changePassword_content
						.findViewById(ResId.getResId("id", "txt_changePassword_newPassword"));

			}

			login_menu_content.addView(changePassword_content);
		}
		else if (type == 3) {

			if (service_content == null) {

				service_content = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
						.inflate(ResId.getResId("layout", "xygame_fragment_service_view"), null);

				regClickListener(service_content, ResId.getResId("id", "button_serviceQQ_copy"));
				regClickListener(service_content, ResId.getResId("id", "button_service_mailbox_copy"));
				regClickListener(service_content, ResId.getResId("id", "button_service_phone_copy"));
				
				text_serviceQQ = service_content.findViewById(ResId.getResId("id", "text_serviceQQ"));
				text_service_phone = service_content.findViewById(ResId.getResId("id", "text_service_phone"));
				text_service_mailbox = service_content.findViewById(ResId.getResId("id", "text_service_mailbox"));
				
				// A non-null second entry in s_serviceQQ shows an extra row with a join button,
				// and that button passes the third entry to joinQQGroup. The first entry always
				// fills text_serviceQQ.
				if(YYUserData.s_serviceQQ[1] != null){
					text_serviceQQQ = service_content.findViewById(ResId.getResId("id", "text_serviceQQQ"));
					LayoutQQQ = service_content.findViewById(ResId.getResId("id", "LayoutQQQ"));
					LayoutQQQ.setVisibility(View.VISIBLE);
					text_serviceQQQ.setText(YYUserData.s_serviceQQ[1]);
					regClickListener(service_content, ResId.getResId("id", "button_serviceQQQ_join"));
				}
				text_serviceQQ.setText(YYUserData.s_serviceQQ[0]);
			}
			
			login_menu_content.addView(service_content);
		}
	}

	/**
	 * 点击
	 */
	public void onClick(View view) {
		try {
			// Each branch compares the clicked view's id with ids looked up by name through ResId.
			// Any exception, including a failed activity start, is caught and only printed.
			int resId_id = view.getId();

			if (resId_id == ResId.getResId("id", "button_login")) {
				type = 0; // 0:帐号登录 1:快速注册 2:修改密码
				update();
			}
			else if (resId_id == ResId.getResId("id", "button_register")) {
				// The register tab does not stay selected: the login radio button is re-checked
				// and this one unchecked, because registration opens another fragment rather than
				// a panel here.
				button_login.setChecked(true);
				
				RadioButton rb = (RadioButton) view;
				rb.setChecked(false);
				
				// Registration is refused once ZalviTroManager.count reaches 3. The same check
				// guards every registration button below, and regCallback raises the count and
				// writes it to a file after each success.
				if(ZalviTroManager.count >= 3){
					Toast.makeText(getActivity(), "每台设备最多只能注册三个帐号", Toast.LENGTH_LONG).show();
					return;
				}
				
                // Dropping the cached panels makes update() inflate and rebind new views the next
                // time this fragment shows a tab.
                login_content = null;
                register_content = null;
                changePassword_content = null;
                service_content = null;
				replaceFragment(ZalviTroManager.rl.getId(), new XY_PhoneRegister());
			}else if (resId_id == ResId.getResId("id", "button_changePassword")) {
				type = 2; // 0:帐号登录 1:快速注册 2:修改密码
				update();
			}
			else if (resId_id == ResId.getResId("id", "button_service")) {
				type = 3; // 0:帐号登录 1:快速注册 2:修改密码 3.客服中心
				update();
			}
			else if (resId_id == ResId.getResId("id", "button_enter_game")) {
				onLogin();
			}
			else if(resId_id == ResId.getResId("id", "button_forgetPassword")){
                login_content = null;
                register_content = null;
                changePassword_content = null;
                service_content = null;
				replaceFragment(ZalviTroManager.rl.getId(),new XY_FindPasswordView());
			}
			else if (resId_id == ResId.getResId("id", "layout_login_password")) {
				// Each tap flips between plain and masked text and swaps the eye icon to match.
				// screenshot() taps this view twice to show the password briefly and then restore
				// it.
				m_isPasswordShow = !m_isPasswordShow;
				if (m_isPasswordShow) {
					ImageView_login_password_state.setBackground(getActivity().getResources().getDrawable(ResId.getResId("drawable", "xygame_password_show")));
					txt_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				else {
					ImageView_login_password_state.setBackground(getActivity().getResources().getDrawable(ResId.getResId("drawable", "xygame_password_hide")));
					txt_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				txt_login_password.postInvalidate();
			}
			else if (resId_id == ResId.getResId("id", "layout_login_arrow")) {
				onClickArrow();
			}
			else if (resId_id == ResId.getResId("id", "button_register_account")) {
				if(ZalviTroManager.count >= 3){
					Toast.makeText(getActivity(), "每台设备最多只能注册三个帐号", Toast.LENGTH_LONG).show();
					return;
				}
				is_auto_register = false;
				onFastRegister();
			}
			else if (resId_id == ResId.getResId("id", "button_auto_register_password")) {
				if(ZalviTroManager.count >= 3){
					Toast.makeText(getActivity(), "每台设备最多只能注册三个帐号", Toast.LENGTH_LONG).show();
					return;
				}
				// The button is disabled until regCallback sees a reply, so a second tap cannot
				// start a parallel registration. A reset counter gives the new run its full ten
				// attempts.
				button_auto_register_password.setClickable(false);
				is_auto_register = true;
				m_autoRegisterTimes = 0;
				onFastRegister();
			}
			else if (resId_id == ResId.getResId("id", "button_auto_register")) {
				if(ZalviTroManager.count >= 3){
					Toast.makeText(getActivity(), "每台设备最多只能注册三个帐号", Toast.LENGTH_LONG).show();
					return;
				}
				button_auto_register.setClickable(false);
				is_auto_register = true;
				m_autoRegisterTimes = 0;
				onFastRegister();
			}
			else if (resId_id == ResId.getResId("id", "button_iphone_register")) {
				if(ZalviTroManager.count >= 3){
					Toast.makeText(getActivity(), "每台设备最多只能注册三个帐号", Toast.LENGTH_LONG).show();
					return;
				}
				replaceFragment(ZalviTroManager.rl.getId(),new XY_PhoneRegister());
			}
			else if (resId_id == ResId.getResId("id", "button_change_password")) {
				onChangePassword();
			}
			else if (resId_id == ResId.getResId("id", "button_serviceQQ_copy")) {
            	((ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE)).setText(text_serviceQQ.getText());				
				// Copies the displayed text, not the s_serviceQQ entry, so any formatting shown in
				// the view goes to the clipboard as well.
				Toast.makeText(getActivity(), "已复制QQ号", Toast.LENGTH_LONG).show();
				
			}else if (resId_id == ResId.getResId("id", "button_serviceQQQ_join")) {
				joinQQGroup(YYUserData.s_serviceQQ[2]);
			}
			else if (resId_id == ResId.getResId("id", "button_service_mailbox_copy")) {
            	((ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE)).setText(text_service_mailbox.getText());
				Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_LONG).show();
				
			}
			else if (resId_id == ResId.getResId("id", "button_service_phone_copy")) {
				// This button places a call with ACTION_CALL instead of copying. Without the
				// CALL_PHONE permission startActivity throws a SecurityException, which the outer
				// catch prints.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+text_service_phone.getText()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /****************
     *
     * 发起添加群流程，呼起手Q客户端申请加群
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended to an already URL-encoded query, so it must contain only characters
        // that need no further encoding.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        // If no installed app handles the scheme, startActivity throws ActivityNotFoundException,
        // which becomes a short toast and a false result.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
        	Toast.makeText(getActivity(), "未安装手Q或安装的版本不支持！", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    
	/**
	 * 登录
	 */
	public void onLogin() {

		// Reads the visible fields, not the static current user, so whatever was typed or picked
		// from the drop-down is what gets sent.
		String name = txt_login_account.getText().toString();
		String password = txt_login_password.getText().toString();

		// checkNameAndPassword rejects the pair before any request or wait dialog is created.
		if (!YYUtil.checkNameAndPassword(getActivity(), name, password)) {
			return;
		}

		String url = YYUtil.getFCMLoginUrl(getActivity(), name, password);

		if (ZalviTroManager.isDebug()) {
			YYUtil.getInstance().logs("login:" + url);
		}

		// The wait dialog stays up until it is closed elsewhere. The reply comes back through
		// httpCallback with request type 1.
		createWaitDialog("登录中...", null);
		httpRequest(1, url);
	}
	
	public void onFastRegister(){

		// relative_main stays unclickable until regCallback restores it at the start of handling
		// the reply.
		relative_main.setClickable(false);
		
		if (is_auto_register) { // 自动注册
			// The random name grows as retries pile up: attempts 1 to 5 use 7 digits, and later
			// ones use (n-4)/2+7 digits. Attempt 6 gives 8 digits, 8 gives 9 and 10 gives 10, so
			// the chance of another name clash drops.
			++m_autoRegisterTimes;
			m_autoRegPassword = YYUtil.randNumberStr(6);
			if (m_autoRegisterTimes > 5){
				m_autoRegUser = "y" + YYUtil.randNumberStr((m_autoRegisterTimes - 4) / 2 + 7);
			}
			else{
				m_autoRegUser = "y" + YYUtil.randNumberStr(7);
			}
		}
		else { // 手动注册
			// In manual mode the credentials come from the register panel, which must have been
			// inflated through the type 1 branch of update().
			m_autoRegUser = txt_register_account.getText().toString();
			m_autoRegPassword = txt_register_password.getText().toString();
		}
		
		// 检查用户名和密码
		if (!YYUtil.checkNameAndPassword(getActivity(), m_autoRegUser, m_autoRegPassword)) {
			return;
		}
		// 检查密码
		if (!YYUtil.checkPassword(getActivity(), m_autoRegPassword)) {
			return;
		}

		// Both checks must pass before the request is built. A generated six-digit password goes
		// through the same checkPassword rule as a typed one.
		String url = YYUtil.getRegisterUrl(getActivity(), m_autoRegUser, m_autoRegPassword,"");
		if (ZalviTroManager.isDebug()) {
			YYUtil.getInstance().logs("auto register:" + url);
		}

		createWaitDialog("自动注册中...", null);
		httpRequest(2, url);
	}

	/**
	 * 修改密码
	 */
	public void onChangePassword() {

		String name = txt_changePassword_account.getText().toString();
		String formerPassword = txt_changePassword_formerPassword.getText().toString();
		String newPassword = txt_changePassword_newPassword.getText().toString();

		// Comparing old and new passwords comes first, so an unchanged password is refused without
		// running the other validators.
		if (formerPassword.equals(newPassword)) {
			Toast.makeText(getActivity(), "新密码不能和旧密码相同！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!YYUtil.checkNameAndPassword(getActivity(), name, formerPassword)) {
			return;
		}
		// 检查密码
		if (!YYUtil.checkPassword(getActivity(), newPassword)) {
			return;
		}

		String url = YYUtil.getModifyUrl(getActivity(), name, formerPassword, newPassword, "");
		if (ZalviTroManager.isDebug()) {
			YYUtil.getInstance().logs("modify password:" + url);
		}

		// The request is sent before the wait dialog is created; the reply arrives through
		// httpCallback with type 4.
		httpRequest(4, url);

		createWaitDialog("修改密码中...", null);
	}

	/**
	 * 点击倒三角
	 */
	public void onClickArrow() {

		// Does nothing when no accounts are stored, so the arrow has no effect on a fresh install.
		List<YYUserData> list = YYUtil.getInstance().getUserDataList(getActivity());

		int size = list.size();
		if (size <= 0) {
			return;
		}

		// Each row map carries an id and the user name, but the adapter binds only the name key.
		// onItemClick later finds the account by that displayed name.
		List<Map<String, Object>> list_users = new ArrayList<Map<String, Object>>();
		for (YYUserData data : list) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("id", data.id);
			item.put("xygame_login_list_user_name", data.userName);

			list_users.add(item);
		}

		YYLoginUserAdapter adapter = new YYLoginUserAdapter(
				getActivity(),
				list_users, // 需要绑定的数据
				ResId.getResId("layout", "xygame_login_user_item"), // 每一行的布局
				new String[] { "xygame_login_list_user_name" }, // 数据源的键对应到用户名文本
				new int[] { ResId.getResId("id", "xygame_login_list_user_name") });

		ListView listView = new ListView(getActivity());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(Color.WHITE);

		// The popup is anchored below this activity view and takes its current width, which is 0
		// if the view has not been laid out yet.
		View parent = getActivity().findViewById(ResId.getResId("id", "xygame_login_layout_user"));
		int width = parent.getWidth();
		// Row height is 32 dp converted to pixels. At density 2.0 each row is 64 px, and with 5
		// stored accounts the popup is capped at 3 rows, or 192 px; the rest scroll.
		int rowHeight = 32; // 每一行的高度
		float scale = getActivity().getResources().getDisplayMetrics().density;
		int height = (int) (rowHeight * scale);

		m_popWindow = new PopupWindow(getActivity());
		m_popWindow.setContentView(listView);
		m_popWindow.setWidth(width);
		m_popWindow.setHeight(height * (size > 3 ? 3 : size));
		// Focusable plus outside-touchable lets a tap outside the list dismiss the popup; a row
		// tap dismisses it in onItemClick.
		m_popWindow.setFocusable(true);
		m_popWindow.setTouchable(true);
		m_popWindow.setOutsideTouchable(true);

		m_popWindow.showAsDropDown(parent, 0, 0);
	}

	/**
	 * 重置帐号和密码
	 */
	public void resetUser() {
		// Falls back to empty fields when no account is stored, so stale credentials do not stay
		// on screen.
		List<YYUserData> list = YYUtil.getInstance().getUserDataList(getActivity());
		if (list.size() > 0) {
			YYUserData first = list.get(0);

			setUserName(first.userName);
			setPassword(first.GetSrcPassword());

		}
		else {
			setUserName("");
			setPassword("");
		}
	}

	/**
	 * ListView的监听事件 override:AdapterView.OnItemClickListener
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A null popup means the list is already gone, so late clicks are ignored.
		if (m_popWindow != null) {
			// The name shown in the row is the lookup key. If no stored record matches it, the
			// fields are left as they were.
			TextView txt = view.findViewById(ResId.getResId("id", "xygame_login_list_user_name"));
			if (txt != null) {
				String userName = txt.getText().toString();
				YYUserData userData = YYUtil.getInstance().getUserData(getActivity(), userName);
				if (userData != null) {
					setUserName(userData.userName);
					setPassword(userData.GetSrcPassword());
					
				}
			}

			// Focus is dropped before dismissing, and the field is nulled so the next arrow tap
			// builds a new popup.
			m_popWindow.setFocusable(false);
			m_popWindow.dismiss();
			m_popWindow = null;

		}

	}

	/**
	 * 网络请求回调 1:登录 2:注册 4:修改密码
	 */
	public void httpCallback(int requestType, int resultCode, String resultStr) {

		// In debug builds every reply is logged with a readable label; unknown codes are logged as
		// their number.
		if (ZalviTroManager.isDebug()) {
			String debugType = "" + requestType;
			if (requestType == 1) {
				debugType = "login";
			}
			else if (requestType == 2) {
				debugType = "auto register";
			}
			else if (requestType == 4) {
				debugType = "change password";
			}

			String text = String.format("requestType:%s, resultCode:%d, resultStr:%s", debugType, resultCode, resultStr);
			YYUtil.getInstance().logs(text);
		}

		// Codes other than 1, 2 and 4 are only logged and otherwise ignored.
		if (requestType == 1) {
			loginCallback(resultCode, resultStr);
		}
		else if (requestType == 2) {
			regCallback(resultCode, resultStr);
		}else if (requestType == 4) {
			changePasswordCallback(resultCode, resultStr);
		}
	}

	/**
	 * 登陆回调
	 */
	public void loginCallback(int resultCode, String resultStr) {
		// A non-zero resultCode is a transport-level failure, and resultStr is shown as it is.
		// Only code 0 is parsed as a server reply.
		if (resultCode != 0) {
			Toast.makeText(getActivity(), "登录失败 " + resultStr, Toast.LENGTH_SHORT).show();
			return;
		}
		// The reply is decoded with the shared Gson instance. ret 0 means success, -1 an unknown
		// account and -2 a wrong password, and any other value shows the server's msg.
		loginBean fcmLoginBean = ZalviTroManager.gson.fromJson(resultStr, loginBean.class);
		int ret = fcmLoginBean.getRet();
		if (ret == 0) {
			if (fcmLoginBean.getData() == null) {
				YYUtil.getInstance().logs("login callback data empty!");
				return;
			}

			// A reply without a user id or session id is logged and dropped. Nothing is saved and
			// no callback is sent.
			if (fcmLoginBean.getData().getUserId() == null || fcmLoginBean.getData().getSessionId() == null ||
					("" + fcmLoginBean.getData().getIsBindphone()) == null) {
				YYUtil.getInstance().logs("login callback data arg empty!");
				return;
			}

			// 缓存用户数据
			YYUserData.s_FCMData = fcmLoginBean.getData();
			
			// Name and password are read from the fields when the reply arrives, so they are what
			// is saved and reported for this session.
			String name = txt_login_account.getText().toString();
			String password = txt_login_password.getText().toString();
			
			YYUserData.s_curUserId = fcmLoginBean.getData().getUserId();
			YYUserData.s_curUserName = name;
			YYUserData.s_curPassword = password;
			
			
			YYUserData.s_isBindPhone = false;
			YYUserData.s_isCertification = false;
			// isBindphone 1 means a bound phone. The certification flag is the reverse of
			// loginAuth, so loginAuth 1 leaves s_isCertification false and any other value sets it
			// true.
			YYUserData.s_isBindPhone = fcmLoginBean.getData().getIsBindphone() == 1 ? true : false; // 0没绑定1绑定
			YYUserData.s_isCertification = fcmLoginBean.getData().getLoginAuth()== 1 ? false : true;
			 
			// A non-empty fcmTips string is shown to the player as a toast before login continues.
			if(!fcmLoginBean.getData().getFcmTips().equals("")){//未成年公告
				Toast.makeText(getActivity(), fcmLoginBean.getData().getFcmTips(), Toast.LENGTH_SHORT).show();
			}
			
			

			// isFcm=1 当前用户是防沉迷用户
			if (fcmLoginBean.getData().getIsFcm() == 1) {
				// isForbidLogin=0 允许登录游戏 isForbidLogin=1 禁止登录游戏 （禁止登录游戏优先级最高）
				if (fcmLoginBean.getData().getIsForbidLogin() == 1 &&
						!YYUserData.checkIsAuth(fcmLoginBean.getData().getIdAuthStatus())) {
					// 防沉迷用户 提示绑定
					replaceFragment(ZalviTroManager.rl.getId(), ZalviTroManager.xy_BindingTipView);

				
                    // When the account is restricted and its idAuthStatus fails checkIsAuth, this
                    // return skips saving, the float view and the success callback, so the game
                    // does not receive a session.
                    return;
				}
				// age防沉迷用户年龄，当isFcm=1时有效未成年
				// 计算登录当天的22点限制时间
				if (fcmLoginBean.getData().getAge() < 18) {
					// The server's loginTime is in seconds, so it is multiplied by 1000 to get
					// epoch milliseconds, and the converted value is written back into the bean.
					long loginTimeLong =fcmLoginBean.getData().getLoginTime()*1000L;
					fcmLoginBean.getData().setLoginTime(loginTimeLong);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String dateString = format.format(loginTimeLong);
					// The login day is formatted as yyyy-MM-dd and YYUserData.limit22 is appended.
					// That suffix must supply the time part of the yyyy-MM-dd HH:mm:ss pattern
					// parsed next.
					dateString += YYUserData.limit22;
					try {
						// The parsed instant becomes s_22ClockLimit. If parsing fails the
						// exception is printed and the limit keeps its earlier value.
						Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
						// 22点限制
						YYUserData.s_22ClockLimit = date.getTime();
						YYUtil.getInstance().logs("时间为：" + date.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			// This point is reached only on a successful login that was not stopped by the
			// restriction check above.
			YYUserData.s_isGame = true;
			YYUtil.s_activityType = ZalviTroManager.ACTIVITY_TYPE_LOGIN;
			Toast.makeText(getActivity(), "登录成功 ", Toast.LENGTH_SHORT).show();

			// 保存登陆信息
			YYUtil.getInstance().saveUserData(getActivity(), name, password, true);

			// 进入公告界面
			replaceFragment(ZalviTroManager.rl.getId(), new XY_AfficheView());

			// The float view is shown on the activity ZalviTroManager holds, not on this
			// fragment's host.
			ZalviTroManager.showFloat(ZalviTroManager.m_activity);
			
			// 登陆成功回调
			ZalviTroLoginCallback.Data data = new ZalviTroLoginCallback.Data();
			data.userId = YYUserData.s_curUserId;
			data.sessionId = fcmLoginBean.getData().getSessionId();
			// s_isRegister is consumed here and reset, so only the first login after a
			// registration reports isRegister as true.
			data.isRegister = YYUserData.s_isRegister;
			YYUserData.s_isRegister = false;
			YYUtil.getInstance().logs("data.s_isRegister的值: "+data.isRegister);

			// The cached panels are dropped, so if this fragment is shown again its tabs are
			// inflated fresh and nothing from this session is reused.
			login_content = null;
	        register_content = null;
	        changePassword_content = null;
	        service_content = null;
	        collection.setLogin("zalvitro",name);
			// The game is notified last, after the user data is saved and the fragment is
			// replaced.
			ZalviTroManager.loginCallback(0, "succeed", data);
		}
		else if (-1 == ret) {
			Toast.makeText(getActivity(), "帐号不存在", Toast.LENGTH_SHORT).show();
		}
		else if (-2 == ret) {
			Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(getActivity(), "登录失败:" + fcmLoginBean.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 注册回调
	 */
	public void regCallback(int resultCode, String resultStr) {

		// Restores the click state that onFastRegister disabled, before any branch of the reply is
		// handled.
		relative_main.setClickable(true);
		
		// On a transport failure, button_auto_register_password is null-checked because it exists
		// only after the register panel was inflated.
		if (resultCode != 0) {
			Toast.makeText(getActivity(), "注册失败 " + resultStr, Toast.LENGTH_SHORT).show();
			if (button_auto_register_password != null) // 只在手动注册页存在
				button_auto_register_password.setClickable(true);
			button_auto_register.setClickable(true);
			return;
		}

		try {
			JSONObject json = new JSONObject(resultStr);
			// ret 0 means the account was created, 1 that the name is taken, and anything else a
			// failure with a msg field. A malformed reply only re-enables the buttons.
			int ret = json.getInt("ret");
			if (ret == 0) {
				// The device registration count goes up before anything else, and it is written to
				// a file further down so the three-account limit survives restarts.
				ZalviTroManager.count ++ ;//注册成功之"count"加一
				
				// The new account is saved and copied into the login fields, because the delayed
				// onLogin reads its credentials from those fields.
				YYUtil.getInstance().saveUserData(getActivity(), m_autoRegUser, m_autoRegPassword);
				
				setUserName(m_autoRegUser);
				setPassword(m_autoRegPassword);
				
				if(!is_auto_register){
					txt_register_account.setText(m_autoRegUser);
					txt_register_password.setText(m_autoRegPassword);
				}
				
				// Marks the next login as following a registration; loginCallback reports the flag
				// once and then clears it.
				YYUserData.s_isRegister = true;
				collection.setRegister("zalvitro",m_autoRegUser);
				//截图并延时1秒登陆
				screenshot();
				// The Handler binds to the calling thread's Looper, so this callback must run on a
				// thread that has one. onLogin then runs there one second after screenshot() has
				// captured the screen.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()  
		        {  
		            @Override  
		            public void run()  
		            {  
		            	onLogin();
		            }  
		        }, 1000);
                //将注册成功的次数写入本地
		        ZalviTroManager.fileUtils.write2SDFromInput(ZalviTroManager.fileName, ZalviTroManager.count+"");
			}
			else if (1 == ret) {
				// A taken name in auto mode starts another attempt with a new random name. The
				// retry returns before the final line, so is_auto_register stays true while the
				// run continues. The counter is checked after each reply, so at most ten requests
				// are sent before "注册失败" is shown.
				if(m_autoRegisterTimes < 10)
				{
					if(is_auto_register){
						onFastRegister();
						return;
					}
					Toast.makeText(getActivity(), "帐号已存在", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
				
				if (button_auto_register_password != null)
					button_auto_register_password.setClickable(true);
				// Both registration buttons are re-enabled for every final outcome so the user can
				// try again.
				button_auto_register.setClickable(true);
				
			}
			else {
				Toast.makeText(getActivity(), "注册失败:" + json.getString("msg"), Toast.LENGTH_SHORT).show();
				if (button_auto_register_password != null)
					button_auto_register_password.setClickable(true);
				button_auto_register.setClickable(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (button_auto_register_password != null)
				button_auto_register_password.setClickable(true);
			button_auto_register.setClickable(true);
		}

		// Reached on every path except an auto-mode retry, so each new run must set the mode
		// again, as the button handlers do.
		is_auto_register = false;
	}

	/**
	 * 修改密码回调
	 */
	public void changePasswordCallback(int resultCode, String resultStr) {

		// Only a transport-level success goes on to JSON parsing. ret 0 means changed, -1 an
		// unknown account and -2 a wrong old password.
		if (resultCode != 0) {
			Toast.makeText(getActivity(), "修改密码失败 " + resultStr, Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			JSONObject json = new JSONObject(resultStr);
			int ret = json.getInt("ret");
			if (ret == 0) {
				// The name and new password are read from the change-password panel when the reply
				// arrives and become the current in-memory user.
				String name = txt_changePassword_account.getText().toString();
				String password = txt_changePassword_newPassword.getText().toString();
				
				YYUserData.s_curUserName = name;
				YYUserData.s_curPassword = password;
				
				// 保存登陆信息
				YYUtil.getInstance().saveUserData(getActivity(), name, password);
				
				Toast.makeText(getActivity(), "修改密码成功！", Toast.LENGTH_SHORT).show();
				
			}
			else if (-1 == ret) {
				// Unlike loginCallback, this path does not set the logged-in flag when saving, so
				// a password change alone does not enable auto-login.
				Toast.makeText(getActivity(), "帐号不存在", Toast.LENGTH_SHORT).show();
			}
			else if (-2 == ret) {
				Toast.makeText(getActivity(), "原密码错误", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(getActivity(), "修改密码失败:" + json.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /** 自动截屏并保存至本地 */
    private void screenshot(){
    	// Toggles the password view so the saved image shows the password in the opposite state;
    	// the matching tap at the end restores it.
    	layout_login_password.performClick();//切换密码显示状态
    	
        // The whole window's decor view is captured through its drawing cache, so the image
        // includes everything on screen, not just this fragment.
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bmp = decorView.getDrawingCache();
       
        // A null bitmap skips saving, but the password toggle below still runs and restores the
        // field.
        if (bmp != null) {
            try {
                // 本应用专属的外部存储路径
                String sdCardPath = getActivity().getExternalFilesDir(null).getAbsolutePath();
                // 图片文件路径
                String filePath = sdCardPath + File.separator + "xuanyousdk";
               
                // Files go into a subfolder of the app's external files directory. If that
                // directory is null, the NullPointerException lands in the outer catch and is
                // silently ignored.
                File file = new File(filePath);
                 if(!file.exists()){
                    file.mkdirs();
                }
                // The file name is a 14-digit timestamp down to the second, so two captures within
                // the same second write to the same file.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                String time = format.format(date);
                String screenshots_file = file +"/"+ time + ".png";
                
                File imageFile = new File(screenshots_file);
                try {
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    // The PNG is compressed at quality 100 (PNG ignores the quality value). The
                    // stream is flushed and closed whether or not compress succeeds, and only a
                    // successful compress shows the saved path.
                    boolean flag = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    
                    if(flag){
                        Toast.makeText(getActivity(), "截屏文件已保存至"+screenshots_file,Toast.LENGTH_SHORT).show();

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }                
            } catch (Exception e) {
            }           
        }         
        // Second tap on the same view, putting the password field back in the display state it had
        // before the capture.
        layout_login_password.performClick();//恢复密码显示状态
    }


}
