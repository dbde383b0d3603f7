package com.evvotix.yoyo.common.util.error;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.evvotix.yoyo.common.util.Logger;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Factory method to produce {@link ApiRequest} object.
 */
public class RequestFactory {
    /**
     * Lazily created without locking. The factory holds no state, so a second instance behaves the
     * same.
     */
    private static RequestFactory instance;

    public static RequestFactory getInstance() {
        if (instance == null) {
            instance = new RequestFactory();
        }
        return instance;
    }

    /**
     * Construct a get request.
     * 
     * @param context         The source Context
     * @param url             The url string
     * @return                the request
     */
    public <K> ApiRequest get(Context context, String url) {
        // With a null callback, the response is parsed but nothing is notified, and no error
        // listener is registered.
        return new ApiRequest(context, url, null, null);
    }

    /**
     * Construct a get request.
     * 
     * @param context         The source Context
     * @param url             The url string
     * @param callback          Listener on success/failure with success response
     * @return                the request
     */
    public <K> ApiRequest get(Context context, String url, ApiCallback<K> callback) {
        // A null responseType means the callback receives the whole envelope as a JsonObject, cast
        // unchecked to K.
        return new ApiRequest(context, url, null, callback);
    }

    /**
     * Construct a get request.
     * 
     * @param context         The source Context
     * @param url             The url string
     * @param responseType    The response type that will be deserialized 
     * @param callback         Listener on success/failure with success response
     * @return                the request
     */
    public <K> ApiRequest get(Context context, String url, Type responseType,
            ApiCallback<K> callback) {
        // responseType applies only to the envelope's "data" member. Nothing checks that it
        // matches K.
        return new ApiRequest(context, url, responseType, callback);
    }

    /**
     * Construct a post request.
     * 
     * @param context         The source Context
     * @param url             The url string
     * @param callback          Listener on success/failure with success response
     * @return                the request
     */
    public <K> ApiRequest post(Context context, String url, ApiCallback<K> callback) {
        // POST with no body; getBody returns null.
        return new ApiRequest(context, Request.Method.POST, url, null, callback);
    }

    /**
     * Construct a post request.
     * 
     * @param context         The source Context
     * @param url             The url string
     * @param responseType    The response type that will be deserialized 
     * @param callback          Listener on success/failure with success response
     * @return                the request
     */
    public <K> ApiRequest post(Context context, String url, Type responseType, ApiCallback<K> callback) {
        return new ApiRequest(context, Request.Method.POST, url, responseType, callback);
    }

    /**
     * Construct a post request with JsonObject.
     * 
     * @param context         The source Context
     * @param url             The url string
     * @param requestBody     The content of request body 
     * @param responseType    The response type that will be deserialized 
     * @param callback          Listener on success/failure with success response
     * @return                the request
     */
    public <K> ApiRequest postJson(Context context, String url, JSONObject requestBody, Type responseType, ApiCallback<K> callback) {
    	Logger.debug("URL --------- ", url);
        // A null requestBody sends no body.
        return new ApiRequest(context, Request.Method.POST, url, requestBody, responseType, callback);
    }

    /**
     * Construct a request with specified http method.
     * 
     * @param activity        The source Activity
     * @param httpMethod      The http method e.g. Method.GET 
     * @param url             The url string
     * @param responseType    The response type that will be deserialized 
     * @param callback          Listener on success/failure with success response
     * @return                the request
     */
    public <K> ApiRequest requestWithMethod(Activity activity, int httpMethod, String url,
            Type responseType, ApiCallback<K> callback) {
        // Passing an Activity lets a 401 response trigger the logout broadcast in ApiRequest.
        return new ApiRequest(activity, httpMethod, url, responseType, callback);
    }
}
