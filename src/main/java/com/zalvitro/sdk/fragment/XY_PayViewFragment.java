package com.zalvitro.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.heepay.plugin.activity.HyPayActivity;
import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.ZalviTroManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付: shows the goods and money; "pay" places the order and starts the payment screen, whose
 * answer reaches ZalviTroManager.onActivityResult. The screen leaves when done.
 */
public class XY_PayViewFragment extends YYBaseFragment {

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
		if (resultCode != 0) {
			Toast.makeText(getActivity(), "下单失败 " + resultStr, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(resultStr);
			if (json.getInt("ret") != 0) {
				Toast.makeText(getActivity(), "下单失败:" + json.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = json.getJSONObject("data");
			Intent intent = new Intent(ZalviTroManager.m_activity, HyPayActivity.class);
			intent.putExtra("orderId", data.getString("orderId"));
			intent.putExtra("token", data.getString("token"));
			ZalviTroManager.m_activity.startActivityForResult(intent, REQUEST_PAY);
			onCloseFragment();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
