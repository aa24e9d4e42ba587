package com.zalvitro.sdk.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitro.sdk.Util.YYUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Base of every SDK screen: click registration, the wait dialog, fragment switching and HTTP
 * requests answered on the main thread.
 */
public class YYBaseFragment extends Fragment implements View.OnClickListener {

	protected Dialog m_waitDialog = null;
	protected TextView m_waitDescText = null;

	/**
	 * The view's clicks go to onClick(View)
	 */
	public void regClickListener(View root, int id) {
		View view = root.findViewById(id);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * 点击等待界面的取消按钮
	 */
	public boolean onClickWaitDialog(View view) {
		return false;
	}

	public void createWaitDialog(String text, String cancelText) {
		clearWaitDialog();

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(48, 32, 48, 32);
		m_waitDescText = new TextView(getActivity());
		m_waitDescText.setText(text);
		layout.addView(m_waitDescText);
		if (cancelText != null) {
			Button cancel = new Button(getActivity());
			cancel.setText(cancelText);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickWaitDialog(v);
					clearWaitDialog();
				}
			});
			layout.addView(cancel);
		}

		m_waitDialog = new Dialog(getActivity());
		m_waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_waitDialog.setCancelable(false);
		m_waitDialog.setContentView(layout);
		m_waitDialog.show();
	}

	public void clearWaitDialog() {
		if (m_waitDialog != null) {
			m_waitDialog.dismiss();
			m_waitDialog = null;
		}
		m_waitDescText = null;
	}

	public void replaceFragment(int containerId, Fragment fragment) {
		getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}

	public void onCloseFragment() {
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	/**
	 * GET on a background thread; then, on the main thread, the wait dialog is cleared and
	 * httpCallback gets 0 and the body, or 1 and the error.
	 */
	public void httpRequest(final int type, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int resultCode = 0;
				String resultStr;
				try {
					resultStr = YYUtil.httpGet(url);
				} catch (IOException e) {
					resultCode = 1;
					resultStr = e.toString();
				}
				final int code = resultCode;
				final String str = resultStr;
				YYUtil.runMainThread(new Runnable() {
					@Override
					public void run() {
						clearWaitDialog();
						httpCallback(type, code, str);
					}
				});
			}
		}).start();
	}

	public void httpCallback(int requestType, int resultCode, String resultStr) {
	}

	/**
	 * The answer when the request got through with ret 0; else failText and the error or the
	 * server's msg are toasted, and null is returned.
	 */
	protected JSONObject getAnswer(int resultCode, String resultStr, String failText) {
		try {
			if (resultCode == 0) {
				JSONObject json = new JSONObject(resultStr);
				if (json.getInt("ret") == 0) {
					return json;
				}
				resultStr = json.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(getActivity(), failText + resultStr, Toast.LENGTH_SHORT).show();
		return null;
	}
}
