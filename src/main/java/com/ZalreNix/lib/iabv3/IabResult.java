package com.ZalreNix.lib.iabv3;

/**
 * The outcome of a billing call: Play's response code (0 is success) or one of IabHelper's own
 * negative codes, and a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int pResponse, String pMessage) {
		mResponse = pResponse;
		mMessage = pMessage;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
