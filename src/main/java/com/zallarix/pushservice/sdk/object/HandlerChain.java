/*
 * Walks a list of push channels one at a time. process resets the cursor, and handle passes the
 * chain itself to the next channel, so that channel can call handle to defer to the one after. The
 * cursor is shared instance state.
 */
package com.zallarix.pushservice.sdk.object;

import com.zallarix.pushservice.sdk.misc.LogTool;

import java.util.ArrayList;
import java.util.List;

public class HandlerChain {
    private int mIndex = 0;
    private List<IPushOpt> mHandlers;

    HandlerChain(List<IPushOpt> handlers) {
        mHandlers = new ArrayList<>();
        if (handlers != null) {
            mHandlers.addAll(handlers);
        }
        // Each name gets a leading comma, so the log reads like [, hms, custom].
        StringBuilder sb = new StringBuilder();
        for (IPushOpt h : mHandlers) {
            sb.append(", ");
            sb.append(h.getName());
        }
        LogTool.i("PushChain, create handler chain, [" + sb.toString() + "]");
    }

    void process(PushParam pushParam) {
        mIndex = 0;
        handle(pushParam);
    }

    void handle(PushParam pushParam) {
        // Reached when the list is empty or every handler has passed the request on.
        if (mIndex >= mHandlers.size()) {
            LogTool.w("PushChain, no handler to handle push.");
            return;
        }

        IPushOpt handler = mHandlers.get(mIndex);
        // Advanced before the call, so a nested handle reaches the next entry instead of repeating
        // this one.
        mIndex++;
        handler.handle(this, pushParam);
    }

    @Override
    public String toString() {
        return "HandlerChain{" +
                "mHandlers=" + mHandlers +
                '}';
    }
}
