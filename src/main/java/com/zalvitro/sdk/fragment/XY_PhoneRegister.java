/*
 * One form for phone, SMS code and password, shared by registration and the password-reset
 * subclass, which swaps in getTitle, submit and onSubmitted. onClick handles back first, then
 * checks the phone pattern. It then either starts a 60-second countdown and asks for a code
 * (request type 1), or checks the code and password and calls submit (request type 2).
 * httpCallback only toasts for type 1. For type 2 it runs onSubmitted, stores the typed phone and
 * password as the current account in YYUserData and returns the container to the login screen.
 */
package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;
import com.zalvitro.sdk.plugin.collection;

/**
 * 手机注册: phone number, SMS code and password; on success the login screen comes back with the
 * new account filled in. XY_FindPasswordView uses the same screen.
 */
public class XY_PhoneRegister extends YYBaseFragment {

	protected EditText txt_phone = null;
	protected EditText txt_phone_code = null;
	protected EditText txt_phone_password = null;
	protected TextView button_get_code = null;
	/**
	 * Kept so onDestroy can cancel a running countdown, which would otherwise keep writing to the
	 * button after the screen is gone.
	 */
	private CountDownTimer count_timer = null; // 倒计时

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResId.getResId("layout", "xygame_fragment_phone_view"), container, false);
		((TextView) view.findViewById(ResId.getResId("id", "text_phone_title"))).setText(getTitle());
		txt_phone = view.findViewById(ResId.getResId("id", "txt_phone"));
		txt_phone_code = view.findViewById(ResId.getResId("id", "txt_phone_code"));
		txt_phone_password = view.findViewById(ResId.getResId("id", "txt_phone_password"));
		button_get_code = view.findViewById(ResId.getResId("id", "button_get_code"));
		regClickListener(view, ResId.getResId("id", "button_get_code"));
		regClickListener(view, ResId.getResId("id", "button_phone_submit"));
		regClickListener(view, ResId.getResId("id", "button_phone_back"));
		return view;
	}

	@Override
	public void onDestroy() {
		if (count_timer != null) {
			count_timer.cancel();
		}
		super.onDestroy();
	}

	protected String getTitle() {
		return "手机注册";
	}

	@Override
	public void onClick(View view) {
		int resId_id = view.getId();
		String phone = txt_phone.getText().toString();

		// Back is handled before validation, so the user can leave with an empty or malformed
		// phone number.
		if (resId_id == ResId.getResId("id", "button_phone_back")) {
			replaceFragment(ZalviTroManager.rl.getId(), ZalviTroManager.loginView);
			return;
		}
		// Requires 11 digits starting with 1; a 10-digit number or one starting with 2 is refused.
		// This check guards both the code button and submit.
		if (!phone.matches("1\\d{10}")) {
			Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (resId_id == ResId.getResId("id", "button_get_code")) {
			button_get_code.setEnabled(false);
			// The button stays disabled until onFinish after 60000 ms, whether or not the code
			// request succeeds. Each tick shows the whole seconds left, e.g. 42000 ms / 1000 gives
			// 42秒.
			count_timer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					button_get_code.setText(millisUntilFinished / 1000 + "秒");
				}

				@Override
				public void onFinish() {
					button_get_code.setEnabled(true);
					button_get_code.setText("获取验证码");
				}
			}.start();
			httpRequest(1, YYUtil.getCodeUrl(getActivity(), phone));
		}
		else if (resId_id == ResId.getResId("id", "button_phone_submit")) {
			String code = txt_phone_code.getText().toString();
			String password = txt_phone_password.getText().toString();
			if (code.equals("")) {
				Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (YYUtil.checkPassword(getActivity(), password)) {
				submit(phone, password, code);
			}
		}
	}

	protected void submit(String phone, String password, String code) {
		// ZalviTroManager.count is the device's registration total, so at 3 or more no request is
		// made. The reset subclass overrides submit and so skips this limit.
		if (ZalviTroManager.count >= 3) {
			Toast.makeText(getActivity(), "每台设备最多只能注册三个帐号", Toast.LENGTH_LONG).show();
			return;
		}
		createWaitDialog("注册中...", null);
		httpRequest(2, YYUtil.getRegisterUrl(getActivity(), phone, password, code));
	}

	/**
	 * 网络请求回调 1:获取验证码 2:提交
	 */
	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr) {
		// The empty failText means only the raw error or the server's msg is toasted.
		if (getAnswer(resultCode, resultStr, "") == null) {
			return;
		}
		if (requestType == 1) {
			Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
			return;
		}
		// Phone and password are read again from the fields when the answer arrives, so any edits
		// made while the request ran are what get saved.
		String phone = txt_phone.getText().toString();
		String password = txt_phone_password.getText().toString();
		onSubmitted(phone, password);
		YYUserData.s_curUserName = phone;
		YYUserData.s_curPassword = password;
		replaceFragment(ZalviTroManager.rl.getId(), ZalviTroManager.loginView);
	}

	protected void onSubmitted(String phone, String password) {
		// The new total is also written through fileUtils to ZalviTroManager.fileName. For
		// example, 0 becomes 1 and "1" is written.
		ZalviTroManager.count++; //注册成功之"count"加一
		YYUtil.getInstance().saveUserData(getActivity(), phone, password);
		ZalviTroManager.fileUtils.write2SDFromInput(ZalviTroManager.fileName, ZalviTroManager.count + "");
		YYUserData.s_isRegister = true;
		collection.setRegister("zalvitro", phone);
		Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
	}
}
