/*
 * Told when the soft keyboard opens or closes over a CCResizeLayout; shift is the height change.
 */
package com.renletra.widget;

public interface CCResizeLayoutCallBack {
    void onSoftInputStateChange(boolean isOpen, int shift);
}
