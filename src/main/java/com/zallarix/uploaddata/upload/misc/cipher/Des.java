/*
 * Encrypts and decrypts strings with single DES, carried as upper-case hex, and with triple DES in
 * CBC mode, carried as Base64. Each method builds its own key and Cipher from the given strings,
 * so calls share nothing. A ciphertext decrypts only with the key it was encrypted with, and for
 * triple DES also the same IV. The DES pair declares its key and padding exceptions and returns ""
 * only when an algorithm is missing. The triple DES pair catches every exception, logs it and
 * returns "".
 */
package com.zallarix.uploaddata.upload.misc.cipher;

import android.util.Base64;

import com.zallarix.uploaddata.Utils.LogUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密解密类
 */
public class Des {
    /**
     * 加密，byteArrToHexString
     * @param plainText 明文字符串，即需要加密的字符串
     * @param password 密码串
     * @return 返回16进制的加密密文串
     * @throws InvalidKeySpecException
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public static String enCrypto(String plainText,String password) throws InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        String resultStr;
        StringBuilder sb=new StringBuilder();
        // DESKeySpec uses only the first 8 bytes of the password's default-charset encoding and
        // throws InvalidKeyException if there are fewer than 8.
        DESKeySpec desKeySpec =new DESKeySpec(password.getBytes());
        Cipher cipher = null;
        SecretKeyFactory keyFactory = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DES");
            // The bare name "DES" leaves mode and padding to the provider's defaults, so enCrypto
            // and deCrypto must resolve the same transformation to round-trip.
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("Des enCrypto error, " + e);
        }

        if(keyFactory!=null && cipher!=null) {
            cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(desKeySpec));
            byte[] buf=cipher.doFinal(plainText.getBytes());
            for (byte aBuf : buf) {
                String temp;
                // Masking with 0xff makes the byte unsigned, so -1 becomes "ff"; a single digit
                // such as "a" for 10 gets a leading 0, so every byte adds exactly two characters
                // before the string is upper-cased.
                temp = Integer.toHexString((0x000000ff & aBuf));
                if (temp.length() == 1)
                    sb.append('0');
                sb.append(temp);
            }
            resultStr=sb.toString();
            resultStr=resultStr.toUpperCase();
        }else{
            return "";
        }
        return resultStr;
    }
    /**
     * 解密，  hexstrToByteArr
     * @param cryptoText 密文字符串，即已经加密了的字符串
     * @param password 密码串，和加密密码串一样
     * @return 明文字符串，返回加密前的字符串
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public static String deCrypto(String cryptoText,String password) throws InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        DESKeySpec desKeySpec =new DESKeySpec(password.getBytes());
        Cipher cipher = null;
        SecretKeyFactory keyFactory = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("DES");
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e("Des deCrypto error, " + e);
        }

        byte[] cryptoBytes;
        if(keyFactory!=null && cipher!=null) {
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec));
            // Each pair of hex digits becomes one byte in either letter case, so "FF" becomes -1;
            // an odd-length input throws StringIndexOutOfBoundsException at the last substring,
            // and a non-hex pair throws NumberFormatException.
            cryptoBytes=new byte[cryptoText.length()/2];
            int i;
            for (i=0;i<cryptoText.length();i+=2){
                cryptoBytes[i/2]=(byte)Integer.parseInt(cryptoText.substring(i,i+2),16);
            }
        }else{
            return "";
        }
        // Decodes with the platform default charset, matching plainText.getBytes() in enCrypto.
        return new String(cipher.doFinal(cryptoBytes));
    }

    /**
     * 3des加密
     */
    public static String encryptBy3DES(String src,String key,String iv){
        String newStr = "";
        try {
            // DESedeKeySpec needs at least 24 key bytes and uses the first 24; a shorter key
            // throws, and the method returns "".
            DESedeKeySpec keySpec = new DESedeKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DEsede").generateSecret(keySpec);
            // iv 向量
            Cipher dCipher = Cipher.getInstance("DEsede/CBC/PKCS5Padding");
            dCipher.init(Cipher.ENCRYPT_MODE, secretKey,new IvParameterSpec(iv.getBytes()));
            byte[] encryptorByte = dCipher.doFinal(src.getBytes("utf-8"));

            // Base64.DEFAULT wraps long output and appends a newline, so the result can contain
            // line breaks; the Android decoder in decryptBy3DES skips them.
            newStr = new String(Base64.encode(encryptorByte,Base64.DEFAULT),"utf-8");

        } catch (Exception e) {
            LogUtils.e("eDId = " + e.getMessage());
        }
        return newStr;
    }

    /**
     * 3des解密
     */
    public static String decryptBy3DES(String src,String key,String iv){
        String newStr = "";
        try {
            DESedeKeySpec keySpec = new DESedeKeySpec(key.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DEsede").generateSecret(keySpec);
            // iv 向量
            Cipher dCipher = Cipher.getInstance("DEsede/CBC/PKCS5Padding");
            dCipher.init(Cipher.DECRYPT_MODE, secretKey,new IvParameterSpec(iv.getBytes()));
            // Expects the Base64 text from encryptBy3DES; a wrong key or IV typically fails the
            // padding check in doFinal, and the method returns "" rather than throwing.
            byte[] encryptorByte = Base64.decode(src.getBytes("utf-8"),Base64.DEFAULT);
            byte[] decryptorByte = dCipher.doFinal(encryptorByte);
            newStr = new String(decryptorByte,"utf-8");
        } catch (Exception e) {
            LogUtils.e("dDId = " + e.getMessage());
        }
        return newStr;
    }
}
