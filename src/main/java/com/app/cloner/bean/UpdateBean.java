/*
 * Update-info fields, filled from the server's reply by ApiManager.getMessageInfo.
 */
package com.app.cloner.bean;

/**
 * 应用更新的信息
 */
public class UpdateBean {

        public int state;
        public String title;
        public String messageinfo;
        public String url;
        public int isopen;
}
