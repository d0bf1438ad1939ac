/*
 * Wraps the Apache HTTP client to send GET requests and form-encoded POST requests, returning each
 * reply as a ZiteHttpResponse whose body is already read. Every request first passes through
 * setUserAgent, which builds a User-Agent header from the device model, Android release and
 * language. One DefaultHttpClient serves all calls on the same object.
 */
package com.torvozo.http;

import com.google.common.collect.Lists;
import com.torvozo.utils.AndroidVersion;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class ZiteHttpClient {

	/**
	 * Shared by post and get; each new ZiteHttpClient builds its own.
	 */
	private final HttpClient client = new DefaultHttpClient();
	private final AndroidVersion version = new AndroidVersion();
	
	public ZiteHttpResponse post(String uri) throws IOException {
	    return post(uri, new HashMap<String, String>(), new HashMap<String, String>());
	}
	
	/**
	 * Performs a POST to the specified URI with the specified headers and 
	 * parameters as form values.
	 */
	public ZiteHttpResponse post(String uri, Map<String, String> headers, Map<String, String> formParams) throws IOException {
		HttpPost post = new HttpPost(uri);
		setUserAgent(post);
		
		// setHeader replaces a header of the same name, so a User-Agent entry in headers overrides
		// the one set just above.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			post.setHeader(new BasicHeader(entry.getKey(), entry.getValue()));
		}
		
		List<NameValuePair> bodyPairs = Lists.newArrayList();
		for (Map.Entry<String, String> entry : formParams.entrySet()) {
			bodyPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// Fields are URL-encoded in the iteration order of formParams, which a HashMap does not
		// fix.
		post.setEntity(new UrlEncodedFormEntity(bodyPairs));
		
		HttpResponse response = client.execute(post);
		ZiteHttpResponse ziteResponse = new ZiteHttpResponse(response);
		
		return ziteResponse;
	}
	
	public ZiteHttpResponse get(String uri) throws IOException {
		HttpGet get = new HttpGet(uri);
		setUserAgent(get);
		HttpResponse response = client.execute(get);
		ZiteHttpResponse ziteResponse = new ZiteHttpResponse(response);
		
		return ziteResponse;
	}
	
	/**
	 * Sets a custom User-Agent header that specifies the device model, the Android version, and the language.
	 */
	private void setUserAgent(HttpRequestBase request) {
		String model = version.getModelName();
		String release = "Android " + version.getReleaseVersion();
		String locale = version.getLanguage();
		// With model ModelA, release 4.1 and language en, the value ends in (ModelA; Android 4.1;
		// en).
		request.setHeader("User-Agent", "Zite/2.0 ("+model+"; "+release+"; "+locale+")");
	}
}
