/*
 * Builds a title bar by inflating a fixed layout into itself, then reads XML attributes to set up
 * the title, a left image button, three right buttons and a right text area. Right-side controls
 * are addressed by an index from BTN_RIGHT_1 to BTN_RIGHT_4. Two private lookups map that index
 * either to the clickable RelativeLayout container or to the inner PageHeadBarButton, and every
 * indexed setter goes through them, doing nothing when the lookup yields null. Click listeners,
 * visibility and enabled state go to the containers, while image, text and text color go to the
 * inner buttons.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;

public class PageHeadBar extends RelativeLayout {
  private Context m_act = null;
  private TextView m_title = null;
  private TextView m_left_tv = null; // 左边文字

  /**
   * Indexes 0 to 2 name the three right buttons. Index 3 (BTN_RIGHT_4) names the right text
   * container, which has no PageHeadBarButton, so only visibility, enabled state and the click
   * listener apply to it.
   */
  public static final int BTN_RIGHT_1 = 0;
  public static final int BTN_RIGHT_2 = 1; // 右边按钮类型
  public static final int BTN_RIGHT_3 = 2;
  public static final int BTN_RIGHT_4 = 3; // 表示右边文字
  private ImageView m_leftBtn = null; // 左边按钮
  private PageHeadBarButton m_rightBtn1 = null; // 右边按钮
  private PageHeadBarButton m_rightBtn2 = null; // 右边按钮
  private PageHeadBarButton m_rightBtn3 = null; // 右边按钮

  private RelativeLayout m_rlLeftBtn = null;
  private RelativeLayout m_rlRightBtn1 = null;
  private RelativeLayout m_rlRightBtn2 = null;
  private RelativeLayout m_rlRightBtn3 = null;
  private RelativeLayout m_rlRightText1 = null;

  private RelativeLayout m_mainHead = null;

  /**
   * Both colors are applied only by setRightBtnEnabled. They are 0 while init runs; the
   * constructor sets them afterwards to sdk_light_white for disabled and sdk_white for enabled.
   */
  private int m_btnTxtEnabledColor = 0;
  private int m_btnTxtUnabledColor = 0;

  public PageHeadBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    m_act = context;
    // sdk_page_head_bar.xml
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this as root attaches the layout's views as children of the bar, and init's
    // findViewById lookups depend on that, so this must come before init.
    inflater.inflate(R.layout.sdk_page_head_bar, this);
    // Any attribute missing from the XML takes the default passed to the matching getter in init.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageHeadBar_SDK);
    init(a);
    Resources res = m_act.getResources();
    // Runs after init, so the per-button text colors read from XML stay in place until
    // setRightBtnEnabled is first called, which replaces them with one of these two colors.
    this.initTextColor(res.getColor(R.color.sdk_light_white), res.getColor(R.color.sdk_white));
  }

  /**
   * Caches the child views, then applies each XML attribute through the public setters, so XML and
   * code settings share one path. The left button defaults to visible with the return drawable;
   * the right buttons and the right text default to hidden and to image style.
   */
  private void init(TypedArray a) {
    m_leftBtn = findViewById(R.id.left_button);
    m_title = findViewById(R.id.title);
    m_left_tv = findViewById(R.id.left_tv);
    m_rightBtn1 = findViewById(R.id.right_button_1);
    m_rightBtn2 = findViewById(R.id.right_button_2);
    m_rightBtn3 = findViewById(R.id.right_button_3);

    m_rlLeftBtn = findViewById(R.id.rl_left_button);
    m_rlRightBtn1 = findViewById(R.id.rl_right_button_1);
    m_rlRightBtn2 = findViewById(R.id.rl_right_button_2);
    m_rlRightBtn3 = findViewById(R.id.rl_right_button_3);
    m_rlRightText1 = findViewById(R.id.rl_right_text);
    m_mainHead = findViewById(R.id.main_head);

    String title = a.getString(R.styleable.PageHeadBar_SDK_sdkTitleText);
    int titleTextColor = a.getColor(R.styleable.PageHeadBar_SDK_sdkTitleTextColor, m_act.getResources()
        .getColor(R.color.sdk_msg_text_color_white));
    this.setTitle(title);
    this.setTitleTextColor(titleTextColor);

    boolean sdkLeftBtnVisible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkLeftBtnVisible, true);
    this.setLeftBtnVisibility(sdkLeftBtnVisible);

    int sdkLeftBtnSrc = a.getResourceId(R.styleable.PageHeadBar_SDK_sdkLeftBtnSrc, R.drawable.sdk_btn_return_nor2);
    this.setLeftBtnResource(sdkLeftBtnSrc);
    int sdkLeftTextColor = a.getColor(R.styleable.PageHeadBar_SDK_sdkLeftTextColor, m_act.getResources()
        .getColor(R.color.sdk_msg_text_color_white));
    this.setLeftTextColor(sdkLeftTextColor);

    int sdkBgColor = a
        .getColor(R.styleable.PageHeadBar_SDK_sdkBgColor, m_act.getResources().getColor(R.color.sdk_background_head_bar));
    this.setOutBgColor(sdkBgColor);

    boolean sdkRightBtn1Visible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn1Visible, false);
    this.setRightBtnVisibility(BTN_RIGHT_1, sdkRightBtn1Visible);
    // Image style defaults to true, which shows the image and hides the text, so a right button
    // given only text in XML must also set its image-style attribute to false for that text to
    // appear.
    boolean sdkRightBtn1ImageStyle = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn1ImageStyle, true);
    this.setRightBtnImageStyle(BTN_RIGHT_1, sdkRightBtn1ImageStyle);
    int sdkRightBtn1Src = a.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn1Src, 0);
    this.setRightBtnResource(BTN_RIGHT_1, sdkRightBtn1Src);
    String sdkRightBtn1Text = a.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn1Text);
    this.setRightBtnText(BTN_RIGHT_1, sdkRightBtn1Text);
    int sdkRightBtn1TextColor = a.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn1TextColor,
        m_act.getResources().getColor(R.color.sdk_white));
    this.setRightBtnTextColor(BTN_RIGHT_1, sdkRightBtn1TextColor);

    boolean sdkRightBtn2Visible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn2Visible, false);
    this.setRightBtnVisibility(BTN_RIGHT_2, sdkRightBtn2Visible);
    boolean sdkRightBtn2ImageStyle = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn2ImageStyle, true);
    this.setRightBtnImageStyle(BTN_RIGHT_2, sdkRightBtn2ImageStyle);
    int sdkRightBtn2Src = a.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn2Src, 0);
    this.setRightBtnResource(BTN_RIGHT_2, sdkRightBtn2Src);
    String sdkRightBtn2Text = a.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn2Text);
    this.setRightBtnText(BTN_RIGHT_2, sdkRightBtn2Text);
    int sdkRightBtn2TextColor = a.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn2TextColor, m_act.getResources()
        .getColor(R.color.sdk_white));
    this.setRightBtnTextColor(BTN_RIGHT_2, sdkRightBtn2TextColor);

    boolean sdkRightBtn3Visible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn3Visible, false);
    this.setRightBtnVisibility(BTN_RIGHT_3, sdkRightBtn3Visible);
    boolean sdkRightBtn3ImageStyle = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightBtn3ImageStyle, true);
    this.setRightBtnImageStyle(BTN_RIGHT_3, sdkRightBtn3ImageStyle);
    int sdkRightBtn3Src = a.getResourceId(R.styleable.PageHeadBar_SDK_sdkRightBtn3Src, 0);
    this.setRightBtnResource(BTN_RIGHT_3, sdkRightBtn3Src);
    String sdkRightBtn3Text = a.getString(R.styleable.PageHeadBar_SDK_sdkRightBtn3Text);
    this.setRightBtnText(BTN_RIGHT_3, sdkRightBtn3Text);
    int sdkRightBtn3TextColor = a.getColor(R.styleable.PageHeadBar_SDK_sdkRightBtn3TextColor, m_act.getResources()
        .getColor(R.color.sdk_white));
    this.setRightBtnTextColor(BTN_RIGHT_3, sdkRightBtn3TextColor);

    boolean sdkRightText1Visible = a.getBoolean(R.styleable.PageHeadBar_SDK_sdkRightText1Visible, false);
    // BTN_RIGHT_4 reaches only the text container, so visibility is the only attribute read for
    // it.
    this.setRightBtnVisibility(BTN_RIGHT_4, sdkRightText1Visible);
  }

  /**
   * Returns the inner button for indexes 0 to 2, and null for BTN_RIGHT_4 or any other value, so
   * the image, text and color setters silently skip those indexes.
   */
  private PageHeadBarButton getButtonByType(int type) {
    switch(type) {
    case BTN_RIGHT_1:
      return this.m_rightBtn1;

    case BTN_RIGHT_2:
      return this.m_rightBtn2;

    case BTN_RIGHT_3:
      return this.m_rightBtn3;
    }
    return null;
  }

  /**
   * Returns the outer container for all four indexes and null for any other value; visibility,
   * enabled state and listeners act on this container rather than on the inner button.
   */
  private RelativeLayout getRlButtonByType(int type) {
    switch(type) {
    case BTN_RIGHT_1:
      return this.m_rlRightBtn1;

    case BTN_RIGHT_2:
      return this.m_rlRightBtn2;

    case BTN_RIGHT_3:
      return this.m_rlRightBtn3;

    case BTN_RIGHT_4:
      return this.m_rlRightText1;
    }
    return null;
  }

  /**
   * Only stores the colors that setRightBtnEnabled applies later and repaints nothing now, so
   * buttons already shown keep their color until setRightBtnEnabled is called again. Note the
   * argument order: the disabled color comes first.
   */
  public void initTextColor(int unableColor, int enabledColor) {
    this.m_btnTxtEnabledColor = enabledColor;
    this.m_btnTxtUnabledColor = unableColor;
  }

  public void setTitle(String title) {
    // A null title is shown as empty text.
    if (title == null) {
      title = "";
    }
    m_title.setText(title);
  }

  public void setTitleTextColor(int color) {
    m_title.setTextColor(color);
  }

  public void setLeftTextColor(int color) {
    m_left_tv.setTextColor(color);
  }

  public void setOutBgColor(int color) {
    m_mainHead.setBackgroundColor(color);
  }

  public void setLeftBtnVisibility(boolean isVisible) {
    // INVISIBLE keeps the left slot's space, whereas the right-side boolean setter uses GONE.
    m_rlLeftBtn.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
  }

  public void setRightBtnVisibility(int index, boolean isVisible) {
    // Hiding uses GONE, so the container's space collapses; the int overload accepts any View
    // visibility constant.
    setRightBtnVisibility(index, isVisible ? View.VISIBLE : View.GONE);
  }

  public void setRightBtnVisibility(int index, int v) {
    RelativeLayout button = getRlButtonByType(index);
    if (button != null) {
      button.setVisibility(v);
    }
  }

  /**
   * Text and image are exclusive: true shows the image and hides the text, false does the reverse.
   * It does nothing for BTN_RIGHT_4.
   */
  public void setRightBtnImageStyle(int index, boolean isImageStyle) {
    PageHeadBarButton button = getButtonByType(index);
    if (button != null) {
      button.displayImage(isImageStyle);
      button.displayText(!isImageStyle);
    }
  }

  public void setLeftBtnResource(int resid) {
    m_leftBtn.setImageResource(resid);
  }

  public void setRightBtnResource(int index, int resid) {
    PageHeadBarButton button = getButtonByType(index);
    if (button != null) {
      button.setImageResource(resid);
    }
  }

  public void setRightBtnText(int index, String text) {
    PageHeadBarButton button = getButtonByType(index);
    if (button != null) {
      // Null text is stored as empty text, so the button is cleared rather than left unchanged.
      if (text == null) {
        text = "";
      }
      button.setText(text);
    }
  }

  public void setRightBtnTextColor(int index, int color) {
    PageHeadBarButton button = getButtonByType(index);
    if (button != null) {
      button.setTextColor(color);
    }
  }

  /**
   * Enables or disables the container, which decides whether it responds to clicks, and recolors
   * the inner button's text with the initTextColor colors. This overwrites any color set earlier
   * by setRightBtnTextColor. For BTN_RIGHT_4 only the container changes.
   */
  public void setRightBtnEnabled(int index, boolean isEnabled) {
    RelativeLayout button = getRlButtonByType(index);
    if (button != null) {
      button.setEnabled(isEnabled);
    }
    PageHeadBarButton txtButton = getButtonByType(index);
    if (txtButton != null) {
      if (isEnabled) {
        txtButton.setTextColor(m_btnTxtEnabledColor);
      }
      else {
        txtButton.setTextColor(m_btnTxtUnabledColor);
      }
    }
  }

  public void setLeftBtnOnClickListener(OnClickListener listener) {
    // The listener goes on the left container, not the ImageView, so the whole container area
    // responds to taps.
    m_rlLeftBtn.setOnClickListener(listener);
  }

  public void setRightBtnOnClickListener(int index, OnClickListener listener) {
    RelativeLayout button = getRlButtonByType(index);
    if (button != null) {
      button.setOnClickListener(listener);
    }
  }
}
