/*
 * The selection screen of the result flow (PhotoAlbumForResultActivity): done merges the ticked
 * pictures into the selected list and answers RESULT_OK; back answers RESULT_CANCELED.
 */
package com.renletra.activity;

public class PhotoSelectForResultActivity extends PhotoSelectActivity {

    @Override
    protected void onConfirm() {
        m_selectPhotoMgr.confirmSelect();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected boolean onBackKeyDown() {
        setResult(RESULT_CANCELED);
        return super.onBackKeyDown();
    }
}
