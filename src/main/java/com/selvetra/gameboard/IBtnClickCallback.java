/*
 * Callback that Unity hands to GBEntryActivity and GBUnityActivity (implemented on the C# side as
 * an AndroidJavaProxy): the page's last message when the forum closes, and the two bottom buttons
 * of the overlay forum.
 */
package com.selvetra.gameboard;

public interface IBtnClickCallback {
    void OnJsCallback(String data);

    void LeftBtnClick();

    void RightBtnClick();
}
