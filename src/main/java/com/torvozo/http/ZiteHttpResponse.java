/*
 * Reads an Apache HTTP response into memory at construction, keeping the whole body as a string,
 * or an empty string when there is no entity, plus the status code.
 */
package com.torvozo.http;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class ZiteHttpResponse {

	private String body;
	private int statusCode;
	
	public ZiteHttpResponse(HttpResponse apacheHttpResponse) throws IOException {
		
		if (apacheHttpResponse.getEntity() != null) {
			InputStream stream = apacheHttpResponse.getEntity().getContent();
			InputStreamReader reader = new InputStreamReader(stream);
			try {
				// Decodes with the platform default charset; the finally closes the stream even
				// when reading fails.
				body = CharStreams.toString(reader);
			} finally {
				stream.close();
			}
		} else {
			body = "";
		}
		
		statusCode = apacheHttpResponse.getStatusLine().getStatusCode();
	}
	
	public String getResponseBody() {
		return body;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
}
