package com.elrora.mmsdk.volley.toolbox;

import com.elrora.mmsdk.volley.NetworkResponse;
import com.elrora.mmsdk.volley.Request;
import com.elrora.mmsdk.volley.Response;
import com.elrora.mmsdk.volley.Response.ErrorListener;
import com.elrora.mmsdk.volley.Response.Listener;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request {
    private final Listener mListener;

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(int method, String url, Listener listener,
                         ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Creates a new request with the default method (0).
     *
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringRequest(String url, Listener listener,
                         ErrorListener errorListener) {
        this(0, url, listener, errorListener);
    }

    /**
     * The base Request is raw, so responses arrive as Object. The cast holds because
     * parseNetworkResponse only ever produces a String.
     */
    @Override
    protected void deliverResponse(Object response) {
        deliverResponse((String) response);
    }

    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        String parsed;
        // If the charset named in the headers is not supported, the body is decoded with the
        // platform default charset instead of failing the request.
        try {
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // Cache metadata comes from the same response headers, so the parsed string and its cache
        // entry stay consistent.
        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
