/*
 * Parcelable carrier of an app's package name, path and fast-open flag. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package com.ixdarex.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfoLite implements Parcelable {

    public String packageName;
    public String path;
    public boolean fastOpen;

    public AppInfoLite(String packageName, String path, boolean fastOpen) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
    }

    protected AppInfoLite(Parcel in) {
        packageName = in.readString();
        path = in.readString();
        fastOpen = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(path);
        // The flag is stored as one byte: true becomes 1, and reading treats any non-zero byte as
        // true. Reordering these writes would break decoding through CREATOR.
        dest.writeByte((byte) (fastOpen ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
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
}
