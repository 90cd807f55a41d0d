/*
 * Posts a JSON object to a URL with an apikey Authorization header, parses the reply as a JSON
 * object and returns true when its status word is accepted. A rejected status throws
 * XMLRPCException carrying the reply's title, and encoding, transport and JSON errors are rethrown
 * wrapped in XMLRPCException.
 */
package org.caltetec.android;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	static String responseString;

	// constructor
	public JsonParser() {
		
	}

	/**
	 * Only an exact, case-sensitive "POST" sends a request, and then jsonobject must be non-null;
	 * "post" takes the fallback return.
	 */
	public static Object makeHttpRequest(String url, String apiKey, String method, JSONObject jsonobject) throws XMLRPCException {
		// Making HTTP request
		try {
			
			if ("POST".equals(method)) {	
				StringEntity params = new StringEntity(jsonobject.toString(), "UTF-8");
				params.setContentEncoding(new BasicHeader("Content-Type","application/json"));
				HttpClient client = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("Content-Type","application/json");
				// The key follows the scheme word and a space, so the key abc123 gives the header
				// value apikey abc123.
				httpPost.addHeader("Authorization","apikey " + apiKey);
				Log.d("json class", "HttpPost"+httpPost);
				httpPost.setEntity(params);
				HttpResponse response = client.execute(httpPost);
				// Reads the whole body as one string; a body that is not a JSON object makes the
				// next line throw JSONException, as does a reply without status.
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jSonObject = new JSONObject(result);
				// Case-insensitive test: only one of these status words counts as accepted.
				if(jSonObject != null && Arrays.asList("pending", "subscribed", "unsubscribed").contains(jSonObject.getString("status").toLowerCase())) {
						return true;
					}else{
						// A missing "title" raises JSONException, which is thrown wrapped below.
						throw new XMLRPCException(jSonObject.get("title").toString()); 
					}
			}
		} catch (UnsupportedEncodingException e) {
			// Each catch keeps the original cause, so these checked failures reach callers as
			// XMLRPCException.
			throw new XMLRPCException(e);
		} catch (ClientProtocolException e) {
			throw new XMLRPCException(e);
		} catch (IOException e) {
			throw new XMLRPCException(e);
		}catch (JSONException ex){  
			throw new XMLRPCException(ex);
		}
			// Reached for any method other than "POST"; the error is returned as the value, not
			// thrown.
			return new XMLRPCException("Server Error! Please try again");			
	}	 
}
