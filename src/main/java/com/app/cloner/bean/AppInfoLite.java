/*
 * A Parcelable holding a package name, an APK path and a fast-open flag, so they can be passed
 * between Android components.
 */
package com.app.cloner.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfoLite implements Parcelable {
    public String packageName;  //包名
    public String path;     //路径
    public boolean fastOpen;

    public AppInfoLite(String packageName, String path, boolean fastOpen) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
    }

    /**
     * Fields are read in the order writeToParcel writes them; changing one order without the other
     * mixes up the fields.
     */
    protected AppInfoLite(Parcel in) {
        packageName = in.readString();
        path = in.readString();
        fastOpen = in.readByte() != 0;
    }

    public static final Creator<AppInfoLite> CREATOR = new Creator<AppInfoLite>() {
        @Override
        public AppInfoLite createFromParcel(Parcel in) {
            return new AppInfoLite(in);
        }

        @Override
        public AppInfoLite[] newArray(int size) {
            return new AppInfoLite[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(path);
        // The boolean takes one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (fastOpen ? 1 : 0));
    }
}
