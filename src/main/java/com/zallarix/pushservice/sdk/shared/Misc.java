package com.zallarix.pushservice.sdk.shared;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

public class Misc {

    public static final boolean CONFIG_XLOG = true;
    public static final String ATTACH_COMPONENT = "attach_component";

    public static List<String> SERVICE_COMPONENTS = null;
    public static String PACKAGE = null;


    public static String getLocalVersionString(Context context) {
        String manifestVerName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            manifestVerName = pi.versionName;
        } catch (Exception ex) {
            return null;
        }
        return manifestVerName;
    }

    public static String getFileMD532(String filepath){
        try (FileInputStream in = new FileInputStream(filepath)) {
            File file = new File(filepath);
            FileChannel ch = in.getChannel();
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
            byte[] bytes = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                if ((b & 0XFF) < 0X10) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(b & 0XFF));
            }

            return stringBuilder.toString();
        } catch (Exception e){
            return null;
        }
    }

    public static String md5Encode(String strSrc) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] chars = strSrc.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        byte[] md5Bytes = md5.digest(bytes);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = (md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static void deleteRecursive(File localFile) {
        if (localFile.isFile()) {
            localFile.delete();
        } else if (localFile.isDirectory()) {
            File[] ls = localFile.listFiles();
            for (File file : ls) {
                deleteRecursive(file);
            }
            localFile.delete();
        }
    }

    public static List<String> listFileRecursive(File localFile) {
        List<String> pathList = null;
        if (null != localFile && localFile.exists() && localFile.isDirectory()) {
            File[] ls = localFile.listFiles();
            if (null == ls || 0 == ls.length) {
                return null;
            }
            pathList = new LinkedList<String>();
            for (File file : ls) {
                if (file.isFile()) {
                    pathList.add(file.getAbsolutePath());
                } else if (file.isDirectory()) {
                    List<String> subList = listFileRecursive(file);
                    if (null != subList) {
                        pathList.addAll(subList);
                    }
                }
            }
        }
        return pathList;
    }

    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return code;
    }

    public static String readStringFromFile(File file) {
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while (null!=(line=br.readLine())) {
                sb.append(line + '\n');
            }
            br.close();
            String context = sb.toString();
            return context;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeStringToFile(File file, String context) {
        try {
            FileWriter fw = new FileWriter(file, false);
            fw.write(context);
            fw.flush();
            fw.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static byte[] toByteArray(String filename) throws IOException {

        File f = new File(filename);
        if (!f.exists()) {
            throw new FileNotFoundException(filename);
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // the stream stays null when the file could not be opened
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bos.close();
        }
    }

    public static boolean writeBytesToFile(byte[] bytes, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                File pathFile = file.getParentFile();
                pathFile.mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes, 0, bytes.length);
            fos.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public static String getIPAddress(String host) {
        try {
            InetAddress ia = InetAddress.getByName(host);
            host = ia.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    public static boolean isVirtualMachine() {
        if (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("generic"))
            return true;
        if (!TextUtils.isEmpty(Build.BOARD) && Build.BOARD.toLowerCase().contains("unknown"))
            return true;
        if (!TextUtils.isEmpty(Build.BOOTLOADER) && Build.BOOTLOADER.toLowerCase().contains("unknown"))
            return true;
        if (!TextUtils.isEmpty(Build.DEVICE) && Build.BRAND.toLowerCase().contains("generic"))
            return true;
        if (!TextUtils.isEmpty(Build.MODEL) && Build.BRAND.toLowerCase().contains("sdk"))
            return true;
        if (!TextUtils.isEmpty(Build.PRODUCT) && Build.BRAND.toLowerCase().contains("sdk"))
            return true;
        return false;
    }

    public static String getDeviceID(Context context){
        String uniqueId = "";
        try {
            uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + "_" + Build.SERIAL;
        } catch (Exception e){
            e.printStackTrace();
        }
        return uniqueId;
    }

    public static String getDeviceName() {
        String deviceName = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            if (null == manufacturer) manufacturer = "";
            String model = Build.MODEL;
            if (null == model) model = "";
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model).trim();
            } else {
                deviceName = (capitalize(manufacturer) + " " + model).trim();
            }
        } catch (Exception e) {}
        return deviceName;
    }

    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
