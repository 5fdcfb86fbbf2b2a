/*
 * Shared constants: a log tag, service-type keys, the name of the Unity GameObject that receives
 * messages, and the request code for a sign-in intent.
 */
package com.zallarix.hms.Util;

public class Constants {

    public static final String TAG = "DY_HMS";
	
	public static final String GameService_Type = "GameService_Type";
	/** @brief 登录验证*/
	public static final String GameService_Type_SignIn = "GameService_Type_SignIn";


	/** 接收消息的Unity GameObject名 */
	public static final String UnityGameobjectName="HuaweiSDK_Unity_GameObject";
	/** @brief 登录验证Intent请求码*/
	public static final int GameService_SignIn_Intent_Code = 3000;
}
