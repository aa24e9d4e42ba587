package com.zalvitro.sdk.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The saved-account list under the login screen's account row.
 */
public class YYLoginUserAdapter extends SimpleAdapter {

	public YYLoginUserAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
