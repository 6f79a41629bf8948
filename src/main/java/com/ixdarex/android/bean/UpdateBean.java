/*
 * Plain holder for an update notice's text, link and integer flags.
 */
package com.ixdarex.android.bean;

public class UpdateBean {

    public String title;
    public String url;
    public int state;
    public String messageinfo;
    public int isopen;
}
