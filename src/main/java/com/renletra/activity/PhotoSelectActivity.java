/*
 * Pictures of the album tapped on the album screen (from PhotoSelectListMgr), in a grid. A tap
 * ticks or unticks a picture into the selecting list, up to "max_num" pictures; preview shows the
 * ticked ones (PhotoPreviewActivity type 1); done merges them into the selected list and ends the
 * pick: for the game ("from" true) the chosen paths go to MainApp's bitmap callback and the album
 * screens close, else the forum's web screen takes them back.
 */
package com.renletra.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallarix.lib.base.BaseApplication;
import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.AntiShakeHelper;
import com.renletra.obj.ImageItem;
import com.renletra.widget.bar.PageHeadBar;

import java.util.List;

/**
 * Grid screen of one album's pictures. It keeps no selection of its own: all ticks live in the
 * PhotoSelectListMgr held by MainApp, which the album and preview screens also use.
 * PhotoSelectForResultActivity reuses it and overrides only onConfirm and onBackKeyDown.
 */
public class PhotoSelectActivity extends BaseActivity {
    protected PhotoSelectListMgr m_selectPhotoMgr;
    /**
     * Limit on the size of the whole selecting list, not on the pictures of this album; it is 9
     * when the intent has no "max_num" extra.
     */
    protected int m_maxNum;
    protected boolean m_isFromMain;
    private List<ImageItem> m_images;
    private BaseAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_photo_select);
        m_selectPhotoMgr = MainApp.getInstance(this).getPhotoSelectListMgr();
        m_maxNum = getIntent().getIntExtra(PhotoAlbumActivity.MAX_NUM, 9);
        m_isFromMain = getIntent().getBooleanExtra(PhotoAlbumActivity.FROM, false);
        // The list object the manager holds, not a copy, so selected flags set here are seen by
        // anyone else holding that list.
        m_images = m_selectPhotoMgr.getCurrentImageList();
        // Runs before the grid is filled, because getView loads each picture through
        // BaseApplication's imageLoader.
        BaseApplication.getInstance().onCreate(getApplication());

        PageHeadBar header = findViewById(R.id.page_head_bar);
        header.setTitle(m_selectPhotoMgr.getCurrentAlbumName());
        header.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's back button takes the same path as the back key, so the result
                // subclass also answers RESULT_CANCELED from here.
                onBackKeyDown();
            }
        });

        GridView grid = findViewById(R.id.gv_photo_select);
        m_adapter = new PhotoGridAdapter();
        grid.setAdapter(m_adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index m_images directly, as the adapter's getItem does.
                toggle(m_images.get(position));
            }
        });

        findViewById(R.id.btn_photo_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens only when something is ticked, starting at position 0 of the
                // selecting list.
                if (m_selectPhotoMgr.getSelectingSize() > 0) {
                    ActivitySwitcher.switchToPhotoPreviewActivity(PhotoSelectActivity.this, 0,
                            PhotoPreviewActivity.TYPE_SELECTING_PREVIEW, m_isFromMain);
                }
            }
        });
        findViewById(R.id.btn_photo_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within one second of the last counted one is dropped, so the
                // selection is not merged twice and the screens are not closed twice.
                if (AntiShakeHelper.isValidClick(v)) {
                    onConfirm();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ticks follow the selecting list, which the preview may have changed
        for (ImageItem item : m_images) {
            // The key comes from getKey, as in toggle, so a picture with a path matches on its
            // path and one without matches on its content URI.
            item.setSelected(m_selectPhotoMgr.getSelectingList().containsKey(PhotoSelectListMgr.getKey(item)));
        }
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Unticks a ticked picture at any time. Ticks an unticked one only while the selecting list is
     * below the limit. For example, with m_maxNum 9 and 9 ticked, a tap on an unticked picture
     * shows the limit toast and returns without a redraw.
     */
    private void toggle(ImageItem item) {
        if (item.isSelected()) {
            m_selectPhotoMgr.removeSelectingItemByImageCheckBox(item);
            item.setSelected(false);
        } else if (m_selectPhotoMgr.getSelectingSize() >= m_maxNum) {
            Toast.makeText(this, getString(R.string.web_sdk_select_limit, m_maxNum), Toast.LENGTH_SHORT).show();
            return;
        } else {
            m_selectPhotoMgr.addSelectingItemByImageCheckBox(item);
            item.setSelected(true);
        }
        m_adapter.notifyDataSetChanged();
    }

    protected void onConfirm() {
        // The merge runs first, so the selected path list read below already holds this session's
        // ticks.
        m_selectPhotoMgr.confirmSelect();
        if (m_isFromMain) {
            if (MainApp.getWebBitmapCallBack() != null) {
                // The keys passed here are file paths, or content URIs for pictures without a
                // path. They come in a new ArrayList, so clearing the lists next leaves the
                // callback's copy intact.
                MainApp.getWebBitmapCallBack().callBack(m_selectPhotoMgr.getSelectedPathList());
            }
            m_selectPhotoMgr.clearAllSelectedMapAndList();
            // Finishes every screen registered with the activity manager, this one included.
            MainApp.getInstance(this).getActMgr().cleanActivity();
        } else {
            ActivitySwitcher.switchBackToWithInputWebActivity(this);
            MainApp.getInstance(this).getActMgr().cleanActivity();
        }
    }

    @Override
    protected boolean onBackKeyDown() {
        // Finishes this screen; the base method then returns true, so the key event is consumed.
        onBackActivity();
        return super.onBackKeyDown();
    }

    private class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_images.size();
        }

        @Override
        public Object getItem(int position) {
            return m_images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound in full, picture and tick mark both, so it never shows the
            // previous position's state.
            if (convertView == null) {
                convertView = View.inflate(PhotoSelectActivity.this, R.layout.sdk_photo_select_item, null);
            }
            ImageItem item = m_images.get(position);
            ImageView image = convertView.findViewById(R.id.iv_photo_select_image);
            String url = item.getImageUri() != null ? item.getImageUri().toString() : "file://" + item.getImagePath();
            BaseApplication.getInstance().imageLoader.displayImage(url, image);
            ((ImageView) convertView.findViewById(R.id.iv_photo_select_check)).setImageResource(
                    item.isSelected() ? R.drawable.sdk_photo_selected : R.drawable.sdk_photo_unselect);
            return convertView;
        }
    }
}
