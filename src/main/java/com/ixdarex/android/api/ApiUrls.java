/*
 * Holds the endpoint that ApiManager.getAgreementProtocol posts to.
 */
package com.ixdarex.android.api;

public class ApiUrls {
    public static final String AGREEMENT_PROTOCAL = "http://wsv1.app-service.example/api/AgreementByChannel/ProductAgreement";
}
