package com.w3i.common;

/**
 * Told once when a Request has been executed: whether it succeeded, and the server's Response
 * (null when no answer came).
 */
public interface OnRequestCompletedListener
{
	public void requestCompleted(boolean success, Response response);
}
