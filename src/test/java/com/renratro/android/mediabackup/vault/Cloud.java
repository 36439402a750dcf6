package com.renratro.android.mediabackup.vault;

import android.net.Uri;

import com.renratro.android.obfuscated.AuthData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backupcloud.CloudServer;

/**
 * The backup cloud's replacement (stubs/server) as the tests and the start command run it beside the app: at
 * the address the app's own base_url names, with its output printed and also kept, so that whoever plays the
 * user can read the one-time codes it "sends" by mail or SMS.
 */
public final class Cloud implements AutoCloseable {

    private static final Pattern CODE = Pattern.compile("one-time code for (\\S+): (\\d+)");

    public final CloudServer.Options options;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private CloudServer server;

    public Cloud() {
        options = new CloudServer.Options();
        options.port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        options.out = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (output) {
                    output.write(b);
                }
                System.out.write(b);
            }
        }, true);
    }

    public Cloud start() throws IOException {
        server = CloudServer.start(options);
        return this;
    }

    @Override
    public void close() {
        if (server != null) server.stop();
    }

    /** The newest one-time code sent to an email address or a phone number, once the server has sent one. */
    public String lastCode(String to) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            String code = null;
            Matcher matcher;
            synchronized (output) {
                matcher = CODE.matcher(new String(output.toByteArray(), StandardCharsets.UTF_8));
            }
            while (matcher.find()) {
                if (matcher.group(1).equals(to)) code = matcher.group(2);
            }
            if (code != null) return code;
            Thread.sleep(50);
        }
        throw new AssertionError("no one-time code was sent to " + to);
    }

    /** How many times the server printed this text: it prints a line for each call it gets. */
    public int printed(String text) {
        String printed;
        synchronized (output) {
            printed = new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
        int times = 0;
        for (int at = printed.indexOf(text); at >= 0; at = printed.indexOf(text, at + 1)) times++;
        return times;
    }

    /**
     * Signs in at the sign-in service with an email one-time code, as a person does in another app (the
     * sibling app) or on the sign-in screens: the tokens the service issued.
     */
    public AuthData signIn(String email) throws Exception {
        String sent = call("POST", "/api/id/otp/send", new JSONObject().put("email", email).toString());
        JSONObject verified = new JSONObject(call("POST", "/api/id/otp/verify", new JSONObject()
                .put("transactionId", new JSONObject(sent).getString("transactionId"))
                .put("value", lastCode(email)).toString()));
        AuthData tokens = new AuthData();
        tokens.accessToken = verified.getString("accessToken");
        tokens.refreshToken = verified.getString("refreshToken");
        return tokens;
    }

    /** Verifies a phone number with the code sent to it by SMS, as the sign-in screens do. */
    public void verifyPhone(String mdn) throws Exception {
        String sent = call("POST", "/api/id/otp/send", new JSONObject().put("mdn", mdn).toString());
        call("POST", "/api/id/otp/verify", new JSONObject()
                .put("transactionId", new JSONObject(sent).getString("transactionId"))
                .put("value", lastCode(mdn)).toString());
    }

    /**
     * Backs up a photo from another phone of the account, as the app there does: the file is posted, its
     * bytes and thumbnail go to the URLs the server hands out, and it is marked COMPLETE. Its file id.
     */
    public String backUpFromAnotherPhone(String email, String accountId, String name, byte[] jpeg,
            String fingerprint) throws Exception {
        String token = signIn(email).accessToken;
        String files = "/api/accounts/" + accountId + "/files";
        JSONObject file = new JSONObject().put("fileName", name).put("fileType", "image/jpeg")
                .put("fileSize", jpeg.length).put("fileFingerPrint", fingerprint)
                .put("fileCreationDate", System.currentTimeMillis());
        JSONObject posted = new JSONObject(call("POST", files, new JSONArray().put(file).toString(), token))
                .getJSONArray("fileTransferDTOList").getJSONObject(0);
        send("PUT", new URL(posted.getString("locatorUrl")), "image/jpeg", jpeg, null);
        send("PUT", new URL(posted.getString("thumbUrl")), "image/jpeg", jpeg, null);
        call("PUT", files, new JSONArray().put(new JSONObject().put("fileId", posted.getString("fileId"))
                .put("fileState", "COMPLETE")).toString(), token);
        return posted.getString("fileId");
    }

    /** A call to the server made as another program would make it (not through the app): the JSON answer. */
    public String call(String method, String path, String json) throws IOException {
        return call(method, path, json, null);
    }

    private String call(String method, String path, String json, String token) throws IOException {
        return send(method, new URL("http://127.0.0.1:" + options.port + path), "application/json",
                json == null ? null : json.getBytes(StandardCharsets.UTF_8), token);
    }

    private static String send(String method, URL url, String type, byte[] body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", type);
        if (token != null) connection.setRequestProperty("Authorization", token);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
