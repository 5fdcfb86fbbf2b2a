/*
 * Keeps a process-wide list of scheduled local notifications, saves each one to SharedPreferences
 * under keys ending in its tag, and posts each one when its time arrives. onStart reads the
 * "startType" extra and then reloads, adds, removes, clears or reschedules entries. Any path that
 * picks a message to save writes that message's fields and rebuilds the underscore-joined tag
 * index "notify_all_tags" from the list. A daemon Timer calls checkLocalPushStatue every 60 or 180
 * seconds. That check posts due entries, moves repeating ones forward and drops one-shot ones from
 * the list and from stored fields. The list is changed only while holding the service's monitor,
 * because the timer thread and onStart both use it.
 */
package com.zallarix.localnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A started service only: onBind returns null, so callers reach it only through start intents
 * whose extras pick the action.
 */
public class DYNotificationService extends Service {

    public DYNotificationService()
    {
    }

    /**
     * The Context argument is ignored; Android creates services through the no-argument
     * constructor above.
     */
    public DYNotificationService(Context context) {

    }

    /**
     * Static, so it outlives a single service instance while the process lives. onCreate still
     * rebuilds it from storage. Entries stay unique by _tag as long as every insert goes through
     * addOrUpdateMessageInList.
     */
    private static List<DYNotificationMessage> mMessageList = new ArrayList<DYNotificationMessage>();;
    /**
     * Only one timer is live at a time, because setSchedule cancels the previous one before
     * creating a new one.
     */
    private Timer _timer=null;

    //告诉Service是否是前台运行
    private boolean mIsForeground=false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Uses the same lock that onStart and the timer task use around the shared list.
        synchronized (DYNotificationService.this) {
            //重建提醒list.
            loadAllSavedNotifMsg();
        }

        // The first check runs at once (delay 0), then every 180 s.
        setSchedule(180);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            synchronized (DYNotificationService.this) {
                DYNotificationMessage saveNotifMsg = null;
                boolean bShouldSave = false;
                // Values 0 and 1 refresh, 2 adds or replaces, 3 refreshes and polls every 60 s, 4
                // cancels one tag, 5 cancels all, 6 and 7 mark background or foreground and set
                // the poll period to 60 or 180 s. A missing extra means 0, and unknown values
                // match no case and do nothing.
                int iStartType = intent.getIntExtra("startType", 0);

                switch (iStartType) {
                    case 0: {
                        //从后台唤醒服务
                        //更新提醒
                        if (mMessageList.size() > 0) {
                            // Re-saves the last element, which is the most recently added or
                            // replaced entry because addOrUpdateMessageInList appends. The index
                            // is then rebuilt from the whole list below.
                            saveNotifMsg = mMessageList.get(mMessageList.size() - 1);
                            bShouldSave = true;
                        } else {
                            // saveNotifMsg stays null on this path, so the reload writes nothing
                            // back.
                            loadAllSavedNotifMsg();
                        }
                    }
                    break;
                    case 1: {
                        //从后台唤醒服务
                        //更新提醒
                        if (mMessageList.size() > 0) {
                            saveNotifMsg = mMessageList.get(mMessageList.size() - 1);
                            bShouldSave = true;
                        }
                        else {
                            loadAllSavedNotifMsg();
                        }
                    }
                    break;
                    case 2: {
                        //新增或者重设提醒
                        DYNotificationMessage addNotiMsg = (DYNotificationMessage) intent.getSerializableExtra("UnityPlayerActivity");
                        if (addNotiMsg != null) {
                            addOrUpdateMessageInList(addNotiMsg);
                            saveNotifMsg = addNotiMsg;
                        }

                        bShouldSave = true;
                    }
                    break;
                    case 3: {
                        //后台服务轮询

                        //更新提醒
                        if (mMessageList.size() > 0) {
                            saveNotifMsg = mMessageList.get(mMessageList.size() - 1);
                            bShouldSave = true;

                            // Restarts the timer with a 60 s period; the new timer also checks at
                            // once.
                            setSchedule(60);
                        }
                        else {
                            loadAllSavedNotifMsg();

                            setSchedule(60);
                        }
                    }
                    break;
                    case 4: {
                        //cancelNotification,参数包含 removeTag
                        int tag = intent.getIntExtra("removeTag",0);
                        // saveNotifMsg stays null in this case, so the index is rebuilt here from
                        // the list, which no longer holds the tag.
                        removeNotifMsgFromList(tag);
                        updateAllTags();

                        String strTag ="";
                        boolean b = true;
                        try {
                            // The tag becomes the key suffix, e.g. tag 7 gives notify_title_7,
                            // notify_msg_7, notify_time_7 and notify_repeat_7.
                            strTag = String.valueOf(tag);
                        } catch (Exception e) {
                            b = false;
                        }

                        if(b && !strTag.isEmpty()){
                            removeSaveNotification(strTag);
                        }

                        NotificationManager nManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                        // Also removes any posted notification with that id, since
                        // showNotification posts with the tag as its id.
                        nManager.cancel(tag);
                    }
                    break;
                    case 5: {
                        //cancelAll
                        mMessageList.clear();

                        // Clears the stored fields of every indexed tag, then empties the index.
                        // When the index is already empty, bShouldSave is set but nothing is
                        // written because saveNotifMsg is null.
                        String strTags = getStringForKey("notify_all_tags","");
                        if(null != strTags && !strTags.equals("")){
                            String[] tagArray = strTags.split("_");
                            for(String strTag : tagArray){
                                if(null != strTag && !strTag.equals("")){
                                    removeSaveNotification(strTag);
                                }
                            }

                            setStringForKey("notify_all_tags", "");
                        }
                        else {
                            bShouldSave = true;
                        }
                    }
                    break;
                    case 6: {
                        // Cases 6 and 7 only record background or foreground and change the poll
                        // period; nothing is saved because saveNotifMsg stays null.
                        bShouldSave = true;
                        mIsForeground = false;

                        setSchedule(60);
                    }
                    break;
                    case 7: {
                        mIsForeground = true;
                        setSchedule(180);
                        bShouldSave = true;
                    }
                    break;

                }

                // Writes the chosen message's four keys, then rebuilds the index from the list,
                // e.g. list tags 3 and 7 give "3_7".
                if (bShouldSave && saveNotifMsg != null) {
                    saveNotifMsg(saveNotifMsg);
                    updateAllTags();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated service starts its own timer in onCreate; this one must not keep checking.
        if (_timer != null) {
            _timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setStringForKey(String key, String value) {
        // All state lives in the private preferences file "DY_pref_name"; commit() writes
        // synchronously, so the value is stored before this returns.
        SharedPreferences sharedPreferences = getSharedPreferences("DY_pref_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getStringForKey(String key, String defaultValue) {
        SharedPreferences sharedPreferences = getSharedPreferences("DY_pref_name", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    public void removeStringForKey(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("DY_pref_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * sec is the period in seconds, e.g. 180 gives 180000 ms. The daemon flag keeps the timer
     * thread from holding the JVM open. cancel and purge drop the old timer's pending task.
     */
    private void setSchedule(int sec){
        if(_timer!=null)
        {
            _timer.cancel();
            _timer.purge();
        }

        _timer= new Timer(true);

        TimerTask  task=new TimerTask(){
            public void run(){
                // Whole seconds since the epoch, the same unit as _notifTime.
                int curSeconds=(int)(System.currentTimeMillis() / 1000);
                checkLocalPushStatue(curSeconds);
            }
        };

        _timer.schedule(task,0,sec*1000);
    }

    /**
     * Writes only the four per-tag fields, not the index, so callers must also call updateAllTags
     * for loadAllSavedNotifMsg to find the entry. Any exception is caught and ignored.
     */
    private void saveNotifMsg(DYNotificationMessage addNotiMsg){

        try {
            String strTag = String.valueOf(addNotiMsg._tag);
            setStringForKey("notify_title_" + strTag, addNotiMsg._title);
            setStringForKey("notify_msg_" + strTag, addNotiMsg._message);
            setStringForKey("notify_time_" + strTag, String.valueOf(addNotiMsg._notifTime));
            setStringForKey("notify_repeat_" + strTag, String.valueOf(addNotiMsg._repeatType));
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the list with the entries named in the index. For example, "3_7" reads keys ending
     * in _3 and _7. A tag that is not an int, or whose msg is empty, is skipped.
     */
    private void loadAllSavedNotifMsg() {
        mMessageList.clear();

        String strTags = getStringForKey("notify_all_tags", "");
        if (null != strTags && !strTags.equals("")) {
            String[] tagArray = strTags.split("_");

            for (String strTag : tagArray) {
                if (null != strTag && !strTag.equals("")) {
                    //开始读数据
                    int tag = 0;

                    try {
                        tag = Integer.parseInt(strTag);
                    } catch (NumberFormatException nfe) {
                        Log.d("System.out", "strTag:" + strTag + "parse to int error");
                        continue;
                    }

                    String title = getStringForKey("notify_title_" + strTag, "");
                    String msg = getStringForKey("notify_msg_" + strTag, "");

                    if(null == msg || msg.equals("")){
                        //msg为空，保存无意义
                        continue;
                    }

                    long notifTime = 0;
                    String strNotifTime = getStringForKey("notify_time_" + strTag,"");
                    if(null != strNotifTime && !strNotifTime.equals("")){
                        try{
                            notifTime = Long.parseLong(strNotifTime);
                        }
                        catch (NumberFormatException nfe) {
                            // A missing or unreadable time becomes "now". The entry is then not
                            // due at a check in the same second, but it fires at a later check
                            // that comes within 360 s.
                            notifTime = System.currentTimeMillis() / 1000;
                        }
                    }
                    else {
                        notifTime = System.currentTimeMillis() / 1000;
                    }

                    int repeatType = 0;
                    String strRepeatType = getStringForKey("notify_repeat_" + strTag, "");
                    if (null != strRepeatType && !strRepeatType.equals("")) {
                        try {
                            repeatType = Integer.parseInt(strRepeatType);
                        } catch (NumberFormatException nfe) {
                            // 0 falls into the default branch of the check, so the entry fires
                            // once.
                            repeatType = 0;
                        }
                    }

                    DYNotificationMessage readNotifMsg = new DYNotificationMessage(title,msg,notifTime,repeatType,true,"",tag);
                    // Goes through replace logic, so a tag listed twice in the index, e.g. "3_3",
                    // ends up as one entry.
                    addOrUpdateMessageInList(readNotifMsg);
                }
            }
        }
    }

    /**
     * Removes only the per-tag fields; the index string is left as it is.
     */
    private void removeSaveNotification(String strTag){
        removeStringForKey("notify_title_" + strTag);
        removeStringForKey("notify_msg_" + strTag);
        removeStringForKey("notify_time_" + strTag);
        removeStringForKey("notify_repeat_" + strTag);
    }

    /**
     * Removes the first entry with the tag and stops, relying on each tag appearing once. Removing
     * inside the indexed loop is fine only because of the immediate break.
     */
    private void removeNotifMsgFromList(int removeTag){
        if(mMessageList.size() > 0){
            int listSize = mMessageList.size();
            for(int i=0; i<listSize; i++)
            {
                if(mMessageList.get(i)==null)
                {
                    continue;
                }

                if(removeTag == mMessageList.get(i)._tag)
                {
                    mMessageList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Joins tags in list order and skips null entries. The isEmpty check keeps a leading "_" out,
     * e.g. tags 3 and 7 give "3_7", and an empty list gives "".
     */
    private void updateAllTags() {
        int listSize = mMessageList.size();
        if (listSize == 0) {
            setStringForKey("notify_all_tags", "");
        } else {
            String strTags = "";

            for (int i = 0; i < listSize; i++) {
                DYNotificationMessage notifMsg = mMessageList.get(i);
                if (notifMsg == null) {
                    continue;
                }

                String strTag = "";
                try {
                    strTag = String.valueOf(notifMsg._tag);
                } catch (Exception e) {
                    continue;
                }

                if (!strTags.isEmpty()) {
                    strTags += "_";
                }

                strTags += strTag;
            }

            setStringForKey("notify_all_tags", strTags);
        }
    }

    /**
     * Replace semantics: any entry with the same tag is dropped and the new one goes to the end,
     * where onStart cases 0, 1 and 3 look for it.
     */
    private void addOrUpdateMessageInList(DYNotificationMessage addNotiMsg) {
        removeNotifMsgFromList(addNotiMsg._tag);

        mMessageList.add(addNotiMsg);
    }

    /**
     * sec is the current epoch seconds. An entry is due when its time is before sec, and it is
     * shown only when it is late by at most 360 s. With sec 1000, time 700 fires (gap 300), while
     * time 600 (gap 400) is not shown but is moved on or dropped like a shown one.
     */
    private void checkLocalPushStatue(int sec)
    {
        // This size check is done without the lock only to skip work; the list is read again under
        // the lock.
        if(mMessageList.size()>0)
        {
            synchronized (DYNotificationService.this) {
                int listSize = mMessageList.size();

                // One-shot entries are collected and removed after the loop, so removal does not
                // shift the indices being walked.
                List<DYNotificationMessage> notifyListSend = new ArrayList<DYNotificationMessage>();
                for (int i = 0; i < listSize; i++) {
                    DYNotificationMessage notifMsg = mMessageList.get(i);
                    if (notifMsg == null) {
                        continue;
                    }

                    if (notifMsg._notifTime < sec)            //如果提醒时间小于当前时间，表示已经到期，但超过6分钟容差的不显示
                    {
                        if (!mIsForeground && (sec - notifMsg._notifTime <= 360)) {
                            showNotification(notifMsg);
                        }

                        switch (notifMsg._repeatType) {
                            // Handles 0 and any value not listed below as one-shot.
                            default: {//不重复
                                notifyListSend.add(notifMsg);

                                //剔除存储
                                String strTags = getStringForKey("notify_all_tags", "");
                                if (!strTags.equals("")) {
                                    //存在这个tag,删除
                                    String strTag = "";
                                    boolean b = true;
                                    try {
                                        strTag = String.valueOf(notifMsg._tag);
                                    } catch (Exception e) {
                                        b = false;
                                    }

                                    if (b && strTags.contains(strTag)) {
                                        //存在tag,删除
                                        removeSaveNotification(strTag);
                                    }
                                }
                            }
                            break;
                            case 1: // 每年
                            {
                                // The next time counts from the check time, not the old due time.
                                // For example, a yearly entry checked at sec 1100 moves to
                                // 31537100. It is re-saved so that a reload keeps the new time,
                                // and its tag stays indexed.
                                notifMsg._notifTime = (sec + 31536000L);

                                saveNotifMsg(notifMsg);
                            }
                            break;
                            case 2:        // 每月
                            {
                                // A fixed 30-day step (2592000 = 30 × 86400), not a calendar
                                // month.
                                notifMsg._notifTime = (sec + 2592000L);

                                saveNotifMsg(notifMsg);
                            }
                            break;
                            case 3:        // 每日
                            {
                                notifMsg._notifTime = (sec + 86400L);

                                saveNotifMsg(notifMsg);
                            }
                            break;

                            case 4:        //每时
                            {
                                notifMsg._notifTime = (sec + 3600L);

                                saveNotifMsg(notifMsg);
                            }
                            break;
                            case 5:        //每分
                            {
                                notifMsg._notifTime = (sec + 60L);

                                saveNotifMsg(notifMsg);
                            }
                            break;
                            case 6:        //每秒
                            {
                                // Because checks run every 60 or 180 s, the entry is due at each
                                // check: with a 60 s period the gap is 59 s, so it fires every
                                // poll.
                                notifMsg._notifTime = sec + 1;

                                saveNotifMsg(notifMsg);
                            }
                            break;
                            case 7:        //每周
                            {
                                notifMsg._notifTime = sec + 604800L;

                                saveNotifMsg(notifMsg);
                            }
                            break;
                            case 8:        //每季度
                            {
                                // A fixed 90-day step (7776000 = 90 × 86400).
                                notifMsg._notifTime = sec + 7776000L;

                                saveNotifMsg(notifMsg);
                            }
                            break;
                        }
                    }
                }

                int listSendSize = notifyListSend.size(); //需要删除的项
                for (int j = 0; j < listSendSize; j++) {
                    DYNotificationMessage removeMsg = notifyListSend.get(j);
                    // remove(Object) drops the collected entries by equals.
                    mMessageList.remove(removeMsg);
                }

                if (listSendSize > 0) {
                    updateAllTags();
                }
            }
        }
    }

    /**
     * Appends a line of prefix plus "yyyy-MM-dd HH:mm:ss" to a file under
     * filePath/localNotification/, named from Calendar YEAR and MONTH. If opening or locking
     * fails, it logs the error, closes the stream and returns.
     */
    private void writeNotifyTimeToFile(String strTag, String filePath)
    {
        Calendar cd=Calendar.getInstance();

        String path = filePath + "/localNotification/";
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();

        path = path + cd.get(Calendar.YEAR) + "-"+cd.get(Calendar.MONTH) + "-"+"localNotification.txt";
        File file = new File(path);
        FileOutputStream fos = null;
        FileChannel channel = null;
        FileLock lock = null;
        try {
            fos = new FileOutputStream(file, true);
            channel = fos.getChannel();
            // Blocks until an exclusive lock on the whole file is held, so concurrent writers do
            // not interleave lines.
            lock = channel.lock();
        } catch (Exception e) {
            Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e.getMessage());
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e1.getMessage());
                }
            }
            return;
        }
        if (null != lock) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String strDateTime = formatter.format(new Date());

                fos.write((strTag + strDateTime + "\n").getBytes());
                fos.flush();
                lock.release();
            } catch (IOException e) {
                Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e.getMessage());
            }
        }

        if (null != fos) {
            try {
                // Closing the stream also closes its channel.
                fos.close();
            } catch (IOException e) {
                Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e.getMessage());
            }
        }
    }

    private void setNotificationChannel(String channelId, String channelName, Notification.Builder notification, NotificationManager mNotificationManager) {
        mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        notification.setChannelId(channelId);
    }

    /**
     * Posts with id _tag, so a later post with the same tag replaces the earlier one. It returns
     * early below API 11, where Notification.Builder is not available.
     */
    private void showNotification(DYNotificationMessage showMsg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(getApplicationInfo().icon);
        // 设置通知显示时间
        builder.setWhen(System.currentTimeMillis());
        // 设置状态栏滚动提示文字
        builder.setTicker(showMsg._message);
        // 设置通知消息提示标题
        builder.setContentTitle(showMsg._title);
        //设置通知消息提示内容
        builder.setContentText(showMsg._message);
        // 点击后自动清除通知
        builder.setAutoCancel(true);

        Intent mainIntent = new Intent();
        // Targets the activity class named in the message, resolved against this app's context.
        mainIntent.setClassName(DYNotificationService.this, showMsg._mainActivityName);
        Bundle b = new Bundle();
        // The launched activity can read this boolean to tell that the notification opened it.
        b.putBoolean("FromDYNotificationService",true); //添加此参数
        mainIntent.putExtras(b);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23. With request code 0 and FLAG_UPDATE_CURRENT,
            // intents for the same activity share one PendingIntent, whose extras are refreshed
            // each time.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Plays the custom sound URI when one is given and sound is on, the default sound when no
        // URI is given, and vibration only when sound is off.
        if (showMsg._bUseSound) {
            if (!TextUtils.isEmpty(showMsg._soundPath)) {
                builder.setSound(Uri.parse((showMsg._soundPath)));
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        } else {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setNotificationChannel(this.getPackageName(), this.getPackageName(), builder, nm);
        }

        nm.notify(showMsg._tag, builder.build());

        // null when external storage is not available, in which case no log line is written.
        File file = getApplication().getExternalFilesDir(null);
        if (file != null) {
            writeNotifyTimeToFile("ShowNotification_time: ", file.getAbsolutePath());
        }
    }
}
