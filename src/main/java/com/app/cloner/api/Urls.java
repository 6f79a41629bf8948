/*
 * Fixed server addresses: the update-info endpoint, a feedback web page, and the log-upload
 * endpoint used by UploadLog.
 */
package com.app.cloner.api;

public class Urls {

    /**
     * All three endpoints use HTTPS.
     */
    public final static String UPDATE_URL = "https://mfs.appvendor.example/api/Orders/GetMessageInfo2";
    public final static String FEEDBACK_URL = "https://static.appvendor.example/common/User_feedback_abroad.html";
    public final static String PostFeedback2 = "https://wsv1.appvendor.example/api/UserFeedBack/UploadLogFile";


}
