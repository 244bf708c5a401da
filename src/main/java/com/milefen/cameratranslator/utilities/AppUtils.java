/*
 * Stateless static helpers that wrap Android UI and system services for the screens, plus one
 * network helper. The network helper builds a Volley StringRequest whose headers and form
 * parameters are the caller's maps. It routes the response or error to a TranslationCallback and
 * hands the request to the queue owned by Controllers.
 */
package com.milefen.cameratranslator.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.milefen.cameratranslator.callbacks.CompletionCallback;
import com.milefen.cameratranslator.callbacks.TranslationCallback;

import java.util.Map;

public class AppUtils {

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    // Asks to confirm; callback runs only on yes
    public static void showCustomDialog(Activity activity, String title, String message, final CompletionCallback callback) {
        // The No button has no listener, so declining or dismissing just closes the dialog without
        // calling back.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onComplete();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public static void copyToClipboard(Context context, String text) {
        // Replaces whatever the clipboard held before.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("translation", text));
    }

    public static String formatRelativeDate(long time) {
        // The span is measured from now; for example, a time one hour in the past prints as "1
        // hour ago" in English.
        return DateUtils.getRelativeTimeSpanString(time).toString();
    }

    // True when READ_SMS is held; otherwise asks for it and returns false
    public static boolean requestSmsPermission(Activity activity, int requestCode) {
        // Returns true without prompting when the permission is already granted. The outcome of a
        // prompt arrives later through the activity's permission callback, not here, so a false
        // result means "not yet".
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)
            return true;

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS}, requestCode);
        return false;
    }

    public static void shareText(Activity activity, String text) {
        // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app each
        // time.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Vibrates for 100 milliseconds.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    // view is the focused view, which may be null
    public static void hideKeyboard(Activity activity, View view) {
        // Without a focused view there is no window token, so nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A response goes to callback.onSuccess; an error, or an exception thrown by onSuccess, to
     * callback.onFailure.
     */
    public static void sendTranslateRequest(int method, String url, final Map<String, String> headers, final Map<String, String> params, final TranslationCallback callback) {
        // Volley calls both listeners on the main thread.
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A new Gson is handed over for each response so the callback can parse the
                    // body. Anything onSuccess throws, a parse error included, is caught below and
                    // reported as a failure, so callers see a single failure path.
                    callback.onSuccess(response, new Gson());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError, with any status code it carries, is not passed on; the callback
                // only learns that the request failed.
                callback.onFailure();
            }
        }) {
            // Volley sends these maps as they are: headers on every request, and params
            // form-encoded only for methods that have a body, such as POST.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // The request is queued, not sent in place, so this method returns before either callback
        // runs.
        Controllers.getInstance().addToRequestQueue(request);
    }
}
