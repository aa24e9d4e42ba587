// Stand-in for the Heepay payment screen (billing is not rebuilt). It always answers at once with
// result 4128 and respCode "-1" (unpaid).
package com.heepay.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HyPayActivity extends Activity {

    public static final int RESULT_PAY = 4128;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("respCode", "-1");
        result.putExtra("respMessage", "(未支付)");
        setResult(RESULT_PAY, result);
        finish();
    }
}
