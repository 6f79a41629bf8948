/*
 * Static helpers over private SharedPreferences. Strings and booleans live in "MYSP", ints in
 * "fans", and serialized objects in the file named by AppConfig.SP, so a value must be read back
 * with the matching getter. Objects go through Java serialization and are stored as hex text,
 * encoded with bytesToHexString and decoded with StringToBytes.
 */
package com.ixdarex.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdarex.android.bean.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SpUtil {
    private static final String SP="MYSP";

    /**
     * apply() writes to disk asynchronously, but getString sees the new value at once.
     */
    public static  void putString(Context ctx,String key,String value){
        ctx.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putString(key,value).apply();
    }

    public static String getString(Context ctx,String key,String DefV){
        return ctx.getSharedPreferences(SP,Context.MODE_PRIVATE).getString(key,DefV);
    }

    public static  void putBoolean(Context ctx,String key,boolean value){
        ctx.getSharedPreferences(SP,Context.MODE_PRIVATE).edit().putBoolean(key,value).apply();
    }

    public static boolean getBoolean(Context ctx,String key,boolean defValue){
        return ctx.getSharedPreferences(SP,Context.MODE_PRIVATE).getBoolean(key,defValue);
    }
    /**
     * This uses a different file from the string and boolean helpers, so a key saved here cannot
     * be read back with getString or getBoolean.
     */
    public static void putInt(Context ctx, String key, int value) {
        ctx.getSharedPreferences("fans", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int defaultV) {
        return ctx.getSharedPreferences("fans", Context.MODE_PRIVATE).getInt(key, defaultV);
    }
    /**
     * obj must be Serializable; otherwise writeObject throws, the exception is only printed, and
     * the stored value stays unchanged. commit() writes synchronously before returning.
     */
    public static void saveObject(Context context,Object obj, String tag){
        try {
            SharedPreferences preferences= context.getSharedPreferences(AppConfig.SP,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            //创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            //将对象写入字节流
            oos.writeObject(obj);
            //将字节流编码成十六进制字符串
            String hexString = bytesToHexString(baos.toByteArray());
            editor.putString(tag, hexString);
            editor.commit();
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the tag is absent, empty, not valid hex, or fails to deserialize. Every
     * failure is caught and printed.
     */
    public static Object getObject(Context context,String tag){
       try {
           SharedPreferences preferences = context.getSharedPreferences(AppConfig.SP, Context.MODE_PRIVATE);
           if (preferences.contains(tag)) {
               String hexString = preferences.getString(tag, "");
               if (TextUtils.isEmpty(hexString)){
                   return null;
               }
               // A null result from malformed hex makes the stream constructor throw, and the
               // catch turns that into null.
               byte[] bytes = StringToBytes(hexString);
               ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
               ObjectInputStream ois = new ObjectInputStream(bais);
               return ois.readObject();
           }
       }catch (Exception e){
           e.printStackTrace();
       }
        return null;
    }
    /**
     * Each byte becomes two uppercase hex digits, and & 0xFF maps a negative byte into 0..255.
     * Example: -1 gives 255, "ff", then "FF"; 10 gives "a", padded to "0A". Null input returns
     * null and empty input returns "".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        if ((src == null) || (src.length <= 0)) {
            return "";
        }
        StringBuffer sb = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv.toUpperCase());
        }
        return sb.toString();
    }
    /**
     * Reverses bytesToHexString after uppercasing and trimming. An odd length or any non-hex
     * character returns null.
     */
    public static byte[] StringToBytes(String src) {
        src = src.toUpperCase().trim();
        int len = src.length();
        if (len % 2 != 0) {
            return null;
        }
        byte[] result = new byte[src.length() / 2];
        for (int i = 0; i < src.length(); i++) {
            int firstByte = -1;
            int char1 = src.charAt(i);
            // 48..57 are '0'..'9' and map to 0..9; 65..70 are 'A'..'F' and map to 10..15 by
            // subtracting 55.
            if ((char1 >= 48) && (char1 <= 57)) {
                firstByte = char1 - 48;
            } else if ((char1 >= 65) && (char1 <= 70)) {
                firstByte = char1 - 55;
            } else {
                return null;
            }
            i++;
            int secondByte = -1;
            char1 = src.charAt(i);
            if ((char1 >= 48) && (char1 <= 57)) {
                secondByte = char1 - 48;
            } else if ((char1 >= 65) && (char1 <= 70)) {
                secondByte = char1 - 55;
            } else {
                return null;
            }
            // i now points at the second digit, so i/2 is the pair's index. Example: "0A" gives
            // 0*16+10=10, stored at index 1/2=0.
            int b = firstByte * 16 + secondByte;
            result[(i / 2)] = ((byte)b);
        }
        return result;
    }

    public static final String GUIDE_MAIN = "guide";
}
