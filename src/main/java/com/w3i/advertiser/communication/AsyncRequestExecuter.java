package com.w3i.advertiser.communication;

import android.os.AsyncTask;

import com.w3i.common.Log;
import com.w3i.common.Request;
import com.w3i.common.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * Executes a Request as soon as it is constructed: the HTTP call runs off the main thread with the
 * request's client, and the request's listener is told on the main thread. A 2xx status is a
 * success; a request that could not be made is a failure with a null Response.
 */
public class AsyncRequestExecuter extends AsyncTask<Void, Void, Response>
{
	private final Request request;

	public AsyncRequestExecuter(Request request)
	{
		this.request = request;
		if(request.getRequest() == null) request.generateRequest();
		if(request.shouldExecute())
		{
			request.preExecute();
			execute();
		}
		else
		{
			request.executeListener(false, null);
		}
	}

	@Override
	protected Response doInBackground(Void... params)
	{
		try
		{
			HttpUriRequest httpRequest;
			switch(request.getHttpAction())
			{
			case GET: httpRequest = new HttpGet(request.getUrl()); break;
			case HEAD: httpRequest = new HttpHead(request.getUrl()); break;
			default:
				HttpPost post = new HttpPost(request.getUrl());
				StringEntity entity = new StringEntity(request.getRequest(), "UTF-8");
				entity.setContentType(request.getRequestType());
				post.setEntity(entity);
				httpRequest = post;
			}
			HttpResponse httpResponse = request.getHttpClient().execute(httpRequest);
			Response response = request.generateResponse();
			response.setUrl(request.getUrl());
			response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
			response.setStatus(httpResponse.getStatusLine().getReasonPhrase());
			HttpEntity body = httpResponse.getEntity();
			response.setResponse(body == null ? null : body.getContent());
			return response;
		}
		catch(Exception ex)
		{
			Log.e("AsyncRequestExecuter: request to " + request.getUrl() + " failed", ex);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Response response)
	{
		request.postExecute();
		boolean success = response != null && response.getStatusCode() / 100 == 2;
		request.executeListener(success, response);
	}
}
