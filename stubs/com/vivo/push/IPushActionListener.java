/*
 * Stand-in for vivo push's action listener (the vendor SDK can't be had): told the state of a
 * push action, 0 for success.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
