/*
 * Volley request that sends an optional JSON body, unpacks the reply and reads a server envelope
 * whose "code" member decides success. parseNetworkResponse saves the session cookie and turns the
 * body into a string; deliverResponse then parses it. A 200 code delivers the "data" member, or
 * the whole object when no type is given, through SuccessDelivery; any other code or parsing
 * failure goes through ErrorDelivery. Both deliveries first copy the request's cancel flag into
 * the callback and use MainThread to honour the callback's thread choice.
 */
package com.evvotix.yoyo.common.util.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ApiRequest extends Request {
	protected static final String CHARSET = "utf-8";
	private static final String JSON_CONTENT_TYPE = String.format(
			"application/json; charset=%s", CHARSET);

	private final String requestBody;
	private final Type responseType;
	private Context context;
	@SuppressWarnings("rawtypes")
	private ApiCallback callback;

	@Override
	protected void deliverResponse(Object response) {
		handleResponse((String) response);
	}

	public ApiRequest(Context context, int httpMethod, String url,
			JSONObject requestBody, Type responseType,
			ApiCallback callbacks) {
		// The callback also serves as Volley's error listener, but deliverError is overridden
		// below, so errors reach it through ErrorDelivery instead.
		super(httpMethod, url, callbacks);
		this.context = context;
		this.responseType = responseType;
		this.callback = callbacks;
		// Serialized once here; getBody encodes this string as UTF-8 on each call, and null means
		// the request has no body.
		this.requestBody = (requestBody == null) ? null : requestBody.toString();
	}

	public ApiRequest(Context context, int httpMethod, String url,
			Type responseType, ApiCallback callbacks) {
		super(httpMethod, url, callbacks);
		this.context = context;
		this.responseType = responseType;
		this.callback = callbacks;
		this.requestBody = null;
	}

	public ApiRequest(Context context, String url, Type responseType,
			ApiCallback callbacks) {
		this(context, Method.GET, url, responseType, callbacks);
	}

	public Object parseData(JsonObject json, Type responseType)
			throws JsonSyntaxException {
		// Example: for {"code":200,"data":{...}} and a non-null type, only the inner data object
		// is handed to Gson.
		if (responseType != null) {
			return AppState.getGson().fromJson(json.getAsJsonObject("data"),
					responseType);
		} else {
			return json;
		}
	}

	public JsonObject parseJson(String response) throws JsonSyntaxException {
		return new JsonParser().parse(response).getAsJsonObject();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		// Volley's default header map is an immutable empty map, so it is replaced before entries
		// are added.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}
		headers.put("Charset", "UTF-8");
		headers.put("Content-Type", "application/x-javascript");
		headers.put("Accept-Encoding", "gzip,deflate");
		GlobalApplication.getInstance2().addSessionCookie(headers);
		return headers;
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {

		GlobalApplication.getInstance2().saveSessionCookie(response.headers);
		Response res1;
		try {
			Cache.Entry cacheEntry = HttpHeaderParser
					.parseCacheHeaders(response);
			// decompress reads data[0] and data[1] outside its own try, so an empty body throws
			// here and becomes a ParseError, as does any other failure.
			res1 = Response.success(decompress(response.data), cacheEntry);
		} catch (Exception e) {
			res1 = Response.error(new ParseError(e));
		}
		return res1;
	}

	protected void handleResponse(String response) {
		try {
			JsonObject json = parseJson(response);

			// A missing "code" member throws here and is delivered as a ParseError. ErrorDelivery
			// passes it on to the callback.
			int code = json.get("code").getAsInt();

			// Only exactly 200 counts as success; e.g. an envelope with code 401 takes the else
			// branch even though the HTTP exchange itself succeeded.
			if (code == 200) {
				Object data = parseData(json, responseType);
				if (callback != null) {
					callback.setCanceled(isCanceled());
					boolean isMainThread = callback.isMainThread();
					MainThread.runMaybePost(new SuccessDelivery(callback,
							data, getParams()), isMainThread);
				}
			} else {
				// For code 401 this also logs the user out; for a default code, an envelope
				// without an "error" member throws into the catch below.
				String message = getErrorMessage(code, json);
				VolleyError e = new VolleyError(message);
				if (callback != null) {
					callback.setCanceled(isCanceled());
					boolean isMainThread = callback.isMainThread();
					MainThread.runMaybePost(new ErrorDelivery(callback, e,
							true), isMainThread);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Covers malformed JSON, a body that is not an object, a Gson type mismatch and a
			// missing "error" member.
			deliverError(new ParseError(e));
		}
	}

	private int bytesToShort(byte[] bytes) {
		// Joins two signed bytes into one int; e.g. 0x1f and 0x8b give (0x1f << 8) | 0x8b =
		// 0x1f8b, while a negative first byte gives a negative value that never matches.
		return (bytes[0] << 8) | (bytes[1] & 0xff);
	}

	/**
	 * Bodies without the gzip header are read as plain text, so uncompressed replies also work;
	 * readLine drops line breaks, so "a\nb" becomes "ab". A read failure is printed and the text
	 * read so far is returned.
	 */
	private String decompress(byte[] data) {
		StringBuilder sb = new StringBuilder();
		byte[] bytes = new byte[] { data[0], data[1] };
		// gzip data starts with the bytes 0x1f 0x8b
		boolean b = (bytesToShort(bytes) == 0x1f8b);
		try {
			InputStream ins = new ByteArrayInputStream(data);
			if (b) {
				GZIPInputStream gis = new GZIPInputStream(ins);
				ins = gis;
			}
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(ins), 1000);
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

	@Override
	public void deliverError(VolleyError error) {
		if (this.callback != null) {
			this.callback.setCanceled(isCanceled());
			boolean isMainThread = callback.isMainThread();
			MainThread.runMaybePost(new ErrorDelivery(callback, error, false),
					isMainThread);
		}
	}

	@Override
	public String getPostBodyContentType() {
		return getBodyContentType();
	}

	@Override
	public byte[] getPostBody() {
		return getBody();
	}

	@Override
	public String getBodyContentType() {
		return JSON_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		try {
			return requestBody == null ? null : requestBody
					.getBytes(CHARSET);
		} catch (UnsupportedEncodingException uee) {
			VolleyLog
					.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
							requestBody, CHARSET);
			return null;
		}
	}

	class SuccessDelivery implements Runnable {
		@SuppressWarnings("rawtypes")
		final ApiCallback callback;
		final Object data;
		final Map<String, String> params;

		public SuccessDelivery(@SuppressWarnings("rawtypes") ApiCallback callback, Object data,
				Map<String, String> params) {
			this.callback = callback;
			this.data = data;
			this.params = params;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			if (callback != null) {
				try {
					// This reads the enclosing request's getParams at run time, not the params
					// field; if that throws AuthFailureError, the error is printed and onSuccess
					// is not called.
					callback.onSuccess(data, getParams());
				} catch (AuthFailureError e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ErrorDelivery implements Runnable {
		@SuppressWarnings("rawtypes")
		final ApiCallback callback;
		final VolleyError error;
		final boolean deliverDirect;

		public ErrorDelivery(@SuppressWarnings("rawtypes") ApiCallback callback, VolleyError error,
				boolean deliverDirect) {
			this.callback = callback;
			this.error = error;
			this.deliverDirect = deliverDirect;
		}

		@Override
		public void run() {
			// ParseError reaches the callback too. Server envelope errors are passed through
			// unchanged. Errors without a network response, such as timeouts, are rewrapped with a
			// readable message, which loses their subclass.
			if (callback != null) {
				if (deliverDirect) {
					callback.onErrorResponse(error);
				} else {
					if (error.networkResponse == null) {
						String message = VolleyErrors.getErrorMessage(error);
						VolleyError e = new VolleyError(message);
						callback.onErrorResponse(e);
					} else {
						callback.onErrorResponse(error);
					}
				}
			}
		}

	}

	private String getErrorMessage(int code, JsonObject json) {
		String message = "";
		switch (code) {
		case 401:
			message = "您的账号已在其他设备登录,若要在此设备继续使用,请重新登录";
			// The logout and both broadcasts, one app-local and one system-wide, happen only when
			// the request was built with an Activity; with any other context only the message is
			// returned.
			if (context != null && context instanceof Activity) {
				CommonUtils.logout();
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
				context.sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
			}
			break;
		case 404:
			message = "请求的资源不存在";
			break;
		case 400:
			message = "请求参数错误";
			break;
		default:
			// Other codes take the server's "error" member; e.g. {"code":500,"error":"busy"}
			// yields "busy".
			message = json.get("error").getAsString();
			break;
		}
		return message;

	}
}
