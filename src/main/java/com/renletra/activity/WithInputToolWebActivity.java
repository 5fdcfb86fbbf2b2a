/*
 * Full-screen forum screen that ActivitySwitcher opens: a ForumView on the "key_url" page, with
 * the "key_enter" pattern and, with "key_head", the title bar. When the forum closes the close
 * callback registered in MainApp is told and the screen ends. The in-app album brings the picked
 * pictures back through onNewIntent ("key_photo"), which shows them in the reply footer. Activity
 * results, permission results and the back key go to the ForumView.
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renletra.core.MainApp;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.view.ForumView;

public class WithInputToolWebActivity extends Activity {
    private ForumView mForumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout root = new RelativeLayout(this);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        Intent intent = getIntent();
        mForumView = new ForumView(intent.getStringExtra(ForumView.KEY_URL));
        mForumView.setPattern(intent.getIntExtra(ForumView.KEY_ENTER_PATTERN, ActivitySwitcher.ENTER_PATTERN_INNER));
        mForumView.setUseNewStyleTopBar(intent.getBooleanExtra(ForumView.KEY_HEAD_BAR, false));
        final OnWebViewCloseCallBack closeCallBack = MainApp.getWebCloseCallBack();
        mForumView.setOnWebViewCloseCallback(new OnWebViewCloseCallBack() {
            @Override
            public void callBack() {
                if (closeCallBack != null) {
                    closeCallBack.callBack();
                }
                finish();
            }
        });
        mForumView.onShow(this, root);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(ForumView.KEY_PHOTO, false)) {
            mForumView.onActResultWebView(ForumView.FILE_CHOOSE_INNER_CODE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mForumView.onActResultWebView(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mForumView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mForumView.onBackKeyDown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
