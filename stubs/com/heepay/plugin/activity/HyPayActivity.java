// Stand-in for the Heepay payment screen (billing is not rebuilt). It answers at once with result
// 4128 and respCode "-1" (unpaid); only a test's own call to answerPaid may make it answer "01".
package com.heepay.plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HyPayActivity extends Activity {

    public static final int RESULT_PAY = 4128;
    private static boolean s_answerPaid = false;

    public static void answerPaid(boolean paid) {
        s_answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("respCode", s_answerPaid ? "01" : "-1");
        result.putExtra("respMessage", s_answerPaid ? "" : "(未支付)");
        setResult(RESULT_PAY, result);
        finish();
    }
}
