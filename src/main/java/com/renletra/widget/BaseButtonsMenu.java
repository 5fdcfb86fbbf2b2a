/*
 * Bottom menu of word buttons with a cancel button below them. initMenu puts one button per key;
 * a tap closes the menu and hands the key to onButtonClick.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.misc.CCScreenInfo;

public abstract class BaseButtonsMenu extends CCPopupWindow {

    protected BaseButtonsMenu(Context context, int viewLayoutId) {
        super(context, viewLayoutId);
        // The layout must hold tv_menu_cancel and ll_menu_buttons. Cancel only closes the menu and
        // never calls onButtonClick.
        m_view.findViewById(R.id.tv_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * keys and btnTextIds run in parallel: button i shows btnTextIds[i] and reports keys[i], so
     * btnTextIds needs at least as many entries as keys. Old buttons are removed first, so calling
     * this again replaces the whole set.
     */
    protected void initMenu(int[] keys, int[] btnTextIds) {
        LinearLayout container = m_view.findViewById(R.id.ll_menu_buttons);
        container.removeAllViews();
        for (int i = 0; i < keys.length; i++) {
            final int key = keys[i];
            TextView button = new TextView(m_act);
            button.setText(btnTextIds[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(m_act.getResources().getColor(R.color.sdk_text_dark));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed before the subclass acts on the key.
                    dismiss();
                    onButtonClick(key);
                }
            });
            // Each button is the full width and 52 dp tall, for example 156 px at density 3 (52 ×
            // 3 + 0.5, truncated).
            container.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    CCScreenInfo.dipToPixel(52, m_act)));
        }
    }

    public void displayMenu(View parent) {
        show(parent, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected abstract void onButtonClick(int key);
}
