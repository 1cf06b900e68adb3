/*
 * A billing response code paired with a message that also carries the code.
 */
package com.zenmevik.th4;

/** A billing response code and its message. */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // For example, new IabResult(3, "Setup") holds the message "Setup (response: 3)".
        mMessage = message + " (response: " + response + ")";
    }

    /**
     * Only code 0 counts as success, so -1002 and 3 are failures.
     */
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "IabResult: " + mMessage; }
}
