/*
 * Reply footer of the forum page: an input line with emoticon, photo and send buttons, and below
 * it one function panel at a time: the photo strip of the picked pictures (PhotoListPage) or the
 * emoticons of EmoPool. Send hands the text to OnClickSend; the page shows and hides the footer
 * through ForumView's bridge objects.
 */
package com.renletra.widget.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.bean.EmoBean;
import com.renletra.pool.EmoPool;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.PhotoChannelMenu;

import java.util.List;

/**
 * Keeps one mode in mMode and turns it into panel visibility through setCurrentMode. Every path
 * that changes the mode (the buttons, input focus, dismiss, showPhotoPrepare, hideFunctionView)
 * writes mMode first and then calls setCurrentMode.
 */
public class InputFootBar {
    /**
     * MODE_NONE hides the whole function frame. The other two modes show it with exactly one of
     * its two children visible.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_PHOTO = 1;
    private static final int MODE_EMO = 2;

    public interface OnClickSend {
        void onClick(String str);
    }

    private final Activity mAct;
    private final CCResizeLayout mResizeLayout;
    private final View mFootView;
    private final EditText mInput;
    private final View mPhotoButton;
    private final ViewGroup mFunctionView;
    private final GridView mEmoGrid;
    private final PhotoListPage mPhotoListPage;
    private int mMode = MODE_NONE;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException here. The
     * photo page view is added into the same frame that holds the emoticon grid, which lets
     * setCurrentMode switch between them by visibility alone.
     */
    public InputFootBar(Context context, View mainView, CCResizeLayout resizeLayout, final OnClickSend onClickSend,
                        PhotoChannelMenu.PhotoPath photoPath) {
        mAct = (Activity) context;
        mResizeLayout = resizeLayout;
        mFootView = mainView.findViewById(R.id.input_foot_bar);
        mInput = mFootView.findViewById(R.id.et_foot_input);
        mPhotoButton = mFootView.findViewById(R.id.btn_foot_photo);
        mFunctionView = mFootView.findViewById(R.id.fl_foot_function);
        mEmoGrid = mFootView.findViewById(R.id.gv_foot_emo);

        mPhotoListPage = new PhotoListPage(context, photoPath);
        mFunctionView.addView(mPhotoListPage.getView());

        // The adapter and the click listener share this one list, so a clicked position always
        // maps to the emoticon shown at that cell.
        final List<EmoBean> emos = EmoPool.getInstance(context).getMapEmo().getList();
        mEmoGrid.setAdapter(new EmoAdapter(emos));
        mEmoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getSelectionStart is -1 when the field has no cursor, and clamping it to 0 puts
                // the text at the start. Selected text is not replaced; the emoticon's mDes goes
                // in front of it.
                mInput.getText().insert(Math.max(0, mInput.getSelectionStart()), emos.get(position).mDes);
            }
        });

        mFootView.findViewById(R.id.btn_foot_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed on, even when it is empty, and the field is left as it
                // is. initChatToolGridPage clears it once the reply has gone out.
                onClickSend.onClick(mInput.getText().toString());
            }
        });
        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(MODE_PHOTO);
            }
        });
        mFootView.findViewById(R.id.btn_foot_emo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(MODE_EMO);
            }
        });
        // typing takes the place of the function panel
        mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus is ignored. hideInputMethod clears focus on every button press, and
                // reacting to that would reset the mode the press is about to set.
                if (hasFocus) {
                    mMode = MODE_NONE;
                    setCurrentMode();
                }
            }
        });
    }

    private void switchMode(int mode) {
        // This runs before mMode is written, so any focus change it causes lands first and cannot
        // overwrite the new mode.
        hideInputMethod();
        // Pressing the active button closes its panel, while pressing the other one switches
        // straight over. For example, from EMO a photo press gives PHOTO, and a second photo press
        // gives NONE.
        mMode = mMode == mode ? MODE_NONE : mode;
        setCurrentMode();
    }

    /**
     * Shows the function panel of the current mode, or none.
     */
    public void setCurrentMode() {
        mFunctionView.setVisibility(mMode == MODE_NONE ? View.GONE : View.VISIBLE);
        mPhotoListPage.getView().setVisibility(mMode == MODE_PHOTO ? View.VISIBLE : View.GONE);
        mEmoGrid.setVisibility(mMode == MODE_EMO ? View.VISIBLE : View.GONE);
        if (mMode == MODE_PHOTO) {
            // The strip is refreshed on every switch to photo mode, so pictures picked while it
            // was hidden appear.
            mPhotoListPage.notifyDataSetChanged();
        }
    }

    public void show(Animation animation, boolean disableImg, boolean disableAt, boolean isShowKeyboard) {
        // The photo button is set on every call, even when the footer is already visible. The
        // animation plays only when the footer was hidden.
        mPhotoButton.setVisibility(disableImg ? View.GONE : View.VISIBLE);
        if (mFootView.getVisibility() != View.VISIBLE) {
            mFootView.setVisibility(View.VISIBLE);
            if (animation != null) {
                mFootView.startAnimation(animation);
            }
        }
        if (isShowKeyboard) {
            // Taking focus fires the focus listener, so asking for the keyboard also closes any
            // open function panel.
            mInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void dismiss(Animation animation) {
        hideInputMethod();
        // The mode is reset before the footer hides, so the next show starts with no panel open.
        mMode = MODE_NONE;
        setCurrentMode();
        if (mFootView.getVisibility() == View.VISIBLE) {
            mFootView.setVisibility(View.GONE);
            if (animation != null) {
                mFootView.startAnimation(animation);
            }
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the same window can supply the token; the resize layout is used here.
        imm.hideSoftInputFromWindow(mResizeLayout.getWindowToken(), 0);
        mInput.clearFocus();
    }

    public void hideFunctionView() {
        mMode = MODE_NONE;
        setCurrentMode();
    }

    public boolean isShowingFunctionView() {
        // This reads the frame's visibility, which setCurrentMode keeps in step with mMode.
        return mFunctionView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the footer with the photo strip of the picked pictures.
     */
    public void showPhotoPrepare() {
        // The footer is shown without animation, and the photo button and keyboard are left
        // untouched.
        mFootView.setVisibility(View.VISIBLE);
        mMode = MODE_PHOTO;
        setCurrentMode();
    }

    /**
     * Empties the footer after a reply was sent.
     */
    public void initChatToolGridPage() {
        // Only the text and the panel are reset; focus and the keyboard stay as they are.
        mInput.setText("");
        hideFunctionView();
    }

    public void notifyDataSetChangedPhotoPrepare() {
        mPhotoListPage.notifyDataSetChanged();
    }

    private class EmoAdapter extends BaseAdapter {
        private final List<EmoBean> mEmos;

        EmoAdapter(List<EmoBean> emos) {
            mEmos = emos;
        }

        @Override
        public int getCount() {
            return mEmos.size();
        }

        @Override
        public Object getItem(int position) {
            return mEmos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the emoticon's mEmoId, not its position.
            return mEmos.get(position).mEmoId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused cell keeps its old drawable, so every property is set again below.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mAct);
            EmoBean emo = mEmos.get(position);
            view.setGravity(Gravity.CENTER);
            view.setText(emo.mDes);
            // The drawable starts as null so that a reused cell loses the previous emoticon's
            // image when this one has none.
            BitmapDrawable frame = null;
            if (!emo.mListAllFrames.isEmpty()) {
                byte[] data = emo.mListAllFrames.get(0).data;
                // Only the first frame is decoded, once for each bind on the calling thread. When
                // decodeByteArray returns null, the cell shows the text alone.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                frame = bitmap == null ? null : new BitmapDrawable(mAct.getResources(), bitmap);
            }
            view.setCompoundDrawablesWithIntrinsicBounds(null, frame, null, null);
            return view;
        }
    }
}
