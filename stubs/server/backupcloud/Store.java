/*
 * Stand-in (test replacement) for the backup cloud's data store: what the replacement server keeps. It is
 * not the real service. Everything is held in memory for one run; when the server is given a data folder,
 * the state is also written there as JSON (state.json) and the stored bytes as files (blobs/), and read back
 * at the next start.
 */
package backupcloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Store {

    /** A person known to the sign-in service, by email and/or phone number (mdn). */
    static final class Identity {
        String sub;
        String email;
        String mdn;
    }

    /** A one-time code sent to an email address or a phone number. */
    static final class Transaction {
        String transactionId;
        String email;
        String mdn;
        String code;
        int failedAttempts;
        long expiresAt;
        boolean used;
    }

    /** An issued token: access tokens (JWT-shaped), refresh tokens, pre-signup and legacy device tokens. */
    static final class Token {
        String sub;
        String accountId;
        String deviceId;
        long expiresAt;
    }

    static final class Device {
        String deviceId;
        String hardwareId;
        String duid;
        String devicePasswordGuid;
        String displayName;
    }

    static final class FileRecord {
        long fileId;
        String fileName;
        long fileCreationDate;
        String fileType;
        String fileFingerPrint;
        long fileSize;
        String fileState;
        JsonObject fileLocation;
        List<String> tags = new ArrayList<>();
        long timeDuration;
        String linkedFileType;
        String timeZone;
        String deviceId;
        long currentBytes;
        long modifiedDate;
        boolean contentStored;
        boolean thumbStored;
    }

    static final class Album {
        String albumId;
        String albumName;
        List<String> files = new ArrayList<>();
        long createdDate;
        long lastModifiedDate;
    }

    static final class Persona {
        String faceId;
        String name;
        String coverFileId;
        String status = "ACTIVE";
        long modifiedDate;
    }

    static final class Face {
        String faceId;
        String fileId;
        String boundingBox;
        String status = "ACTIVE";
        long modifiedDate;
    }

    static final class Share {
        String shareId;
        String accountId;
        List<String> files = new ArrayList<>();
        String highlightVideoFileId;
        long createdDate;
    }

    static final class Account {
        String accountId;
        String sub;
        String email;
        String mdn;
        String universalId;
        String externalReferenceId;
        String planName;
        long createdDate;
        Map<String, Device> devices = new LinkedHashMap<>();
        TreeMap<Long, FileRecord> files = new TreeMap<>();
        Map<String, Album> albums = new LinkedHashMap<>();
        Map<String, Persona> personas = new LinkedHashMap<>();
        List<Face> faces = new ArrayList<>();
        Boolean facePrivacyFlag;
        List<String> keptOptimizeFileIds = new ArrayList<>();
        long dataModifiedDate;
        /** The store id the account redeemed the special offer with; null while not redeemed. */
        String offerStoreId;
    }

    /** The persistent part, written to state.json as one document. */
    static final class State {
        long nextId = 1000;
        /** Signs the byte-transfer URLs this replacement hands out. */
        String urlSecret;
        Map<String, Identity> identities = new LinkedHashMap<>();
        Map<String, Transaction> transactions = new LinkedHashMap<>();
        Map<String, Token> accessTokens = new LinkedHashMap<>();
        Map<String, Token> refreshTokens = new LinkedHashMap<>();
        Map<String, Token> preSignupTokens = new LinkedHashMap<>();
        Map<String, Token> deviceTokens = new LinkedHashMap<>();
        Map<String, Account> accounts = new LinkedHashMap<>();
        Map<String, Share> shares = new LinkedHashMap<>();
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    final File dir;
    final State state;
    private final Map<String, byte[]> memoryBlobs = new ConcurrentHashMap<>();

    Store(File dir) throws IOException {
        this.dir = dir;
        File stateFile = dir == null ? null : new File(dir, "state.json");
        if (stateFile != null && stateFile.isFile()) {
            try (Reader reader = Files.newBufferedReader(stateFile.toPath(), StandardCharsets.UTF_8)) {
                state = GSON.fromJson(reader, State.class);
            }
        } else {
            state = new State();
        }
        if (dir != null) {
            new File(dir, "blobs").mkdirs();
        }
    }

    synchronized String newId() {
        return Long.toString(state.nextId++);
    }

    /** Writes the state to the data folder, if there is one. Called after every change. */
    synchronized void save() {
        if (dir == null) {
            return;
        }
        File tmp = new File(dir, "state.json.tmp");
        try (Writer writer = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(state, writer);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + tmp, e);
        }
        if (!tmp.renameTo(new File(dir, "state.json"))) {
            throw new IllegalStateException("cannot replace state.json in " + dir);
        }
    }

    byte[] blob(String key) throws IOException {
        if (dir == null) {
            return memoryBlobs.get(key);
        }
        File file = new File(new File(dir, "blobs"), key);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    void putBlob(String key, byte[] bytes) throws IOException {
        if (dir == null) {
            memoryBlobs.put(key, bytes);
        } else {
            Files.write(new File(new File(dir, "blobs"), key).toPath(), bytes);
        }
    }

    void deleteBlob(String key) {
        if (dir == null) {
            memoryBlobs.remove(key);
        } else {
            new File(new File(dir, "blobs"), key).delete();
        }
    }

    /** Removes the account and everything kept for it: files, their bytes, albums, faces, shares, tokens. */
    synchronized void deleteAccount(Account account) {
        for (FileRecord file : account.files.values()) {
            deleteBlob(Blobs.key(account, file, Blobs.CONTENT));
            deleteBlob(Blobs.key(account, file, Blobs.THUMB));
        }
        state.accounts.remove(account.accountId);
        state.shares.values().removeIf(share -> share.accountId.equals(account.accountId));
        state.deviceTokens.values().removeIf(token -> account.accountId.equals(token.accountId));
        save();
    }
}
