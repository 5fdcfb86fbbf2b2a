/*
 * Obtains a device anonymous ID in one of two ways. The asynchronous way builds an ordered list of
 * vendor clients and walks it with HandleChain until one claims the device. The synchronous way
 * runs that same path on a worker thread and blocks on a latch for up to five seconds. The
 * synchronous path keeps its result in a shared static field, so a non-empty ID obtained once is
 * returned by later calls without querying again.
 */
package com.zallarix.dyanonymousidsdk;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.zallarix.dyanonymousidsdk.platform.DefaultClient;
import com.zallarix.dyanonymousidsdk.platform.HandleChain;
import com.zallarix.dyanonymousidsdk.platform.HuaweiClient;
import com.zallarix.dyanonymousidsdk.platform.IDyAID;
import com.zallarix.dyanonymousidsdk.platform.MeizuClient;
import com.zallarix.dyanonymousidsdk.platform.OppoClient;
import com.zallarix.dyanonymousidsdk.platform.SamsungClient;
import com.zallarix.dyanonymousidsdk.platform.VivoClient;
import com.zallarix.dyanonymousidsdk.platform.XiaomiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 用户获取匿名ID的客户端
 */
public class DyAIDClient {


    /**
     * Written by a callback thread and read by the waiting caller, hence volatile; an empty string
     * records a failure, and get treats it the same as no value.
     */
    private static volatile String dyaid;

    private DyAIDClient() {
    }


    /**
     * 获取匿名ID的异步方法，结果通过CallBack回调方式传出
     *
     * @param context  请使用ApplicationContext以避免泄露
     * @param callBack 回调函数
     */
    public static void getAsync(Context context, IDyAIDCallBack callBack) {
        if (context != null && !(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        // Order decides the result: the first client whose isSupported is true answers.
        // DefaultClient is last, so callBack still hears a failure when no vendor client matches.
        List<IDyAID> dyAIDList = new ArrayList<>();
        dyAIDList.add(new HuaweiClient(context));
        dyAIDList.add(new XiaomiClient(context));
        dyAIDList.add(new OppoClient(context));
        dyAIDList.add(new VivoClient(context));
        dyAIDList.add(new MeizuClient(context));
        dyAIDList.add(new SamsungClient(context));
        dyAIDList.add(new DefaultClient());
        HandleChain chain = new HandleChain(dyAIDList, callBack);
        chain.start();
    }


    /**
     * 获取匿名ID的同步方法，由于需要异步查询及等待，该方法耗时不可控，请在子线程中使用
     * 同步的目的只是为了解决静态方法的返回的问题，其主要工作是将异步结果收集并同步回调，只需要保留了异步处理
     *
     * @param context 请使用ApplicationContext以避免泄露
     */
    public static String get(final Context context) {
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            // 如果当前不是子线程，报错并返回空字符串
            try {
                // The exception is built only so DyAIDLog.e can print its stack trace; the caller
                // gets an empty string rather than a throw.
                throw new Exception("Get method cannot be executed in the main thread.");
            } catch (Exception e) {
                DyAIDLog.e(e);
                return "";
            }
        }
        // Only a null or empty stored value starts a new query; otherwise the stored ID is
        // returned directly.
        if (dyaid == null || dyaid.length() == 0) {
            // A new latch for each query, so a retry after a failed or empty lookup waits again.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            // 开启一个新的异步线程，并将返回结果通过countDownLatch同步出来
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAsync(context, new IDyAIDCallBack() {
                        @Override
                        public void onSuccess(String dyaid_string) {
                            //设置为静态变量
                            dyaid = dyaid_string;
                            //lockDown释放锁，前提是需要让锁知道这个事情结束了，各返回结果继续执行
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onFailed(Exception e) {
                            dyaid = "";
                            countDownLatch.countDown();
                        }
                    });
                }
            }).start();
            // On a five-second timeout the method goes on with whatever dyaid holds, which can
            // still be null if neither callback has run.
            try {
                //5s还不给结果,直接走继续执行。
                countDownLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                DyAIDLog.e(e);
            }

        }
        //对失败结果进行处理
        if (dyaid == null) {
            // Covers the timeout case, so callers never receive null.
            dyaid = "";
        }
        DyAIDLog.v("Successfully obtained dyaid synchronization：" + dyaid);
        return dyaid;
    }

    /**
     * 设置是否需要日志
     */
    public static void setEnableLog(boolean enable) {
        DyAIDLog.setEnableLog(enable);
    }

}
