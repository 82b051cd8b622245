/*
 * Shares one Gson, built once, with a Date adapter, so every SDK date is written and read through
 * DateTimeUtility's UTC format.
 */
package com.dranetec.lib.internal.common.network;

import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * The one Gson of the SDK: dates travel as DateTimeUtility writes them (UTC ISO 8601 with millis).
 */
public class HTGson {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                // nullSafe wraps the adapter so that JSON null reads as a null Date, and a null
                // Date writes JSON null, without reaching these methods.
                @Override
                public void write(JsonWriter out, Date date) throws IOException {
                    out.value(DateTimeUtility.getFormattedTime(date));
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    // Unparsable text yields null instead of an exception, because
                    // getFormattedDate catches ParseException.
                    return DateTimeUtility.getFormattedDate(in.nextString());
                }
            }.nullSafe())
            .create();

    public static Gson gson() {
        return GSON;
    }
}
