// Stand-in for the virtual-space engine's InstallResult (not the real engine).
package com.elrozo.virtual.remote;

public class InstallResult {

    public boolean isSuccess;
    public String packageName;
    public String error;
}
