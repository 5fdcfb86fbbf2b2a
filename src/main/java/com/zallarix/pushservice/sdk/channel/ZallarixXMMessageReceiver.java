/*
 * Receives Xiaomi push (MiPush) callbacks and mostly just logs them, after handing each one to the
 * PushMessageReceiver base implementation. The only path with an effect is a successful "register"
 * result. Its first command argument gets the suffix "_2" and is passed as a BoundApplicationInfo
 * device ID to the proxy's bind-success handler. Clicked-notification handling logs the content,
 * the first non-empty routing target and the extra map.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

//继承PushMessageReceiver
public class ZallarixXMMessageReceiver extends PushMessageReceiver {

  //透传消息回调
  @Override
  public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    LogTool.i("ZallarixXMMessageReceiver(onReceivePassThroughMessage):" + message.toString());
    super.onReceivePassThroughMessage(context, message);
  }

  //点击通知回调
  @Override
  public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    super.onNotificationMessageClicked(context, message);
    String content = message.getContent();
    String topic = null;
    String alias = null;
    String account = null;
    // Only one of topic, alias and account is kept. For example, a message with both a topic and
    // an alias logs the topic and null for the alias.
    if (!TextUtils.isEmpty(message.getTopic())) {
      topic = message.getTopic();
    } else if (!TextUtils.isEmpty(message.getAlias())) {
      alias = message.getAlias();
    } else if (!TextUtils.isEmpty(message.getUserAccount())) {
      account = message.getUserAccount();
    }
    LogTool.i("ZallarixXMMessageReceiver(onNotificationMessageClicked):" + content + ";" + topic + ";" + alias + ";" + account);

    // Extras are only logged here and nothing from them is forwarded. A null extra map skips the
    // loop.
    if (message.getExtra() != null) {
      Map<String, String> map = message.getExtra();
      for (Map.Entry<String, String> entry : map.entrySet()) {
        LogTool.d("onNotificationMessageArrived," + entry.getKey() + " " + entry.getValue());
      }
    }
  }

  //通知消息回调
  @Override
  public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    super.onNotificationMessageArrived(context, message);
    LogTool.i("onNotificationMessageArrived is called. " + message.getContent() +  "," + message.getExtra().size());
  }


  //接收消息回调
  @Override
  public void onReceiveMessage(Context context, MiPushMessage message) {
    LogTool.d("ZallarixXMMessageReceiver(onReceiveMessage):" + message.toString());
    super.onReceiveMessage(context, message);
  }

  //命令响应回调
  @Override
  public void onCommandResult(Context context, MiPushCommandMessage message) {
    LogTool.d("ZallarixXMMessageReceiver(onCommandResult):" + message.toString());
    super.onCommandResult(context, message);
  }

  //注册结果回调
  @Override
  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    LogTool.d("onReceiveRegisterResult is called. " + message.toString());
    super.onReceiveRegisterResult(context, message);
    String command = message.getCommand();
    // Other commands reaching this callback are ignored, so only "register" can produce a device
    // ID.
    if ("register".equals(command)) {
      // A result code of 0 counts as success. Any other code skips binding, so no device ID is
      // reported for that attempt.
      if (message.getResultCode() == 0L) {
        List<String> arguments = message.getCommandArguments();
        LogTool.d("SUFFIX, getRegisteredDeviceInfo: set XM suffix _2");
        BoundApplicationInfo info = new BoundApplicationInfo();
        // 小米通道的设备ID加上后缀 _2
        info.deviceId = arguments.get(0) + ZallarixPushProxy.XM_TOKEN_SUFFIX;
        ZallarixPushProxy.onBindApplicationSuccess(info, context);
      }
    }
  }

  @Override
  public void onRequirePermissions(Context context, String[] permissions) {
    super.onRequirePermissions(context, permissions);
    LogTool.d("xiaomi push lack permission:\n");
    // Each missing permission is logged on its own line. An empty array logs only the header line.
    for (int i = 0, length = permissions.length; i < length; i ++) {
      LogTool.d( "\n" + permissions[i]  );
    }
  }
}
