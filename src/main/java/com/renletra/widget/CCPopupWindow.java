/*
 * Base bottom-sheet style popup that inflates a layout once and builds a new PopupWindow around it
 * on every show. Each show variant sizes the window, calls beforeShow to create and style it, asks
 * the overridable coverWindowWithGrayCover hook to dim the screen, and registers a dismiss
 * listener that removes the cover again. dismiss and the view's key and click listeners all close
 * the window and clear m_window, which isShowing and changeHeight check.
 */
package com.renletra.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renletra.R;
import com.renletra.misc.CCScreenInfo;

public class CCPopupWindow {
	protected Context m_act = null;
	protected View m_view = null;
	/**
	 * Null until the first show, and null again after dismiss.
	 */
	protected PopupWindow m_window = null;
	//每一个按键所占用的高度，单位为竖直方向dp，下同
	private static final int ITEM_HEIGHT_DP = 60;
	public CCPopupWindow(Context act, int viewLayoutId) {
		m_act = act;
		m_view = View.inflate(act, viewLayoutId, null);
		// Menu or Home key-down closes the popup. Returning false lets the key event continue to
		// other handlers.
		m_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU ||
						keyCode == KeyEvent.KEYCODE_HOME) &&
						event.getAction() == KeyEvent.ACTION_DOWN) {
					dismiss();
				}
				return false;
			}
		});

		// A tap anywhere on the root view that no child consumes closes the popup.
		m_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Replaces any earlier PopupWindow instance. A style id of 0 keeps the default animation.
	 */
	protected void beforeShow(int _width, int _height, int _styleId) {
		m_window = new PopupWindow(m_view, _width, _height, true);
		
		//加上这2句话，可以让点击popupwindow以外的地方popupwindow消失
		m_window.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
		m_window.setOutsideTouchable(true);

		if (_styleId != 0) {
			m_window.setAnimationStyle(_styleId);
		}
		m_window.update();
	}
	
	public void show(View _parent, int _height, PopupWindow.OnDismissListener _lser, int gravity) {
		int screenWidth = CCScreenInfo.getScreenWidth();
		int screenHeight = CCScreenInfo.getScreenHeight();
		Configuration cfg = m_act.getResources().getConfiguration();
		int menuWidth = 0;
		// Landscape uses the longer screen side and portrait the shorter, so the width matches the
		// current orientation. For example, 1080x1920 in portrait gives 1080.
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			menuWidth = screenHeight > screenWidth ? screenHeight : screenWidth;
		} else {
			menuWidth = screenHeight > screenWidth ? screenWidth : screenHeight;
		}
		// _height is in dp and is converted here. WRAP_CONTENT is a negative sentinel and is
		// passed through unchanged.
		if (_height != ViewGroup.LayoutParams.WRAP_CONTENT) {
			_height = CCScreenInfo.dipToPixel(_height, m_act);
		}
		beforeShow(menuWidth, _height, R.style.menu_pop);
		coverWindowWithGrayCover(true);
		//当PopupWindow消失时，恢复背景
		PopupWindow.OnDismissListener o = new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				coverWindowWithGrayCover(false);
				if (_lser != null) {
					_lser.onDismiss();
				}
			}
		};
		m_window.setOnDismissListener(o);
		m_window.showAtLocation(_parent, gravity, 0, 0);
		// Focus is set after showAtLocation, so the popup receives the key events handled in the
		// constructor.
		m_window.setFocusable(true);
	}

	public void show(View _parent, int _height, int gravity) {
		show(_parent, _height, null, gravity);
	}

	public void show(View _parent, int _height) {
		show(_parent, _height, null, Gravity.BOTTOM | Gravity.LEFT);
	}
	public void show(View _parent, int _height, PopupWindow.OnDismissListener _lser) {
		show(_parent, _height, _lser, Gravity.BOTTOM);
	}

	public void showInPositionByView(View parent, int height) {
		int screenWidth = CCScreenInfo.getScreenWidth();
		beforeShow(screenWidth, CCScreenInfo.dipToPixel(height, m_act), R.style.expend_menu_pop);
		//当PopupWindow消失时，恢复背景
		PopupWindow.OnDismissListener o = new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				coverWindowWithGrayCover(false);
			}
		};
		m_window.setOnDismissListener(o);
		m_window.showAsDropDown(parent);
		m_window.setFocusable(true);
	}

    public void show(View _parent) {
		int screenWidth = CCScreenInfo.getScreenWidth();
		beforeShow(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.menu_pop);
		coverWindowWithGrayCover(true);
		//当PopupWindow消失时，恢复背景
		PopupWindow.OnDismissListener o = new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				coverWindowWithGrayCover(false);
			}
		};
		m_window.setOnDismissListener(o);
		m_window.showAtLocation(_parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		m_window.setFocusable(true);
	}
	
	public void dismiss() {
		if (m_window != null) {
			// Clearing m_window after dismissing makes repeated calls do nothing and makes
			// isShowing return false.
			m_view.invalidate();
			coverWindowWithGrayCover(false);
			m_window.dismiss();
			m_window = null;
		}
	}

	//空实现，子类可覆盖以显示或移除灰色遮罩
	public void coverWindowWithGrayCover(boolean cover) {
	}

	public void changeHeight(int height) {
		if (m_window == null || m_act == null) {
			return;
		}
		if (m_window.isShowing()) {
			// While the popup is shown, height is treated as dp and the window is resized to full
			// screen width.
			int _height = CCScreenInfo.dipToPixel(height, m_act);
			m_window.setHeight(_height);
			m_window.update(CCScreenInfo.getScreenWidth(), _height);
		} else {
			m_window.setHeight(height);
		}
	}

	public boolean isShowing() {
		if (m_window == null) {
			return false;
		}
		return m_window.isShowing();
	}

	/**
	 * Returns dp. For example, 4 buttons give 4*60 - 12*2 = 216, while 1 or 2 buttons give 60 or
	 * 120.
	 */
	public int calculateMenuHeightFromBtnCount(int btnCount) {
		if (btnCount <= 0) {
			return 0;
		} else {
			int height = btnCount * ITEM_HEIGHT_DP;
			//超过2个按键时，每多一个按键，高度减少12平衡一下
			if (btnCount > 2) {
				height -= (12 * (btnCount - 2));
			}
			return height;
		}
	}
}
