/*
 * Describes an app, either installed or an APK file on disk, and loads its icon lazily, keeping it
 * after the first success.
 */
package com.app.cloner.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppBean{

     public Drawable appDrawable;//应用图标
     public String appName;//应用名称
     public String packageName;//包名
     public String clonePackage;//克隆后的包名
     public String versionName;//版本name
     public String MD5;//Md5
     public int versionCode;//版本code


     public String appSize;
     public String appLauncherClassName="";//应用启动类
     public  int isInstalled;
     public String filePath;

    public String installed_time;
    public int jyvercode;


    //获取应用的图标
     public Drawable getAppIcon(Context context) {
         // A cached icon is returned at once; a null result is retried on the next call.
         if(appDrawable!=null){
             return appDrawable;
         }

        PackageManager mPackageManager = context.getPackageManager();
        // When isInstalled is 1, the icon comes from the APK at filePath, not from an installed
        // package.
        if (1==isInstalled) {
            PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(filePath,PackageManager.GET_ACTIVITIES);
            if(packageInfo==null){
                return null;
            }
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Archive info has no source paths, so they are pointed at the APK for
            // getApplicationIcon to load its resources.
            appInfo.sourceDir = filePath;
            appInfo.publicSourceDir = filePath;
            appDrawable = mPackageManager.getApplicationIcon(appInfo);
        } else {
            try {
                appDrawable = mPackageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        }
        return appDrawable;
    }
}
