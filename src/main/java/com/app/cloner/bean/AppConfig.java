/*
 * Shared constants: preference file names and an install request code.
 */
package com.app.cloner.bean;

public class AppConfig {

    public static final String SP="wxLocationElves";


    public static final String SPVIP="vip";

    public static final int RESULT_INSTALL = 10010;

}
