/*
 * Walks a list of clients in order and hands the shared callback to the first one that claims the
 * device; that client then owns the outcome, and the chain calls onFailed itself only when every
 * client declined.
 */
package com.zallarix.dyanonymousidsdk.platform;

import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;

import java.util.List;

/**
 * 处理链，当某一个IDyAID开始处理匿名ID，可以通过该HandleChain进行下一步处理
 */
public class HandleChain {


    private final List<IDyAID> iDyAIDs;
    private final IDyAIDCallBack callBack;
    //当前处理的位置
    private int index = 0;

    public HandleChain(List<IDyAID> iDyAIDs, IDyAIDCallBack callBack) {
        this.iDyAIDs = iDyAIDs;
        this.callBack = callBack;
    }


    /**
     * 从头开始处理所有的IDyAID
     */
    public void start() {
        index = 0;
        handleNext();
    }


    void handleNext() {
        if (index >= iDyAIDs.size()) {
            //失败的处理，就到了末尾都没给回调
            callBack.onFailed(new Exception("No suitable client."));
            return;
        }
        IDyAID iDyAID = iDyAIDs.get(index);
        // Advancing before the handoff lets a declining client call handleNext and reach the next
        // entry; start takes entry 0 and leaves index at 1.
        index++;
        iDyAID.handle(this, callBack);
    }
}
