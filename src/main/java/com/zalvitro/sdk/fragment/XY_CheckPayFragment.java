package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;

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
		if (getAnswer(resultCode, resultStr, "") != null) {
			replaceFragment(ZalviTroManager.rl.getId(), ZalviTroManager.payView);
		}
		else {
			onCloseFragment();
		}
	}
}
