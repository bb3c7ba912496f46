/*
 * Abstract base for a single web-service call. It holds the URL, request body, request type and
 * HTTP action, and resolves which HttpClient to use. Subclasses supply the body, the Response and
 * the decision whether to run, and may override the empty pre and post hooks. A completion
 * listener is notified at most once per registration.
 */
package com.w3i.common;

import org.apache.http.client.HttpClient;

public abstract class Request
{
	/**
	 * When set, this shared client takes precedence over every instance's own httpClient.
	 */
	public static HttpClient defaultClient = null;
	public static enum HTTP_ACTION {GET, POST, HEAD};
	private OnRequestCompletedListener listener = null;
	
	private HTTP_ACTION httpAction;
	
	private String url;
	private String request;
	private String requestType;
	
	private HttpClient httpClient = null;
	
	public Request()
	{
	}
	
	/**
	 * Stores the values as given; the no-argument constructor leaves them null for subclasses to
	 * fill in through the protected setters.
	 */
	public Request(String url, String request, String requestType, HTTP_ACTION httpAction)
	{
		this.url = url;
		this.request = request;
		this.requestType = requestType;
		this.setHttpAction(httpAction);
	}

	public HttpClient getHttpClient() 
	{ 
		// The instance client is used only while defaultClient is null.
		if(Request.defaultClient != null)
			return Request.defaultClient;
		else
			return httpClient;
	}
	public void setHttpClient(HttpClient httpClient) {this.httpClient = httpClient;}
	
	public String getRequest() {return request;}
	protected void setRequest(String request) {this.request = request;}

	public String getUrl() {return url;}
	protected void setUrl(String url) {this.url = url;}

	public String getRequestType() {return requestType;}
	protected void setRequestType(String requestType) {this.requestType = requestType;}
	
	public HTTP_ACTION getHttpAction() {return httpAction;}
	protected void setHttpAction(HTTP_ACTION httpAction) {this.httpAction = httpAction;}
	
	public abstract void generateRequest();
	public abstract Response generateResponse();
	public abstract boolean shouldExecute();
	
	public void setListener(OnRequestCompletedListener listener) {this.listener = listener;}
	
	public void executeListener(boolean success, Response response)
	{
		if(listener != null)
		{
			listener.requestCompleted(success, response);
			// Clearing the listener after the callback means repeated calls notify it only once; a
			// new listener must be set before the next notification.
			listener = null;
		}
	}
	
	public void preExecute() {}
	public void postExecute() {}
}
