/*
 * Decodes an UpdateAccountResponse from a UTF-8 JSON stream with Gson. A custom adapter turns each
 * status string into the matching Status.Type or, when none matches, an Unhandled status carrying
 * the HTTP code and the raw string. readResource parses bodies directly. handleError parses the
 * error body the same way, then throws HttpStatusException unless reading itself fails first.
 */
package com.renratro.android.obfuscated;

import com.renratro.android.home.account.model.UpdateAccountResponse;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class UpdateAccountResponseParser implements ResponseDecoder<UpdateAccountResponse> {
  public final Logger logger = LoggerFactory.getLogger(UpdateAccountResponseParser.class);

  @Override
  public UpdateAccountResponse handleError(final int statusCode,
      final HttpHeader[] httpHeaders,
      final InputStream errorStream) throws IOException {
    UpdateAccountResponse updateAccountResponse;
    try {
      updateAccountResponse = readResource(statusCode, httpHeaders, errorStream);
    } catch (JsonParseException e) {
      logger.e("Unable to parse RenratroIdCallResponse.", e);
      updateAccountResponse = null;
    }
    throw new HttpStatusException(statusCode, updateAccountResponse);
  }

  @Override
  public UpdateAccountResponse readResource(final int statusCode,
      final HttpHeader[] httpHeaders,
      final InputStream inputStream) throws IOException {
    // The adapter and a fresh Gson are built on every call, because the adapter captures this
    // call's statusCode for Unhandled statuses.
    JsonDeserializer<UpdateAccountResponse.Status> deserializer = new JsonDeserializer<UpdateAccountResponse.Status>() {
      @Override
      public UpdateAccountResponse.Status deserialize(final JsonElement json,
          final Type typeOfT,
          final JsonDeserializationContext context)
          throws JsonParseException {
        UpdateAccountResponse.Status status;
        String statusValue = json.getAsString();
        UpdateAccountResponse.Status.Type[] types = UpdateAccountResponse.Status.Type.values();
        status = null;
        // Scans the Type values in order and keeps the first whose getValue equals the string
        // exactly, case included. For example, code 400 with a status string that matches no value
        // yields an Unhandled status holding 400 and that string.
        for (UpdateAccountResponse.Status.Type type : types) {
          if (type.getValue().equals(statusValue)) {
            status = type;
            break;
          }
        }
        if (status == null) {
          status = new UpdateAccountResponse.Status.Unhandled(statusCode, statusValue);
        }
        return status;
      }
    };
    GsonBuilder gson = new GsonBuilder();
    gson.registerTypeAdapter(UpdateAccountResponse.Status.class, deserializer);
    InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
    return gson.create().fromJson(new JsonReader(reader), UpdateAccountResponse.class);
  }
}
