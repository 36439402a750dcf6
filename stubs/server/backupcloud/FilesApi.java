/*
 * Stand-in (test replacement) for the backup cloud's file API: files posted for backup, their completion,
 * trash, file info, the cloud listing paged by lastFileId, storage info computed from what is stored, and
 * tags. It is not the real service. File ids are increasing decimal strings, as the app's listing needs.
 */
package backupcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

final class FilesApi {

    static final String PENDING = "PENDING";
    static final String COMPLETE = "COMPLETE";
    static final String TRASHED = "TRASHED";
    static final String DELETED = "DELETED";
    static final String RESTRICTED = "RESTRICTED";

    private static final long MB = 1024L * 1024L;

    private final CloudServer server;

    FilesApi(CloudServer server) {
        this.server = server;
    }

    void register() {
        String files = "/api/accounts/([^/]+)/files";
        server.route("POST", files, this::post);
        server.route("PUT", files, this::put);
        server.route("DELETE", files, this::trash);
        server.route("POST", files + "/info", this::info);
        server.route("POST", "/api/accounts/([^/]+)/sync/filter", this::list);
        server.route("PATCH", "/api/accounts/([^/]+)/sync", this::tags);
        server.route("GET", "/api/accounts/([^/]+)/storage", this::storage);
    }

    /** Files to back up: each new one gets an id and the URLs its bytes and thumbnail go to. */
    private void post(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonArray sent = array(call.json());
        long adding = 0;
        for (JsonElement element : sent) {
            JsonObject file = element.getAsJsonObject();
            if (find(account, file) == null && size(file) <= server.options.fileSizeLimitMb * MB) {
                adding += size(file);
            }
        }
        if (adding > 0 && usedBytes(account) + adding > server.options.freePlanMb * MB) {
            throw new CloudServer.Failure(507, CloudServer.error("storage_exceeded",
                    "the plan's storage of " + server.options.freePlanMb + " MB is full"));
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : sent) {
            JsonObject file = element.getAsJsonObject();
            Store.FileRecord known = find(account, file);
            if (known != null) {
                JsonObject entry = entry(account, known, PENDING.equals(known.fileState) ? "put" : null);
                if (!PENDING.equals(known.fileState)) {
                    entry.addProperty("errorMessage", COMPLETE.equals(known.fileState)
                            ? "duplicate of file " + known.fileId : "file is " + known.fileState.toLowerCase(Locale.ROOT));
                }
                answer.add(entry);
            } else if (size(file) > server.options.fileSizeLimitMb * MB) {
                JsonObject entry = file.deepCopy();
                entry.remove("fileId");
                entry.addProperty("fileState", RESTRICTED);
                entry.addProperty("errorMessage", "larger than the plan's file size limit of "
                        + server.options.fileSizeLimitMb + " MB");
                answer.add(entry);
            } else {
                Store.FileRecord record = new Store.FileRecord();
                record.fileId = Long.parseLong(server.store.newId());
                record.fileState = PENDING;
                update(record, file);
                account.files.put(record.fileId, record);
                answer.add(entry(account, record, "put"));
            }
        }
        account.dataModifiedDate = server.now();
        server.store.save();
        call.ok(list(answer));
    }

    /**
     * With contentUrl/thumbUrl in the query: fresh upload URLs for files that are still pending. Without:
     * the files' new state, which for COMPLETE needs their bytes to be stored.
     */
    private void put(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        boolean freshUrls = "true".equals(call.query.get("contentUrl")) || "true".equals(call.query.get("thumbUrl"));
        JsonArray answer = new JsonArray();
        for (JsonElement element : array(call.json())) {
            JsonObject file = element.getAsJsonObject();
            Store.FileRecord record = byId(account, file);
            if (record == null) {
                record = find(account, file);
            }
            if (record == null) {
                throw new CloudServer.Failure(404, CloudServer.error("not_found", "no such file: " + file.get("fileId")));
            }
            if (freshUrls) {
                answer.add(entry(account, record, PENDING.equals(record.fileState) ? "put" : "get"));
                continue;
            }
            String state = SignIn.string(file, "fileState");
            if (COMPLETE.equals(state) && !(record.contentStored && record.thumbStored)) {
                throw new CloudServer.Failure(409, CloudServer.error("incomplete",
                        "file " + record.fileId + " has " + (record.contentStored ? "no thumbnail" : "no content") + " yet"));
            }
            if (state != null) {
                record.fileState = state;
            }
            update(record, file);
            answer.add(entry(account, record, null));
        }
        account.dataModifiedDate = server.now();
        server.store.save();
        call.ok(list(answer));
    }

    /** DELETE with a body: the files go to the trash. */
    private void trash(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        int trashed = 0;
        for (JsonElement element : array(call.json())) {
            Store.FileRecord record = byId(account, element.getAsJsonObject());
            if (record != null && !TRASHED.equals(record.fileState)) {
                record.fileState = TRASHED;
                record.modifiedDate = server.now();
                trashed++;
            }
        }
        account.dataModifiedDate = server.now();
        server.store.save();
        JsonObject body = new JsonObject();
        body.addProperty("trashed", trashed);
        call.ok(body);
    }

    /** Details of the files asked for, with the URLs to fetch their bytes, thumbnail and motion-photo video. */
    private void info(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonObject request = call.object();
        boolean linked = request.has("linkedfileUrl") && request.get("linkedfileUrl").getAsBoolean();
        JsonArray answer = new JsonArray();
        JsonElement ids = request.get("files");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Store.FileRecord record = id.isJsonNull() ? null : account.files.get(parseId(id.getAsString()));
                if (record != null) {
                    answer.add(readEntry(account, record, linked));
                }
            }
        }
        call.ok(list(answer));
    }

    /** The cloud listing: files after lastFileId, in id order, at most limit of them. */
    private void list(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonObject request = call.object();
        String lastFileId = SignIn.string(request, "lastFileId");
        int limit = request.has("limit") ? request.get("limit").getAsInt() : 100;
        boolean linked = request.has("linkedfileUrl") && request.get("linkedfileUrl").getAsBoolean();
        long after = lastFileId == null ? Long.MIN_VALUE : parseId(lastFileId);
        JsonArray answer = new JsonArray();
        for (Store.FileRecord record : account.files.tailMap(after, false).values()) {
            if (answer.size() == limit) {
                break;
            }
            answer.add(readEntry(account, record, linked));
        }
        call.ok(list(answer));
    }

    /** PATCH of the files' tags (favourites and the like). */
    private void tags(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonArray answer = new JsonArray();
        for (JsonElement element : array(call.json())) {
            JsonObject file = element.getAsJsonObject();
            Store.FileRecord record = byId(account, file);
            if (record == null) {
                throw new CloudServer.Failure(404, CloudServer.error("not_found", "no such file: " + file.get("fileId")));
            }
            record.tags = strings(file.get("tags"));
            record.modifiedDate = server.now();
            answer.add(entry(account, record, null));
        }
        account.dataModifiedDate = server.now();
        server.store.save();
        call.ok(list(answer));
    }

    private void storage(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        long files = account.files.values().stream().filter(FilesApi::counts).count();
        JsonObject body = new JsonObject();
        body.addProperty("storageUsedInMB", (usedBytes(account) + MB - 1) / MB);
        body.addProperty("storageLimitInMB", server.options.freePlanMb);
        body.addProperty("fileSizeLimitInMB", server.options.fileSizeLimitMb);
        body.addProperty("numberOfFiles", files);
        body.addProperty("storageDisplayName", displaySize(server.options.freePlanMb));
        body.addProperty("planName", account.planName);
        call.ok(body);
    }

    /** "25 GB", "512 MB": how a plan's storage is shown. */
    static String displaySize(long mb) {
        return mb >= 1024 && mb % 1024 == 0 ? (mb / 1024) + " GB" : mb + " MB";
    }

    static boolean counts(Store.FileRecord record) {
        return !TRASHED.equals(record.fileState) && !DELETED.equals(record.fileState)
                && !RESTRICTED.equals(record.fileState);
    }

    static long usedBytes(Store.Account account) {
        long used = 0;
        for (Store.FileRecord record : account.files.values()) {
            if (counts(record)) {
                used += record.fileSize;
            }
        }
        return used;
    }

    /** The file as the app reads it; urls "put" or "get" adds the transfer URLs and headers for that. */
    JsonObject entry(Store.Account account, Store.FileRecord record, String urls) {
        JsonObject entry = new JsonObject();
        entry.addProperty("fileId", Long.toString(record.fileId));
        entry.addProperty("fileName", record.fileName);
        entry.addProperty("fileCreationDate", record.fileCreationDate);
        entry.addProperty("fileType", record.fileType);
        entry.addProperty("fileFingerPrint", record.fileFingerPrint);
        entry.addProperty("fileSize", record.fileSize);
        entry.addProperty("fileState", record.fileState);
        if (record.fileLocation != null) {
            entry.add("fileLocation", record.fileLocation);
        }
        JsonArray tags = new JsonArray();
        record.tags.forEach(tags::add);
        entry.add("tags", tags);
        entry.addProperty("timeDuration", record.timeDuration);
        if (record.linkedFileType != null) {
            entry.addProperty("linkedFileType", record.linkedFileType);
        }
        if (record.timeZone != null) {
            entry.addProperty("timeZone", record.timeZone);
        }
        entry.addProperty("currentBytes", record.currentBytes);
        if ("put".equals(urls)) {
            entry.addProperty("locatorUrl", server.blobs.url(account, record, "put", Blobs.CONTENT));
            entry.add("headers", Blobs.headers(record.fileType));
            entry.addProperty("thumbUrl", server.blobs.url(account, record, "put", Blobs.THUMB));
            entry.add("thumbUploadHeaders", Blobs.headers("image/png"));
        } else if ("get".equals(urls)) {
            if (record.contentStored) {
                entry.addProperty("locatorUrl", server.blobs.url(account, record, "get", Blobs.CONTENT));
                entry.add("downloadHeaders", Blobs.headers(record.fileType));
            }
            if (record.thumbStored) {
                entry.addProperty("thumbUrl", server.blobs.url(account, record, "get", Blobs.THUMB));
                entry.add("thumbHeaders", Blobs.headers("image/png"));
            }
        }
        return entry;
    }

    /** The file with the URLs to fetch it, and with linked, the video of a motion photo. */
    private JsonObject readEntry(Store.Account account, Store.FileRecord record, boolean linked) throws IOException {
        JsonObject entry = entry(account, record, "get");
        if (linked) {
            addLinkedVideo(account, record, entry);
        }
        return entry;
    }

    private void addLinkedVideo(Store.Account account, Store.FileRecord record, JsonObject entry) throws IOException {
        if (record.linkedFileType == null || !record.contentStored) {
            return;
        }
        byte[] content = server.store.blob(Blobs.key(account, record, Blobs.CONTENT));
        int offset = content == null ? -1 : Blobs.videoOffset(content);
        if (offset < 0) {
            return;
        }
        JsonObject video = new JsonObject();
        video.addProperty("fileType", "video/quicktime");
        video.addProperty("fileSize", content.length - offset);
        video.addProperty("downloadUrl", server.blobs.url(account, record, "get", Blobs.VIDEO));
        video.add("downloadHeaders", Blobs.headers("video/quicktime"));
        JsonArray linked = new JsonArray();
        linked.add(video);
        entry.add("linkedFileResponse", linked);
    }

    /** Takes what the app sends of a file (the fields it sends); the state and the id stay the server's. */
    private void update(Store.FileRecord record, JsonObject file) {
        record.fileName = file.has("fileName") ? SignIn.string(file, "fileName") : record.fileName;
        record.fileCreationDate = file.has("fileCreationDate") ? number(file, "fileCreationDate") : record.fileCreationDate;
        record.fileType = file.has("fileType") ? SignIn.string(file, "fileType") : record.fileType;
        record.fileFingerPrint = file.has("fileFingerPrint") ? SignIn.string(file, "fileFingerPrint") : record.fileFingerPrint;
        record.fileSize = file.has("fileSize") ? size(file) : record.fileSize;
        if (file.has("fileLocation") && file.get("fileLocation").isJsonObject()) {
            record.fileLocation = file.getAsJsonObject("fileLocation");
        }
        if (file.has("tags")) {
            record.tags = strings(file.get("tags"));
        }
        record.timeDuration = file.has("timeDuration") ? number(file, "timeDuration") : record.timeDuration;
        record.linkedFileType = file.has("linkedFileType") ? SignIn.string(file, "linkedFileType") : record.linkedFileType;
        record.timeZone = file.has("timeZone") ? SignIn.string(file, "timeZone") : record.timeZone;
        record.deviceId = file.has("deviceId") ? SignIn.string(file, "deviceId") : record.deviceId;
        record.modifiedDate = server.now();
    }

    /** A file already stored under the same key the app matches answers by: fingerprint, size and name. */
    private static Store.FileRecord find(Store.Account account, JsonObject file) {
        String fingerprint = SignIn.string(file, "fileFingerPrint");
        String name = SignIn.string(file, "fileName");
        for (Store.FileRecord record : account.files.values()) {
            if (record.fileSize == size(file) && fingerprint != null && fingerprint.equals(record.fileFingerPrint)
                    && name != null && name.equals(record.fileName)) {
                return record;
            }
        }
        return null;
    }

    private static Store.FileRecord byId(Store.Account account, JsonObject file) {
        String id = SignIn.string(file, "fileId");
        return id == null ? null : account.files.get(parseId(id));
    }

    static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "not a file id: " + id));
        }
    }

    private static long size(JsonObject file) {
        return number(file, "fileSize");
    }

    private static long number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0L : value.getAsLong();
    }

    static List<String> strings(JsonElement array) {
        List<String> values = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement value : array.getAsJsonArray()) {
                values.add(value.getAsString());
            }
        }
        return values;
    }

    static JsonArray array(JsonElement json) {
        if (!json.isJsonArray()) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "a JSON array is expected"));
        }
        return json.getAsJsonArray();
    }

    private static JsonObject list(JsonArray files) {
        JsonObject body = new JsonObject();
        body.add("fileTransferDTOList", files);
        return body;
    }
}
