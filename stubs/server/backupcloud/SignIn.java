/*
 * Stand-in (test replacement) for the sign-in service the app uses beside the backup cloud: one-time codes,
 * tokens, provisioning of an account and a device, the pre-signup token, the legacy device token, the
 * subscription check and the phone-number change. It is not the real service. One-time codes go to no mail
 * or SMS: each code is printed to the server's output. Tokens are unsigned JWT-shaped strings (header,
 * payload with sub, email, exp in seconds) that this server issued and remembers. The subscription check
 * answers the free plan: this replacement sells no other.
 */
package backupcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;

final class SignIn {

    static final int MAX_ATTEMPTS = 3;
    static final long CODE_MINUTES = 10;
    static final String FREE_PLAN = "Free";

    private final CloudServer server;
    private final Store.State state;
    private final SecureRandom random = new SecureRandom();

    SignIn(CloudServer server) {
        this.server = server;
        this.state = server.store.state;
    }

    void register() {
        server.route("POST", "/api/device/identify", this::identifyDevice);
        server.route("GET", "/api/presignup/token", this::preSignupToken);
        server.route("POST", "/api/id/otp/send", this::sendCode);
        server.route("POST", "/api/id/otp/verify", this::verifyCode);
        server.route("POST", "/api/auth/refresh", this::refresh);
        server.route("POST", "/api/auth/token", this::deviceToken);
        server.route("POST", "/api/provision", this::provision);
        server.route("POST", "/api/subscription", this::subscription);
        server.route("POST", "/api/accounts/([^/]+)", this::updateAccount);
    }

    private void identifyDevice(CloudServer.Call call, Matcher path) throws IOException {
        call.object();
        JsonObject body = new JsonObject();
        body.addProperty("distinct_id", UUID.randomUUID().toString());
        call.ok(body);
    }

    private void preSignupToken(CloudServer.Call call, Matcher path) throws IOException {
        if (isEmpty(call.header("uniqueId"))) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "uniqueId is required"));
        }
        Store.Token token = new Store.Token();
        token.expiresAt = server.now() + server.options.accessTokenSeconds * 1000L;
        String value = randomToken();
        state.preSignupTokens.put(value, token);
        server.store.save();
        JsonObject body = new JsonObject();
        body.addProperty("authToken", value);
        body.addProperty("expiration", token.expiresAt);
        call.ok(body);
    }

    private void sendCode(CloudServer.Call call, Matcher path) throws IOException {
        JsonObject request = call.object();
        String email = string(request, "email");
        String mdn = string(request, "mdn");
        Store.Transaction transaction = new Store.Transaction();
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new CloudServer.Failure(400, code("email", "email is invalid"));
            }
            transaction.email = email.toLowerCase(Locale.ROOT);
        } else if (mdn != null) {
            transaction.mdn = normalizeMdn(mdn);
            if (transaction.mdn == null) {
                throw new CloudServer.Failure(400, code("mdn", "StringEntry(Invalid mdn in field mdn)"));
            }
        } else {
            throw new CloudServer.Failure(400, code("request_invalid", "email or mdn is required"));
        }
        transaction.transactionId = UUID.randomUUID().toString();
        transaction.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        transaction.expiresAt = server.now() + CODE_MINUTES * 60_000L;
        state.transactions.put(transaction.transactionId, transaction);
        server.store.save();
        server.options.out.println("[cloud] one-time code for "
                + (transaction.email != null ? transaction.email : transaction.mdn) + ": " + transaction.code);
        JsonObject body = new JsonObject();
        body.addProperty("transactionId", transaction.transactionId);
        call.ok(body);
    }

    private void verifyCode(CloudServer.Call call, Matcher path) throws IOException {
        JsonObject request = call.object();
        Store.Transaction transaction = state.transactions.get(string(request, "transactionId"));
        if (transaction == null || transaction.used || transaction.expiresAt < server.now()) {
            throw new CloudServer.Failure(400, code("request_invalid", "transactionId is invalid"));
        }
        if (transaction.failedAttempts >= MAX_ATTEMPTS) {
            throw new CloudServer.Failure(429, code("max-attempts", "too many wrong codes"));
        }
        if (!transaction.code.equals(string(request, "value"))) {
            transaction.failedAttempts++;
            server.store.save();
            int remaining = MAX_ATTEMPTS - transaction.failedAttempts;
            if (remaining == 0) {
                throw new CloudServer.Failure(429, code("max-attempts", "too many wrong codes"));
            }
            JsonObject body = code("invalid", "code does not match");
            body.addProperty("attemptsRemaining", Integer.toString(remaining));
            throw new CloudServer.Failure(400, body);
        }
        transaction.used = true;
        JsonObject body = code("valid", null);
        if (transaction.email != null) {
            Store.Identity identity = identityByEmail(transaction.email);
            if (identity == null) {
                identity = new Store.Identity();
                identity.sub = UUID.randomUUID().toString();
                identity.email = transaction.email;
                state.identities.put(identity.sub, identity);
            }
            body.addProperty("accessToken", issueAccessToken(identity));
            body.addProperty("refreshToken", issueRefreshToken(identity));
        }
        server.store.save();
        call.ok(body);
    }

    private void refresh(CloudServer.Call call, Matcher path) throws IOException {
        JsonObject request = call.object();
        String refreshToken = string(request, "refreshToken");
        Store.Token token = refreshToken == null ? null : state.refreshTokens.get(refreshToken);
        if (token == null || token.expiresAt < server.now() || !state.identities.containsKey(token.sub)) {
            JsonObject body = new JsonObject();
            body.addProperty("error", "invalid_grant");
            body.addProperty("error_description", token == null ? "unknown refresh token" : "refresh token expired");
            throw new CloudServer.Failure(400, body);
        }
        Store.Identity identity = state.identities.get(token.sub);
        JsonObject body = new JsonObject();
        String accessToken = issueAccessToken(identity);
        body.addProperty("access_token", accessToken);
        body.addProperty("refresh_token", refreshToken);
        body.addProperty("id_token", accessToken);
        server.store.save();
        call.ok(body);
    }

    /** The legacy device token: the device proves itself with its duid and the password provisioning gave it. */
    private void deviceToken(CloudServer.Call call, Matcher path) throws IOException {
        JsonObject request = call.object();
        String duid = string(request, "user");
        String password = string(request, "password");
        for (Store.Account account : state.accounts.values()) {
            for (Store.Device device : account.devices.values()) {
                if (device.duid != null && device.duid.equalsIgnoreCase(duid)) {
                    if (!device.devicePasswordGuid.equals(password)) {
                        JsonObject body = new JsonObject();
                        body.addProperty("status", "USER_PASSWORD_MISMATCH");
                        throw new CloudServer.Failure(401, body);
                    }
                    Store.Token token = new Store.Token();
                    token.accountId = account.accountId;
                    token.deviceId = device.deviceId;
                    token.expiresAt = server.now() + server.options.accessTokenSeconds * 1000L;
                    String value = randomToken();
                    state.deviceTokens.put(value, token);
                    server.store.save();
                    JsonObject body = new JsonObject();
                    body.addProperty("authToken", value);
                    body.addProperty("expirationTime", token.expiresAt);
                    body.addProperty("duid", device.duid);
                    body.addProperty("accountId", account.accountId);
                    body.addProperty("deviceId", device.deviceId);
                    body.addProperty("status", "SUCCESS");
                    call.ok(body);
                    return;
                }
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "DATA_NOT_FOUND");
        throw new CloudServer.Failure(404, body);
    }

    private void provision(CloudServer.Call call, Matcher path) throws IOException {
        JsonObject request = call.object();
        Store.Identity identity = identityOf(call.header("Renratro-AccessToken"));
        if (identity == null) {
            throw new CloudServer.Failure(401, status("INVALID_ACCESS_TOKEN"));
        }
        String mdn = string(request, "mdn");
        if (mdn != null) {
            mdn = normalizeMdn(mdn);
            if (mdn == null || !wasVerified(mdn)) {
                throw new CloudServer.Failure(400, status("INVALID_MDN"));
            }
            identity.mdn = mdn;
        }
        Store.Account account = accountOf(identity);
        String status;
        if (account == null) {
            account = new Store.Account();
            account.accountId = server.store.newId();
            account.sub = identity.sub;
            account.universalId = UUID.randomUUID().toString();
            account.externalReferenceId = "ext-" + account.accountId;
            account.planName = FREE_PLAN;
            account.createdDate = server.now();
            state.accounts.put(account.accountId, account);
            status = "NEW_USER";
        } else {
            status = "RETURN_USER";
        }
        account.email = identity.email;
        if (identity.mdn != null) {
            account.mdn = identity.mdn;
        }
        Store.Device device = null;
        JsonElement devices = request.get("devices");
        if (devices != null && devices.isJsonArray()) {
            for (JsonElement element : devices.getAsJsonArray()) {
                JsonObject sent = element.getAsJsonObject();
                String hardwareId = string(sent, "hardwareId");
                Store.Device known = account.devices.get(hardwareId);
                if (known == null) {
                    known = new Store.Device();
                    known.deviceId = server.store.newId();
                    known.hardwareId = hardwareId;
                    known.devicePasswordGuid = UUID.randomUUID().toString();
                    account.devices.put(hardwareId, known);
                    if (status.equals("RETURN_USER")) {
                        status = "RETURN_USER_NEW_DEVICE";
                    }
                }
                known.duid = string(sent, "duid");
                known.displayName = string(sent, "displayName");
                if (device == null) {
                    device = known;
                }
            }
        }
        server.store.save();
        JsonObject body = status(status);
        body.addProperty("accountId", account.accountId);
        if (device != null) {
            body.addProperty("deviceId", device.deviceId);
            body.addProperty("devicePasswordGuid", device.devicePasswordGuid);
        }
        body.addProperty("externalReferenceId", account.externalReferenceId);
        body.addProperty("emailId", account.email);
        body.addProperty("mdn", account.mdn);
        body.addProperty("storageDisplayName", FilesApi.displaySize(server.options.freePlanMb));
        body.addProperty("universalId", account.universalId);
        body.addProperty("subscriptionType", account.planName);
        call.ok(body);
    }

    private void subscription(CloudServer.Call call, Matcher path) throws IOException {
        JsonObject request = call.object();
        Store.Token token = state.preSignupTokens.get(call.header("Authorization"));
        if (token == null || token.expiresAt < server.now()) {
            throw new CloudServer.Failure(401, CloudServer.error("unauthorized", "pre-signup token required"));
        }
        if (normalizeMdn(String.valueOf(string(request, "mdn"))) == null) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "mdn is invalid"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("planCarrier", "none");
        body.addProperty("planName", FREE_PLAN);
        body.addProperty("storage", FilesApi.displaySize(server.options.freePlanMb));
        call.ok(body);
    }

    /** The phone-number change of an account: the new number must have been verified with a code. */
    private void updateAccount(CloudServer.Call call, Matcher path) throws IOException {
        JsonObject request = call.object();
        Store.Identity identity = identityOf(call.header("Authorization"));
        Store.Account account = state.accounts.get(path.group(1));
        if (identity == null || account == null || !account.sub.equals(identity.sub)) {
            throw new CloudServer.Failure(401, status("Update_failed"));
        }
        String mdn = normalizeMdn(String.valueOf(string(request, "mdn")));
        if (mdn == null || !wasVerified(mdn)) {
            JsonObject body = status("Update_failed");
            body.addProperty("code", "400");
            throw new CloudServer.Failure(400, body);
        }
        identity.mdn = mdn;
        account.mdn = mdn;
        server.store.save();
        JsonObject body = status("MDN updated successfully");
        body.addProperty("code", "200");
        call.ok(body);
    }

    /** The identity an access token was issued to, while it is valid; null otherwise. */
    Store.Identity identityOf(String accessToken) {
        Store.Token token = accessToken == null ? null : state.accessTokens.get(accessToken);
        if (token == null || token.expiresAt < server.now()) {
            return null;
        }
        return state.identities.get(token.sub);
    }

    /**
     * The account a data call may act on: a valid access token of the account's owner, or a legacy device
     * token of the account. A missing or expired token is a 401 (the client refreshes and retries), an
     * account that is not the token's a 403.
     */
    Store.Account authorize(CloudServer.Call call, String accountId) {
        String authorization = call.header("Authorization");
        Store.Account account = state.accounts.get(accountId);
        Store.Identity identity = identityOf(authorization);
        if (identity != null) {
            if (account == null) {
                throw new CloudServer.Failure(401, CloudServer.error("unauthorized", "no such account"));
            }
            if (!account.sub.equals(identity.sub)) {
                throw new CloudServer.Failure(403, CloudServer.error("forbidden", "not this account's token"));
            }
            return account;
        }
        Store.Token deviceToken = authorization == null ? null : state.deviceTokens.get(authorization);
        if (deviceToken != null && deviceToken.expiresAt >= server.now()) {
            if (account == null || !account.accountId.equals(deviceToken.accountId)) {
                throw new CloudServer.Failure(403, CloudServer.error("forbidden", "not this account's token"));
            }
            return account;
        }
        throw new CloudServer.Failure(401, CloudServer.error("unauthorized", "a valid token is required"));
    }

    /** The account of whoever holds this token, whichever account id the URL names (for calls that name none). */
    Store.Account accountOfToken(String authorization) {
        Store.Identity identity = identityOf(authorization);
        if (identity != null) {
            return accountOf(identity);
        }
        Store.Token deviceToken = authorization == null ? null : state.deviceTokens.get(authorization);
        return deviceToken == null || deviceToken.expiresAt < server.now()
                ? null : state.accounts.get(deviceToken.accountId);
    }

    private Store.Account accountOf(Store.Identity identity) {
        for (Store.Account account : state.accounts.values()) {
            if (account.sub.equals(identity.sub)) {
                return account;
            }
        }
        return null;
    }

    private Store.Identity identityByEmail(String email) {
        for (Store.Identity identity : state.identities.values()) {
            if (email.equals(identity.email)) {
                return identity;
            }
        }
        return null;
    }

    private boolean wasVerified(String mdn) {
        for (Store.Transaction transaction : state.transactions.values()) {
            if (transaction.used && mdn.equals(transaction.mdn)) {
                return true;
            }
        }
        return false;
    }

    String issueAccessToken(Store.Identity identity) {
        Store.Token token = new Store.Token();
        token.sub = identity.sub;
        token.expiresAt = server.now() + server.options.accessTokenSeconds * 1000L;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", identity.sub);
        claims.addProperty("email", identity.email);
        claims.addProperty("exp", token.expiresAt / 1000L);
        claims.addProperty("jti", randomToken());
        String value = base64Url(header.toString()) + "." + base64Url(claims.toString()) + ".";
        state.accessTokens.put(value, token);
        return value;
    }

    String issueRefreshToken(Store.Identity identity) {
        Store.Token token = new Store.Token();
        token.sub = identity.sub;
        token.expiresAt = server.now() + server.options.refreshTokenSeconds * 1000L;
        String value = randomToken();
        state.refreshTokens.put(value, token);
        return value;
    }

    /** Digits only, with a leading US country code dropped: ten digits, or null when it is no phone number. */
    static String normalizeMdn(String mdn) {
        String digits = mdn.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        return digits.length() == 10 ? digits : null;
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String base64Url(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject code(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        if (message != null) {
            body.addProperty("message", message);
        }
        return body;
    }

    private static JsonObject status(String status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        return body;
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
