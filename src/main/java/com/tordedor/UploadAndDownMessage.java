/*
 * Callbacks that report a transfer's progress and text, then its success or failure.
 */
package com.tordedor;

public interface UploadAndDownMessage {
	
	public void onSuccess(String message, Object otherMessage);
	
	public void onReceiveMessage(int schedule, String message, Object otherMessage);
	
	public void onFail(String message, Object otherMessage);

}
