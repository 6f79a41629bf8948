package com.app.cloner.api;

public class Urls {

    /**
     * All three endpoints use plain HTTP.
     */
    public final static String UPDATE_URL = "http://mfs.appvendor.example/api/Orders/GetMessageInfo2";
    public final static String FEEDBACK_URL = "http://static.appvendor.example/common/User_feedback_abroad.html";
    public final static String PostFeedback2 = "http://wsv1.appvendor.example/api/UserFeedBack/UploadLogFile";


}
