package com.zalvitro.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.sdk.Util.ResId;

/**
 * 公告: shown after a successful login; its button closes it into the game.
 */
public class XY_AfficheView extends YYBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResId.getResId("layout", "xygame_affiche_view"), container, false);
		regClickListener(view, ResId.getResId("id", "button_affiche_close"));
		return view;
	}

	@Override
	public void onClick(View view) {
		onCloseFragment();
	}
}
