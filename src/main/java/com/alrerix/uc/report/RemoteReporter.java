/*
 * Sends a Report's fields as a UTF-8 form body in one HTTP POST to the URL read from the report's
 * context settings, either on the calling thread or on a new thread. Any IOException, including
 * one thrown for a non-200 status, is logged and passed to the callback as a Bundle with an
 * "error" string. A 200 answer's body goes to onPositive instead.
 */
package com.alrerix.uc.report;

import android.net.Uri;
import android.os.Bundle;

import com.alrerix.clogic.out.ICallback;
import com.alrerix.uc.common.Logger;
import com.alrerix.uc.common.SdkIds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts reports as forms to the report server at the "alrerix.report_url" setting.
 */
public class RemoteReporter {
    /**
     * Unless sync, the report goes out on a new thread. The callback, which may be null, hears the
     * server's answer or, when the server fails or can't be reached, a Bundle with the "error".
     */
    public static void report(final Report report, final ICallback<String> callback, boolean sync) {
        Runnable send = new Runnable() {
            @Override
            public void run() {
                send(report, callback);
            }
        };
        // With sync the callback runs on the caller's thread before report returns; otherwise it
        // runs on the new thread, so a callback must not count on the main thread.
        if (sync) {
            send.run();
        } else {
            new Thread(send, "RemoteReporter").start();
        }
    }

    private static void send(Report report, ICallback<String> callback) {
        String answer;
        try {
            // Uri.Builder percent-encodes each name and value and keeps the fields' insertion
            // order, so the fields ("key", "a b") become key=a%20b.
            Uri.Builder form = new Uri.Builder();
            for (Map.Entry<String, String> field : report.fields.entrySet()) {
                form.appendQueryParameter(field.getKey(), field.getValue());
            }
            String url = SdkIds.getSetting(report.context, "alrerix.report_url");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, even another 2xx, takes the error path through this IOException.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger.log("report failed: " + report + ": " + e);
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("error", e.toString());
                callback.onNegative(result);
            }
            // Returning here keeps onPositive from also being called after a failure.
            return;
        }
        if (callback != null) {
            callback.onPositive(answer);
        }
    }
}
