/*
 * Gathers device and app details into public fields at construction. The channel is read from app
 * metadata and the rest from Build and AppUtil.
 */
package com.ixdarex.android.bean;

import android.content.Context;
import android.os.Build;

import com.ixdarex.android.mult.utils.AppUtil;

public class BasicBean {

     public String androidid;
     public String pKey;
     public String androidver;
     public int Channel;
     public String phoneModel;
     public String versionName;
     public String IMEI;
     public int versionCode;
     public String uniqueId;

    public BasicBean(Context context) {
        String channel= AppUtil.getAppMetaData(context,"REQUEST_CHANNEL");

            // A channel value that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException out of the constructor.
            Channel = Integer.parseInt(channel);

        phoneModel = Build.MODEL;
        versionName = AppUtil.getVersion(context);
        IMEI="0";
        versionCode = AppUtil.getVersionCode(context);
        uniqueId = AppUtil.getUniqueid(context);
        androidver = Build.VERSION.RELEASE;
        androidid = "";
        pKey = "YOUR_PKEY";
    }
}
