/*
 * Passes the CODE_VISIT_URL string extra to Utils.hrefTurnActivity and then finishes at once. This
 * happens for its starting intent and for any later intent delivered to a reused instance.
 */
package com.obterix.move;

import android.content.Intent;
import android.os.Bundle;

import com.obterix.move.util.Log;
import com.obterix.move.util.Utils;

public class PushDispatchActivity extends BaseActivity {

    public static final String CODE_VISIT_URL = "code_visit_url";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("push:onCreate PushDispatchActivity");
        super.onCreate(savedInstanceState);
        doPushClick(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        doPushClick(intent);
    }

    private void doPushClick(Intent intent){
        if(intent != null)
            Utils.hrefTurnActivity(this,intent.getStringExtra(CODE_VISIT_URL));
        // finish runs even when the intent is null.
        finish();
    }
}
