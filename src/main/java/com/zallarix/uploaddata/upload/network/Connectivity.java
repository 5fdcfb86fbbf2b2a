/*
 * Tracks the device's active network type and tells registered callbacks when connectivity
 * changes. A lazily created singleton reads the current type once, then listens for changes. On
 * API 24 and above it uses a default network callback, and below that it registers itself as a
 * receiver of the connectivity broadcast. Every event ends in notifyNetworkChanged, which reads
 * the type again into mActiveNetType and passes it to each callback. The callback list is only
 * changed or walked on the main thread. onCancel stops listening, resets the type to none and
 * clears the callbacks.
 */
package com.zallarix.uploaddata.upload.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zallarix.uploaddata.Utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Connectivity extends BroadcastReceiver {

    private final static String TAG = "Connectivity";
    /**
     * The application context is held so the singleton does not keep the caller's context alive.
     */
    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;
    /**
     * All changes to mCallbacks, and the notifications raised by network callbacks, are posted
     * here, so the plain ArrayList is only used from the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last type that was read. It is written only by updateActiveNetType and reset by onCancel,
     * and it keeps its old value when a read throws.
     */
    private NetworkType mActiveNetType = NetworkType.TYPE_NONE;
    /**
     * Stops onListen and onCancel from registering or unregistering twice.
     */
    private boolean mIsRegister = false;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile Connectivity sSingleton;
    private final List<Callback> mCallbacks = new ArrayList<>();
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private Connectivity(Context context) {
        this.mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.updateActiveNetType();
        this.onListen();
    }

    public static Connectivity getInstance(Context context) {
        // Only the first caller's context is used, and contexts passed later are ignored.
        if (sSingleton == null) {
            synchronized (Connectivity.class) {
                if (sSingleton == null) {
                    sSingleton = new Connectivity(context);
                }
            }
        }
        return sSingleton;
    }

    public void registerNetworkCallback(final Callback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Duplicates and null are ignored. A newly added callback is told the current type
                // at once, through a one-element list.
                if (callback != null && !mCallbacks.contains(callback)) {
                    mCallbacks.add(callback);
                    notifyNetworkChanged(Collections.singletonList(callback));
                }
            }
        });
    }

    public void unregisterNetworkCallback(final Callback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread in post order, so an unregister posted after a register
                // removes that callback.
                if (callback != null && mCallbacks.contains(callback)) {
                    mCallbacks.remove(callback);
                }
            }
        });
    }

    public void onListen() {
        // The registration is made only once per onListen/onCancel cycle.
        if (mIsRegister) {
            return;
        }
        LogUtils.debug("ConnectivityReceiver, onListen");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mNetworkCallback = new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        LogUtils.debug("ConnectivityReceiver, onAvailable");
                        // sendEvent posts the notification to the main handler rather than walking
                        // mCallbacks from this callback.
                        sendEvent();
                    }

                    @Override
                    public void onLost(Network network) {
                        LogUtils.debug("ConnectivityReceiver, onLost");
                        sendEvent();
                    }
                };
                mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            } else {
                mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Exception e) {
            LogUtils.e("Connectivity, onListen err: " + e);
        } finally {
            // Set even when registration threw. Later onListen calls then do nothing until
            // onCancel resets the flag.
            mIsRegister = true;
        }
    }

    public boolean isNetworkEnable() {
        return mActiveNetType != NetworkType.TYPE_NONE;
    }

    public NetworkType getActiveNetType() {
        return mActiveNetType;
    }

    public void onCancel() {
        // Does nothing unless onListen ran. After it finishes, onListen can register again.
        if (!mIsRegister) return;
        LogUtils.debug("onCancel");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (mNetworkCallback != null) {
                    mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                    mNetworkCallback = null;
                }
            } else {
                mContext.unregisterReceiver(this);
            }
        } catch (Exception e) {
            LogUtils.e("Connectivity, onCancel err: " + e);
        }finally {
            mIsRegister = false;
        }
        // Set directly without asking the system, so isNetworkEnable reports false until the next
        // notification reads the type again.
        mActiveNetType = NetworkType.TYPE_NONE;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The clear is posted, so register posts queued before onCancel run first and are
                // then cleared.
                mCallbacks.clear();
            }
        });
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver registered without a handler gets broadcasts on the main thread, so
        // mCallbacks is walked here directly.
        LogUtils.debug("ConnectivityReceiver, onReceive");
        notifyNetworkChanged(mCallbacks);
    }

    private void sendEvent() {
        Runnable sendEventRunnable = new Runnable() {
            @Override
            public void run() {
                notifyNetworkChanged(mCallbacks);
            }
        };
        mMainHandler.post(sendEventRunnable);
    }

    private synchronized void notifyNetworkChanged(List<Callback> callbacks) {
        // With no callbacks the type is not read again, so mActiveNetType only changes when
        // someone is listening, on construction, or in onCancel.
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }
        this.updateActiveNetType();
        for (Callback callback : callbacks) {
            callback.onNetworkChanged(mActiveNetType);
        }
    }

    private void updateActiveNetType() {
        try {
            // Checks transports in the order ethernet, Wi-Fi, then cellular, so a network with
            // several transports reports the first one that matches. Any other transport, or no
            // capabilities at all, counts as TYPE_NONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = mConnectivityManager.getActiveNetwork();
                //获取设备的网络类型
                NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    mActiveNetType = NetworkType.TYPE_NONE;
                } else {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {//判断网络是否是以太网
                        mActiveNetType = NetworkType.TYPE_ETH;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {//判断wifi信号
                        mActiveNetType = NetworkType.TYPE_WIFI;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {//判断设备的蜂窝网络
                        // The cellular generation is taken from the legacy NetworkInfo subtype of
                        // the same network.
                        mActiveNetType = getMobileNetworkType(mConnectivityManager.getNetworkInfo(network));
                    } else {
                        mActiveNetType = NetworkType.TYPE_NONE;
                    }
                }
            } else {
                //获取NetworkInfo对象
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

                //NetworkInfo对象为空 表示当前无任何网络
                if (networkInfo == null || !networkInfo.isConnected()) {
                    mActiveNetType = NetworkType.TYPE_NONE;
                } else {
                    //判断当前网络是否已经连接
                    if (networkInfo.isConnected()) {
                        // The pre-M path maps the legacy connection type the same way the
                        // capability branch maps transports.
                        if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            mActiveNetType = NetworkType.TYPE_ETH;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            mActiveNetType = NetworkType.TYPE_WIFI;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            mActiveNetType = getMobileNetworkType(networkInfo);
                        } else {
                            mActiveNetType = NetworkType.TYPE_NONE;
                        }
                    } else {
                        mActiveNetType = NetworkType.TYPE_NONE;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception leaves mActiveNetType at its previous value.
            LogUtils.e("updateActiveNetType error: " + e.getMessage());
        }
    }

    private static NetworkType getMobileNetworkType(NetworkInfo networkInfo) {
        // TYPE_MOBILE4 is the default for null info, a non-mobile type, unlisted subtypes and
        // exceptions. For example, EDGE gives TYPE_MOBILE2, UMTS gives TYPE_MOBILE3, and a subtype
        // not listed here stays TYPE_MOBILE4.
        NetworkType mobileNetType = NetworkType.TYPE_MOBILE4;
        try {
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        mobileNetType = NetworkType.TYPE_MOBILE2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        mobileNetType = NetworkType.TYPE_MOBILE3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        mobileNetType = NetworkType.TYPE_MOBILE4;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        return mobileNetType;
    }

    public static String getIpAddress(boolean isFilter) {
        if (isFilter) return "";
        else return "${remoteIp}";
    }

    /**
     * Called on the main thread with the newly read type, both on registration and on each
     * connectivity event.
     */
    public interface Callback {
        void onNetworkChanged(NetworkType type);
    }
}
