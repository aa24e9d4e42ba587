/*
 * Shows the SDK splash on white, then opens MainActivity and finishes itself with no transition,
 * leaving no splash on the back stack.
 */
package com.sdk.access.cy1;

import android.content.Intent;
import android.graphics.Color;

import com.pellalix.MainActivity;
import com.zalvitro.sdk.ZalviTroSplashActivity;

public class SplashActivity extends ZalviTroSplashActivity {
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public void onSplashStop() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
}
