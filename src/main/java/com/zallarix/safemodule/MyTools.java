/*
 * Forms the Java side of the native library dysafemodule: static wrappers forward to native
 * methods, and InitModule registers an SDKCallback that relays every native event to the Unity
 * object PubSFGO. Parms queued with SetParm go into a shared ParmList, which InitModule hands to
 * I. InitModule also stores its socket limits in SNetSetting, and they are applied through ISN
 * only when initCallback reports type 1. CmdCall defers commands 1, 2 and 18 until the next
 * MotionEvent is passed to ExcuteMotionEventCmd.
 */
package com.zallarix.safemodule;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MyTools {
    // load dynamic library
    static {
        // Runs once when the class initialises, so the native methods below are bound before any
        // wrapper runs. If the library is missing, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("dysafemodule");
    }

    /**
     * Wraps the parm list with accessors by index. An out-of-range index throws
     * IndexOutOfBoundsException. This is the object passed as the last argument of I.
     */
    static class ParmList {
        private List<InitParm> parmList = new ArrayList<>();

        public int getParmID(int index) {
            return parmList.get(index).ParmID;
        }

        public boolean getParmSet(int index) {
            return parmList.get(index).ParmSet;
        }

        public int size() {
            return parmList.size();
        }

        public void add(InitParm parm) {
            parmList.add(parm);
        }

        public void clear() {
            parmList.clear();
        }
    }


    /**
     * A non-static inner class, so each instance needs an enclosing MyTools object. SetParm, an
     * instance method, supplies that object.
     */
    public class InitParm {
        public InitParm(int id, boolean set) {
            this.ParmID = id;
            this.ParmSet = set;
        }

        public int ParmID = 0;
        public boolean ParmSet = false;
    }


    /**
     * CmdCall sets this flag and ExcuteMotionEventCmd clears it. Several CmdCall calls before the
     * next motion event still lead to only one C call.
     */
    public static boolean isCheckMotionEvent = false;

    static MyTools _instance = null;
    /**
     * Defaults to false and no method in this class assigns it. While it stays false, the
     * callbacks below skip their logcat output.
     */
    static boolean isTest = false;

    /**
     * Created on demand by SetParm or InitModule and shared by both. InitModule passes this same
     * object to I, so parms added before it are included.
     */
    static ParmList _parmList;
    /**
     * Holds the socket limits from the latest InitModule call until initCallback with type 1
     * passes them to ISN.
     */
    static SNetSetting _sNetSetting;

    static class SNetSetting {
        public int maxPackSize;
        public int maxSendDataSize;
        public int timeout;
    }


    /**
     * Only SetParm and RemoveParm need this object, since they are instance methods. Every other
     * entry point is static.
     */
    public static MyTools GetInstance() {
        if (_instance == null)
            _instance = new MyTools();

        return _instance;
    }

    public static int ExcuteMotionEventCmd(MotionEvent obj) {
        // Without a pending request, this returns 0 and the event is not used. The flag is cleared
        // before the native call, so only the first motion event after CmdCall reaches C. C always
        // receives 18, whether CmdCall was given 1, 2 or 18.
        if (isCheckMotionEvent) {
            isCheckMotionEvent = false;
            return C(18, obj);
        }

        return 0;
    }


    //the function that can run even before the InitModule function
    public void SetParm(int parmID, boolean parmSet) {
        if (_parmList == null)
            _parmList = new ParmList();

        // Parms with the same id are not merged: each call appends a new entry, kept in call
        // order.
        InitParm instance = new InitParm(parmID, parmSet);
        _parmList.add(instance);
    }

    //removes every InitParm added by SetParm, whatever the arguments
    public void RemoveParm(int parmID, boolean parmSet) {
        // Throws NullPointerException if the list does not exist yet, that is, when neither
        // SetParm nor InitModule has run.
        _parmList.clear();
    }

    public static native int V();


    //judge the library version
    public static int GetVersion() {
        return V();
    }


    public static int UpdateUserID(String userId, String deviceTypeId, String another5048UserId) {
        return U(userId, deviceTypeId, another5048UserId);
    }

    public static int CmdCall(int cmd, String param) {
        // For cmd 1, 2 or 18 nothing reaches native code now: the call returns 0 and the request
        // is deferred to ExcuteMotionEventCmd. Any other cmd goes to C immediately, so CmdCall(5,
        // "x") returns C(5, "x").
        if (cmd == 1 || cmd == 2 || cmd == 18) {
            isCheckMotionEvent = true;
            return 0;
        }

        return C(cmd, param);
    }

    public static int CmdCallNoInit(int cmd) {
        return CNI(cmd);
    }

    public static boolean GetLoginToken() {
        return GLT();
    }

    public static int GatherDimensions() {

        return GD();
    }

    public static int SNetResponse(String version, int uuid, int length, byte[] data, int code) {
        return SNR(version, uuid, length, data, code);
    }

    public static native int U(String userId, String deviceTypeId, String another5048UserId);

    /**
     * Initializes the native module with a callback that forwards its events to Unity.
     *
     * @param maxPackSize                   socket max package size
     * @param maxSendDataSize               socket max send data size
     * @param timeout                       socket timeout
     */
    public static int InitModule(Context context, String appID, String appKey, String productCode, String productVersion,
                                 String channelCode, String channelUserID, String deviceTypeID, int isShowFloat, int isFastLogin,
                                 int isLandscape, int debugLevel, int maxPackSize, int maxSendDataSize, int timeout
                                 ) {
        //bind the ParmList
        if (_parmList == null)
            _parmList = new ParmList();

        if (_sNetSetting == null)
            _sNetSetting = new SNetSetting();

        // Each InitModule call overwrites these values, so a second call changes what ISN later
        // receives.
        _sNetSetting.maxPackSize = maxPackSize;
        _sNetSetting.maxSendDataSize = maxSendDataSize;
        _sNetSetting.timeout = timeout;

        // Hands the callback object to I, so the methods below run whenever native code invokes
        // them. I's int result is returned unchanged.
        return I(context, appID, appKey, productCode,
                productVersion, channelCode, channelUserID, deviceTypeID,
                isShowFloat, isFastLogin, isLandscape, debugLevel, new SDKCallback() {
                    @Override
                    public void infoCallback(String type, String msg) {
                        if (isTest) {
                            Log.i("SUPPORTMGR_INFO", "type: " + type + " msg: " + msg);
                        }

                        // Relayed messages join their fields with ~, so type "net" and msg "ok"
                        // become "net~ok". Single-field callbacks send msg as it is.
                        UnityPlayer.UnitySendMessage("PubSFGO", "OnInfoCallback", type + "~" + msg);
                    }

                    @Override
                    public void warnCallback(String type, String msg){
                        if (isTest){
                            Log.w("SUPPORTMGR_WARM","type:" + type + ", msg:" + msg);
                        }
                        UnityPlayer.UnitySendMessage("PubSFGO", "OnWarnCallback", type + "~" + msg);
                    }

                    @Override
                    public void logCallback(String msg) {
                        if (isTest) {
                            Log.i("SUPPORTMGR_LOG", "msg: " + msg);
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnLogCallback", msg);
                    }

                    @Override
                    public void tokenCallback(int type, String msg) {
                        if (isTest) {
                            Log.d("SUPPORTMGR_TOKEN", "eventId: " + Integer.toString(type) + ", token:" + msg);
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnTokenCallback", Integer.toString(type) + "~" + msg);
                    }

                    @Override
                    public void initCallback(int type, String msg) {
                        if (isTest) {
                            Log.i("SUPPORTMGR_INIT", Integer.toString(type) + ":" + msg);
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnInitCallback", Integer.toString(type) + "~" + msg);

                        // Only type 1 applies the socket limits. _sNetSetting is always set by
                        // then, because InitModule fills it before calling I.
                        if (type == 1) {
                            ISN(_sNetSetting.maxPackSize, _sNetSetting.maxSendDataSize, _sNetSetting.timeout);
                        }
                    }

                    @Override
                    public void loginTokenCallback(String msg) throws UnsupportedEncodingException {
                        // Encodes msg to UTF-8 and decodes it back, so s carries the same text as
                        // msg for well-formed strings.
                        byte[] bytes =  msg.getBytes("UTF-8");
                        String s = new String(bytes,"UTF-8");
                        if (isTest) {
                            Log.d("SUPPORTMGR_TOKEN", "msg: " + msg);
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnLoginTokenCallback", s);
                    }

                    @Override
                    public void dimenCallback(String msg) throws UnsupportedEncodingException {
                        if (isTest) {
                            Log.d("SUPPORTMGR_DIMEN", "msg: " + msg);
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnDimenCallback", msg);
                    }

                    @Override
                    public void heartCallback(int msg) {
                        if (isTest) {
                            Log.i("SUPPORTMGR_HEART", "msg: " + msg);
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnHeartbeatCallback", Integer.toString(msg));
                    }

                    @Override
                    public void paramVerifyCallback(int msg) {
                        if (isTest) {
                            Log.d("SUPPORTMGR_PARAM", "msg: " + Integer.toString(msg));
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnParamVerifyCallback", Integer.toString(msg));
                    }

                    @Override
                    public void exitAppCallback(int type, String msg) {
                        if (isTest) {
                            Log.i("SUPPORTMGR_EXIT", "type: " + Integer.toString(type) + ",msg: " + msg);
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnExitAppCallback", Integer.toString(type) + "~" + msg);
                    }

                    @Override
                    public void exceptionCallback(int type, String msg) {
                        if (isTest) {
                            Log.e("SUPPORTMGR_EXP", "type: " + Integer.toString(type) + ",msg: " + msg);
                        }

                        UnityPlayer.UnitySendMessage("PubSFGO", "OnExceptionCallback", Integer.toString(type) + "~" + msg);
                    }

                    @Override
                    public void SNetCallback(int uuid, String routineID, int length, byte[] data, int code) throws UnsupportedEncodingException {
                        byte[] bytes =  routineID.getBytes("UTF-8");
                        String s = new String(bytes,"UTF-8");

                        // The payload is decoded as UTF-8, so bytes that are not valid UTF-8 turn
                        // into replacement characters in the string sent to Unity. A null data or
                        // routineID throws NullPointerException before anything is sent.
                        String dataString = new String(data,"UTF-8");
                        if (isTest) {
                            Log.d("SUPPORTMGR_SNET", "version: " + Integer.toString(uuid) + ", routineID:" + routineID +",uuid：" + length);
                        }

                        // Joins five fields with ~. For example, uuid 7, routine "r", length 3,
                        // data "abc" and code 0 give "7~r~3~abc~0".
                        UnityPlayer.UnitySendMessage("PubSFGO", "OnSNetCallback", Integer.toString(uuid) + "~" + s + "~" + Integer.toString(length) + "~" + dataString + "~" +Integer.toString(code));
                    }
                }, _parmList);
    }

    public static native int I(Context context, String appID, String appKey, String productCode,
                                        String productVersion, String channelCode, String channelUserID, String deviceTypeID,
                                        int isShowFloat, int isFastLogin, int isLandscape, int debugLevel, SDKCallback sdkCallback,
                                        ParmList parmList);

    /**
     * Defines the events that native code raises. The anonymous class in InitModule implements it,
     * and three of its methods declare UnsupportedEncodingException because of their UTF-8
     * conversions.
     */
    public interface SDKCallback {

        void infoCallback(String type, String msg);

        void warnCallback(String type, String msg);

        void logCallback(String msg);

        void tokenCallback(int type, String msg);

        void initCallback(int type, String msg);

        void loginTokenCallback(String msg) throws UnsupportedEncodingException;

        void dimenCallback(String msg) throws UnsupportedEncodingException;

        void heartCallback(int msg);

        void paramVerifyCallback(int msg);

        void exitAppCallback(int type, String msg);

        void exceptionCallback(int type, String msg);

        void SNetCallback(int uuid, String routineID, int length, byte[] data, int code) throws UnsupportedEncodingException;

    }

    /**
     * param is typed Object so it can carry both the String from CmdCall and the MotionEvent from
     * ExcuteMotionEventCmd.
     */
    public static native int C(int cmd, Object param);

    public static native int CNI(int cmd);

    public static native boolean GLT();

    public static native int GD();

    public static native int SNR(String version, int uuid, int length, byte[] data, int code);

    public static native int ISN(int maxPackSize, int maxSendDataSize, int timeout);

}
