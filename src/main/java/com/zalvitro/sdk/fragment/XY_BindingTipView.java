/*
 * Shows a tip with two registered buttons. The verify button hands the shared container to the
 * binding screen, and any other click removes this tip.
 */
package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.sdk.Util.ResId;
import com.zalvitro.sdk.ZalviTroManager;

/**
 * 实名认证提示: "verify" opens the binding screen, "close" closes the tip.
 */
public class XY_BindingTipView extends YYBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResId.getResId("layout", "xygame_binding_tip"), container, false);
		regClickListener(view, ResId.getResId("id", "button_binding_verify"));
		regClickListener(view, ResId.getResId("id", "button_binding_close"));
		return view;
	}

	@Override
	public void onClick(View view) {
		// Only two views get this listener, so anything but the verify button is the close button.
		if (view.getId() == ResId.getResId("id", "button_binding_verify")) {
			replaceFragment(ZalviTroManager.rl.getId(), ZalviTroManager.xy_BindingViewFragment);
		}
		else {
			onCloseFragment();
		}
	}
}
