/*
 * Volley JSON-object request that reuses ApiRequest's cookie and header handling but hands results
 * to plain Volley listeners. parseNetworkResponse saves the session cookie, unpacks the body and
 * logs request and reply in debug builds. It parses the unpacked text itself only when the
 * Content-Encoding header says gzip; otherwise it leaves parsing to JsonObjectRequest.
 */
package com.evvotix.yoyo.common.util.error;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GzipJsonRequest extends JsonObjectRequest {

	@Override
	protected void deliverResponse(JSONObject response) {
		deliverJsonResponse(response);
	}

	public GzipJsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		// Timeout of 2500 ms, zero retries and a backoff multiplier of 1, so each request is sent
		// exactly once.
		super.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
	}

	/**
	 * deliverResponse routes through this method, so a subclass override sees every parsed object
	 * before the listener does.
	 */
	protected void deliverJsonResponse(JSONObject response) {
		super.deliverResponse(response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		GlobalApplication.getInstance2().saveSessionCookie(response.headers);
    	String str = response.headers.get("Content-Encoding");
    	// This runs on every reply, even uncompressed ones, and needs at least two bytes of data.
    	String a = decompress(response.data);
    	if (AppConfig2.debug) {
    		try {
    			Log.w("SS_http", "|===========================================================---------------------------->");
    			Log.w("SS_http", "|请求:"+getUrl());
    			// getBody holds the request's JSON text and passes through decompress only to be
    			// read as a string; a null body throws and is caught below.
    			Log.w("SS_http", "|参数:"+decompress(getBody()));
    			Log.w("SS_http", "|结果:"+a);
    			Log.w("SS_http", "|///////////////////////////////////////////////////////////---------------------------->");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	Response res;
    	// Example: the header "GZIP" lowercases to "gzip", so the decompressed text is parsed
    	// here; with no header, the superclass parses response.data as it was received.
    	if (!TextUtils.isEmpty(str) && str.toLowerCase().equals("gzip")) {
    		try {
				res =  Response.success(new JSONObject(a), HttpHeaderParser.parseCacheHeaders(response));
			} catch (JSONException e) {
				// This ParseError carries no cause, so the listener never sees the JSON
				// exception's detail.
				res = Response.error(new ParseError());
			}
		}else{
			res = super.parseNetworkResponse(response);
		}
    	return res;
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		if (headers == null
				|| headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}
		headers.put("Charset", "UTF-8");
		headers.put("Content-Type", "application/x-javascript");
		headers.put("Accept-Encoding", "gzip,deflate");
		GlobalApplication.getInstance2().addSessionCookie(headers);
		return headers;
	}

	private int bytesToShort(byte[] bytes) {
		return (bytes[0] << 8) | (bytes[1] & 0xff);
	}
	
	/**
	 * Same detection and line joining as ApiRequest.decompress: gzip is recognized by the first
	 * two bytes, not by the header, and line breaks are dropped.
	 */
	private String decompress(byte[] data){
		StringBuilder sb = new StringBuilder();
		byte[] bytes = new byte[]{data[0], data[1]};
		// gzip data starts with the bytes 0x1f 0x8b
		boolean b = (bytesToShort(bytes) == 0x1f8b);
		try {
			InputStream ins = new ByteArrayInputStream(data);
			if (b) {
				GZIPInputStream gis = new GZIPInputStream(ins);
				ins = gis;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins), 1000);
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			ins.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
