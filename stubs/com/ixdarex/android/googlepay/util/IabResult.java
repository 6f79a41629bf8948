// Stand-in for the Play in-app billing helper's IabResult (not the real library).
package com.ixdarex.android.googlepay.util;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The real class appends a response description to the message.
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Response 0 is the billing OK code. */
    public boolean isSuccess() {
        return mResponse == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
