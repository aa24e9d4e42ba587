package com.zalvitro.sdk.fragment;

import android.widget.Toast;

import com.zalvitro.sdk.Util.YYUtil;

/**
 * 忘记密码: phone number, SMS code and a new password; on success the saved account gets the new
 * password and the login screen comes back filled in.
 */
public class XY_FindPasswordView extends XY_PhoneRegister {

	@Override
	protected String getTitle() {
		return "找回密码";
	}

	@Override
	protected void submit(String phone, String password, String code) {
		createWaitDialog("修改密码中...", null);
		httpRequest(2, YYUtil.getModifyUrl(getActivity(), phone, "", password, code));
	}

	@Override
	protected void onSubmitted(String phone, String password) {
		YYUtil.getInstance().saveUserData(getActivity(), phone, password);
		Toast.makeText(getActivity(), "密码重置成功！", Toast.LENGTH_SHORT).show();
	}
}
