/*
 * Carries a status code, a status text and a reply body that is read eagerly from an InputStream
 * into a String. The stream is only read when the response type is STRING, which is the default.
 */
package com.w3i.common;

import java.io.InputStream;
import java.util.Scanner;

public class Response
{
	private int statusCode;
	private String status = "Unknown";
	private String response;
	private String url;
	
	private TYPE responseType = TYPE.STRING;

	protected static enum TYPE {STRING, OTHER};
	
	public Response() { }
	
	public Response(int statusCode, String status, InputStream response)
	{
		this.statusCode = statusCode;
		this.status = status;
		// The field initializer has already set responseType to STRING at this point, so this
		// constructor reads the stream unless a subclass overrides setResponse.
		setResponse(response);
	}
	
	
	public String getResponse() {return response;}
	
	private String convertInputStreamToString(InputStream responseStream)
	{
		if(responseStream != null)
		{
			String response = "";
			Scanner scanner = new Scanner(responseStream);
			while(scanner.hasNext())
			{
				// nextLine drops line terminators, so lines are joined with no separator: "a\nb"
				// becomes "ab". Trailing whitespace-only lines are dropped as well, because
				// hasNext looks for a token.
				response += scanner.nextLine();
			}
			// Closing the Scanner also closes the underlying stream.
			scanner.close();
			return response;
		}
		// A null stream yields a null body, not an empty string.
		return null;
	}
	
	public void setResponse(InputStream response)
	{
		// With TYPE.OTHER the stream is left unread and the stored body keeps its previous value.
		if(responseType == TYPE.STRING)
			this.response = convertInputStreamToString(response);
	}
	
	public int getStatusCode() {return statusCode;}
	public void setStatusCode(int statusCode) {this.statusCode = statusCode;}

	public void setUrl(String url) {this.url = url;}
	public String getUrl() {return url;}
	
	protected void setResponseType(TYPE type) { responseType = type; }
	protected TYPE getResponseType() { return responseType; }
	
	public String getStatus() {return status;}
	public void setStatus(String status) {this.status = status;}
}
