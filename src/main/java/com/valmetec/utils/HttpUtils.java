/*
 * Builds Apache HttpClient POST requests, optionally with JSON Accept and Content-Type headers,
 * and sends them on a fresh client with fixed timeouts. The create methods only assemble requests;
 * executePost sends one and returns the response body only for status 200, returning null for any
 * other status and letting I/O failures propagate to the caller.
 */
package com.valmetec.utils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public final class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();

	/**
	 * 15 000 ms, used both as the connect timeout and as the socket read timeout in executePost.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 15;

	private static final String CONTENT_TYPE = HTTP.CONTENT_TYPE;

	/**
	 * Shared by every JSON post, so the same Header objects are set on each request.
	 */
	private static final Header[] JSON_HEADERS = {
			new BasicHeader("Accept", "application/json"),
			new BasicHeader(HTTP.CONTENT_TYPE, "application/json") };

	public static HttpPost createHttpPost(String url, HttpEntity entity,
			Header... requestHeaders) {

		HttpPost request = new HttpPost(url);

		if (requestHeaders != null) {
			// setHeaders replaces any headers already on the request; a null array skips this so
			// the request keeps none.
			request.setHeaders(requestHeaders);
		}

		request.setEntity(entity);

		return request;
	}

	public static HttpPost createHttpJsonPost(String url, HttpEntity entity) {

		return createHttpPost(url, entity, JSON_HEADERS);
	}

	public static HttpEntity executePost(HttpPost request)
			throws ClientProtocolException, IOException {
		return executePost(request, null);
	}

	public static HttpEntity executePost(HttpPost request, HttpHost proxy)
			throws ClientProtocolException, IOException {

		// pre-process params and http request
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is
		// established.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONNECTION_TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT);

		if (proxy != null) {
			httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		// A new client is built per call, so no connections or cookies carry over between posts.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		// execute request
		HttpResponse response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// The entity is returned unread; the caller must consume its content stream.
			return response.getEntity();
		}

		return null;
	}

	/**
	 * Private, so the class cannot be instantiated from outside.
	 */
	private HttpUtils() {
	}

}
