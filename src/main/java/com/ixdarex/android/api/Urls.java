/*
 * Holds server addresses. UploadLog posts zipped logs to PostFeedback2, and
 * ApiManager.getMessageInfo builds its query on UPDATE_URL.
 */
package com.ixdarex.android.api;

public class Urls {
    public static final String FAQ_URL = "https://static.app-service.example/english/help02.html";
    public static final String FEEDBACK_URL = "https://static.app-service.example/common/User_feedback_abroad.html";
    public static final String PostFeedback2 = "https://wsv1.app-service.example/api/UserFeedBack/UploadLogFile";
    public static final String UPDATE_URL = "https://fw.app-service.example/api/Orders/GetMessageInfo2";
}
