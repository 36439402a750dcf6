/*
 * Holds a success flag, an integer code, a message, a JSON payload and an extra string, all in
 * final fields set by the constructor. failure always sets the flag false and accepts a nullable
 * payload; success sets it true and always leaves extra null.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class Result {
    public final boolean success;
    public final int code;
    public final String message;
    public final JSONObject data;
    public final String extra;


    public Result(boolean success, int code, String message, JSONObject data, String extra) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
        this.extra = extra;
    }

    public static Result failure(int code, String message, @Nullable JSONObject data, String extra2) {
        return new Result(false, code, message, data, extra2);
    }

    public static Result success(int code, String message, @NonNull JSONObject data) {
        return new Result(true, code, message, data, null);
    }
}
