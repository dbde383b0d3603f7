/*
 * Maps a Volley error to a user-facing message from string resources, checking error kinds in a
 * fixed order so the first match wins.
 */
package com.evvotix.yoyo.common.util.error;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;

public class VolleyErrors {
    public static String getErrorMessage(Object error, Context context) {
    	
        // The one-argument overload passes the application context here, which is how ApiRequest's
        // ErrorDelivery reaches this method.
        Context appContext = context.getApplicationContext();
        String message = "";

        if (error == null) {
            message = appContext.getResources().getString(R.string.http_error_server);
        } else if (error instanceof TimeoutError) {
            message = appContext.getResources().getString(R.string.http_error_timeout);
        } else if (isServerError(error)) {
            message = getServerErrorMessage(error, appContext);
        } else if (isNetworkError(error)) {
            message = appContext.getResources().getString(R.string.http_error_offline);
        } else if (isParseError(error)) {
            // The error's toString is appended on a new line, so the text includes the error's
            // class name and message.
            message = appContext.getResources().getString(R.string.http_error_parse) + "\n" + error.toString();
        } else {
            message = appContext.getResources().getString(R.string.http_error_server);
        }
        return message;
    }

    public static String getErrorMessage(Object error) {
        return getErrorMessage(error, GlobalApplication.getInstance2().getApplicationContext());
    }

    private static boolean isNetworkError(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isParseError(Object error) {
        return (error instanceof ParseError);
    }

    private static boolean isServerError(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    private static String getServerErrorMessage(Object error, Context appContext) {
    	VolleyError error2 = (VolleyError) error;
    	String message = "";
        NetworkResponse response = error2.networkResponse;
        if (response != null) {
            // Example: status 401 with a message returns that message, and with no message returns
            // an empty string; status 500 returns the generic server text.
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    
                    if (!TextUtils.isEmpty(error2.getMessage())) {
                          message = error2.getMessage();
                    }
                    break;
                default:
                    message = appContext.getResources().getString(R.string.http_error_server);
                    break;
            }
       	}else{
       		// A server or auth error without a network response gets the generic server text.
       		message = appContext.getResources().getString(R.string.http_error_server);
       	}
        return message;
    }
}
