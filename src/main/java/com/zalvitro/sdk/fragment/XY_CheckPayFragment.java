package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷支付检查: asks the server whether this user may pay YYUtil.s_payMoney; allowed opens the
 * pay screen, refused shows the server's message.
 */
public class XY_CheckPayFragment extends YYBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createWaitDialog("支付检查中...", null);
		httpRequest(1, YYUtil.getPayCheckUrl(getActivity()));
		return null;
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr) {
		String msg = resultStr;
		try {
			if (resultCode == 0) {
				JSONObject json = new JSONObject(resultStr);
				if (json.getInt("ret") == 0) {
					replaceFragment(ZalviTroManager.rl.getId(), ZalviTroManager.ysPayView);
					return;
				}
				msg = json.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		onCloseFragment();
	}
}
