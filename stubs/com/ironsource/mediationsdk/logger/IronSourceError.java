package com.ironsource.mediationsdk.logger;

/** Stand-in for the IronSource SDK's error. */
public class IronSourceError {
    /**
     * No getErrorCode or getErrorMessage here.
     */
    private final int mCode;
    private final String mMessage;

    public IronSourceError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mCode + ": " + mMessage;
    }
}
