/*
 * Base of the forum's picture screens: each is in MainApp's activity manager while it lives (so a
 * finished pick can close them all), and the back key goes to onBackKeyDown.
 */
package com.renletra.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.renletra.core.MainApp;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApp.getInstance(this).getActMgr().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApp.getInstance(this).getActMgr().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackKeyDown();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back key; a screen closes itself here through onBackActivity.
     */
    protected boolean onBackKeyDown() {
        return true;
    }

    protected void onBackActivity() {
        finish();
    }
}
