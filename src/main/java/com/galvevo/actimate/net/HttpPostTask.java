/*
 * Sends a string body as an HTTP POST to the URL given at construction. When it runs through
 * AsyncTask, only the first parameter is posted, on a background thread; post can also be called
 * directly. Every failure goes to Logger.logException and makes post return false.
 */
package com.galvevo.actimate.net;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpPostTask extends AsyncTask <String, Integer, Void>{
	HttpPost httpPost;
	String url;

	public HttpPostTask(String url){
		this.url = url;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		String json = params[0];
		post(json);
		return null;
	}

	public boolean post(String json)
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		URI uri = null;
		
		try { uri = new URI(url); } catch (URISyntaxException e) { 
			Logger.logException(e);
			return false; 
		}
		StringEntity se = null;
		try { se = new StringEntity(json); } catch (UnsupportedEncodingException e) { 
			Logger.logException(e);
			return false; }
		httpPost = new HttpPost(uri);
		
		httpPost.setEntity(se);
		
		BasicResponseHandler responseHandler = new BasicResponseHandler();
		
		// BasicResponseHandler throws for status codes of 300 and above, so such replies also
		// reach the catch below and return false.
		try {
			httpclient.execute(httpPost, responseHandler);
			return true;
		} catch (Exception e) {
			Logger.logException(e);
			e.toString();
		} 

		return false;
	}
}
