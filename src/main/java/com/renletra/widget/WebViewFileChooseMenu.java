/*
 * Menu the page's file input opens: pick a picture (type 1) or take a photo (type 2). Closing the
 * menu without a choice reports type 0, so the page's file callback is answered.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renletra.R;

public class WebViewFileChooseMenu extends CCPopupWindow {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PICK = 1;
    public static final int TYPE_CAMERA = 2;

    public interface OnFileChooserListener {
        void chooseFileType(int type);
    }

    private final OnFileChooserListener mListener;
    private String mAcceptType;
    /**
     * Whether this showing of the menu has already reported a type; it makes each showing report
     * only once.
     */
    private boolean mChosen;

    /**
     * The layout must hold tv_choose_pick, tv_choose_camera and tv_choose_cancel. Cancel reports
     * nothing itself; the dismiss listener set in showMenu reports TYPE_NONE.
     */
    public WebViewFileChooseMenu(Context context, OnFileChooserListener listener, int viewLayoutId) {
        super(context, viewLayoutId);
        mListener = listener;
        bindChoice(R.id.tv_choose_pick, TYPE_PICK);
        bindChoice(R.id.tv_choose_camera, TYPE_CAMERA);
        m_view.findViewById(R.id.tv_choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindChoice(int viewId, final int type) {
        m_view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss so that the dismiss listener given in showMenu, if it runs
                // during dismiss, sees a choice. It then does not report TYPE_NONE ahead of the
                // real type.
                mChosen = true;
                dismiss();
                mListener.chooseFileType(type);
            }
        });
    }

    public void showMenu(String acceptType, View parent) {
        // Kept for the listener to read back through getAcceptType. mChosen is reset so a reused
        // menu reports again.
        mAcceptType = acceptType;
        mChosen = false;
        show(parent, ViewGroup.LayoutParams.WRAP_CONTENT, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!mChosen) {
                    // Marked so the same showing can't report TYPE_NONE twice.
                    mChosen = true;
                    mListener.chooseFileType(TYPE_NONE);
                }
            }
        });
    }

    public String getAcceptType() {
        return mAcceptType;
    }
}
