package com.alrerix.uc.report;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A report for the report server: its fields in order, and the context whose settings name the
 * server.
 */
public class Report {
    final Context context;
    final Map<String, String> fields = new LinkedHashMap<>();

    protected Report(Context context, String... namesAndValues) {
        this.context = context.getApplicationContext();
        for (int ix = 0; ix < namesAndValues.length; ix += 2) {
            fields.put(namesAndValues[ix], namesAndValues[ix + 1]);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + fields;
    }
}
