/*
 * Displays the goods name and the price with two decimals. For example, an s_payMoney of 6.0 shows
 * as 6.00元. The pay button asks for an order with httpRequest type 1. A good reply's orderId and
 * token go as extras to HyPayActivity, which is started from ZalviTroManager.m_activity. This
 * fragment removes itself straight away, so the payment result arrives at that activity, not here.
 */
package com.zalvitro.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heepay.plugin.activity.HyPayActivity;
import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;

import org.json.JSONObject;

/**
 * 支付: shows the goods and money; "pay" places the order and starts the payment screen, whose
 * answer reaches ZalviTroManager.onActivityResult. The screen leaves when done.
 */
public class XY_PayViewFragment extends YYBaseFragment {

	/**
	 * Request code passed to startActivityForResult, by which the payment result can be told apart
	 * when it returns to ZalviTroManager.m_activity.
	 */
	public static final int REQUEST_PAY = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResId.getResId("layout", "xygame_pay_view"), container, false);
		((TextView) view.findViewById(ResId.getResId("id", "txt_pay_goods"))).setText(YYUtil.s_goodsName);
		((TextView) view.findViewById(ResId.getResId("id", "txt_pay_money"))).setText(String.format("%.2f元", YYUtil.s_payMoney));
		regClickListener(view, ResId.getResId("id", "button_pay"));
		regClickListener(view, ResId.getResId("id", "button_pay_close"));
		return view;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == ResId.getResId("id", "button_pay")) {
			createWaitDialog("下单中...", null);
			httpRequest(1, YYUtil.getOrderUrl(getActivity()));
		}
		else {
			onCloseFragment();
		}
	}

	@Override
	public void httpCallback(int requestType, int resultCode, String resultStr) {
		JSONObject json = getAnswer(resultCode, resultStr, "下单失败:");
		if (json == null) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		Intent intent = new Intent(ZalviTroManager.m_activity, HyPayActivity.class);
		intent.putExtra("orderId", data.optString("orderId"));
		intent.putExtra("token", data.optString("token"));
		ZalviTroManager.m_activity.startActivityForResult(intent, REQUEST_PAY);
		// Because the screen closes right after starting the payment activity, backing out of that
		// activity does not bring this screen back.
		onCloseFragment();
	}
}
