/*
 * Collects a real name and an id number, then sends both through httpRequest with type 1 while a
 * wait dialog shows. The answer comes back to httpCallback on the main thread. A good reply's data
 * fields are copied into YYUserData.s_FCMData. The screen then either removes itself or hands the
 * container to the login screen, depending on YYUtil.s_activityType.
 */
package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;

import org.json.JSONObject;

/**
 * 实名认证: real name and id number go to the server's auth; on success the user is back where
 * they came from (the game when paying, else the login screen).
 */
public class XY_BindingViewFragment extends YYBaseFragment {

	protected EditText txt_real_name = null;
	protected EditText txt_id_card = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResId.getResId("layout", "xygame_binding_view"), container, false);
		txt_real_name = view.findViewById(ResId.getResId("id", "txt_real_name"));
		txt_id_card = view.findViewById(ResId.getResId("id", "txt_id_card"));
		regClickListener(view, ResId.getResId("id", "button_binding_submit"));
		return view;
	}

	@Override
	public void onClick(View view) {
		String realName = txt_real_name.getText().toString().trim();
		String idCard = txt_id_card.getText().toString().trim();
		// Trimming first means a field holding only spaces counts as empty, so no request is sent
		// and no wait dialog opens.
		if (realName.equals("") || idCard.equals("")) {
			Toast.makeText(getActivity(), "请输入真实姓名和身份证号码", Toast.LENGTH_SHORT).show();
			return;
		}
		createWaitDialog("认证中...", null);
		httpRequest(1, YYUtil.getAuthUrl(getActivity(), realName, idCard));
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr) {
		JSONObject json = getAnswer(resultCode, resultStr, "认证失败:");
		if (json == null) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		// getAnswer has already toasted and returned null on any failure, so these setters run
		// only for a reply with ret 0. A key that is absent yields optInt's 0.
		YYUserData.s_FCMData.setIdAuthStatus(data.optInt("idAuthStatus"));
		YYUserData.s_FCMData.setIsFcm(data.optInt("isFcm"));
		YYUserData.s_FCMData.setAge(data.optInt("age"));
		Toast.makeText(getActivity(), "实名认证成功", Toast.LENGTH_SHORT).show();

		// Any s_activityType other than ACTIVITY_TYPE_AUTH sends the user on to the login screen.
		if (YYUtil.s_activityType == ZalviTroManager.ACTIVITY_TYPE_AUTH) {
			onCloseFragment();
		}
		else {
			replaceFragment(ZalviTroManager.rl.getId(), ZalviTroManager.loginView);
		}
	}
}
