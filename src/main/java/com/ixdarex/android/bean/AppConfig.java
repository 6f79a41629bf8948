/*
 * Shared string keys and one integer result code used elsewhere.
 */
package com.ixdarex.android.bean;

public class AppConfig {
    public static final String SP="wxLocationElves";
    public static final int RESULT_INSTALL = 10010;
    public static final String SPVIP="vip";

}
