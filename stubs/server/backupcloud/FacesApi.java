/*
 * Stand-in (test replacement) for the backup cloud's face tagging: personas, their faces, renames, face
 * removal and the account's face-tagging privacy flag. It is not the real service, and face recognition is
 * not rebuilt: what "recognition" finds is what the --faces file names (one face a line: photo file name TAB
 * person name TAB box). When an account that allowed face tagging has a stored file of that name, the face
 * belongs to that person's persona in the account (one persona, one faceId, per person name). The server
 * groups, pages, renames and removes these for real; removed faces stay removed, and turning the flag off
 * deletes the account's face data.
 */
package backupcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;

final class FacesApi {

    static final String ACTIVE = "ACTIVE";
    static final String REMOVED = "REMOVED";
    /** Personas or faces a page. */
    static final int PAGE = 50;

    private record Line(String fileName, String person, String box) { }

    private final CloudServer server;
    private final List<Line> lines = new ArrayList<>();

    FacesApi(CloudServer server) throws IOException {
        this.server = server;
        if (server.options.facesFile != null) {
            List<String> text = Files.readAllLines(server.options.facesFile.toPath(), StandardCharsets.UTF_8);
            for (int i = 0; i < text.size(); i++) {
                if (text.get(i).isBlank()) {
                    continue;
                }
                String[] parts = text.get(i).split("\t");
                if (parts.length != 3 || parts[1].isBlank()) {
                    throw new IllegalArgumentException(server.options.facesFile + ":" + (i + 1)
                            + ": expected photo file name TAB person name TAB box");
                }
                lines.add(new Line(parts[0], parts[1].trim(), parts[2].trim()));
            }
        }
    }

    void register() {
        String personas = "/api/accounts/([^/]+)/personas";
        server.route("POST", personas, this::personas);
        server.route("PATCH", personas, this::updatePersonas);
        server.route("POST", personas + "/faces", this::faces);
        server.route("DELETE", personas + "/faces", this::removeFaces);
        server.route("GET", "/api/accounts/([^/]+)/facetagging/privacy", this::privacy);
        server.route("POST", "/api/accounts/([^/]+)/facetagging/privacy/save", this::savePrivacy);
    }

    /** {pageId, nextPage?}: a page of the personas that have faces. */
    private void personas(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = recognise(server.signIn.authorize(call, path.group(1)));
        TreeMap<String, JsonObject> items = new TreeMap<>();
        for (Store.Persona persona : account.personas.values()) {
            List<String> files = faceFiles(account, persona.faceId);
            if (!files.isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("faceId", persona.faceId);
                item.addProperty("name", persona.name);
                item.addProperty("coverFileId", files.contains(persona.coverFileId) ? persona.coverFileId : files.get(0));
                item.addProperty("status", persona.status);
                item.addProperty("modifiedDate", persona.modifiedDate);
                items.put(persona.faceId, item);
            }
        }
        call.ok(page(call.object(), account, "faces", items));
    }

    /** {pageId, nextPage?}: a page of the faces (faceId = the persona's, fileId, boundingBox). */
    private void faces(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = recognise(server.signIn.authorize(call, path.group(1)));
        TreeMap<String, JsonObject> items = new TreeMap<>();
        for (Store.Face face : account.faces) {
            if (active(account, face)) {
                JsonObject item = new JsonObject();
                item.addProperty("faceId", face.faceId);
                item.addProperty("fileId", face.fileId);
                item.addProperty("boundingBox", face.boundingBox);
                item.addProperty("status", face.status);
                item.addProperty("modifiedDate", face.modifiedDate);
                items.put(face.faceId + "/" + face.fileId + "/" + face.boundingBox, item);
            }
        }
        call.ok(page(call.object(), account, "files", items));
    }

    /**
     * The items after the cursor's sortKey, in sortKey order, at most PAGE of them. nextPage ({modifiedDate,
     * sortKey, recordId}, each {name, value, type}, sent back by the app as it is) is there only when more follow.
     */
    private static JsonObject page(JsonObject request, Store.Account account, String listName, TreeMap<String, JsonObject> items) {
        String after = null;
        if (request.has("nextPage") && !request.get("nextPage").isJsonNull()) {
            try {
                after = request.getAsJsonObject("nextPage").getAsJsonObject("sortKey").get("value").getAsString();
            } catch (RuntimeException e) {
                throw new CloudServer.Failure(400, CloudServer.error("bad_request", "nextPage has no sortKey value"));
            }
        }
        Map<String, JsonObject> rest = after == null ? items : items.tailMap(after, false);
        JsonArray list = new JsonArray();
        String last = null;
        for (Map.Entry<String, JsonObject> entry : rest.entrySet()) {
            if (list.size() == PAGE) {
                break;
            }
            list.add(entry.getValue());
            last = entry.getKey();
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "SUCCESS");
        body.add(listName, list);
        if (last != null && rest.size() > list.size()) {
            JsonObject next = new JsonObject();
            next.add("modifiedDate", key("modifiedDate", items.get(last).get("modifiedDate").getAsString(), "N"));
            next.add("sortKey", key("sortKey", last, "S"));
            next.add("recordId", key("recordId", account.accountId, "S"));
            body.add("nextPage", next);
        }
        return body;
    }

    private static JsonObject key(String name, String value, String type) {
        JsonObject key = new JsonObject();
        key.addProperty("name", name);
        key.addProperty("value", value);
        key.addProperty("type", type);
        return key;
    }

    /** PATCH [{faceId, name, coverFileId}]: renames personas and moves their covers. */
    private void updatePersonas(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = recognise(server.signIn.authorize(call, path.group(1)));
        for (JsonElement element : FilesApi.array(call.json())) {
            JsonObject sent = element.getAsJsonObject();
            Store.Persona persona = account.personas.get(SignIn.string(sent, "faceId"));
            if (persona == null || faceFiles(account, persona.faceId).isEmpty()) {
                throw new CloudServer.Failure(404, CloudServer.error("not_found", "no such persona: " + SignIn.string(sent, "faceId")));
            }
            String cover = SignIn.string(sent, "coverFileId");
            if (cover != null && !faceFiles(account, persona.faceId).contains(cover)) {
                throw new CloudServer.Failure(400, CloudServer.error("bad_request", "file " + cover + " has no face of this persona"));
            }
            if (sent.has("name")) {
                persona.name = SignIn.string(sent, "name");
            }
            if (cover != null) {
                persona.coverFileId = cover;
            }
            persona.modifiedDate = server.now();
        }
        server.store.save();
        call.ok(status());
    }

    /** DELETE [{faceId, fileId}]: the persona's face in that file is not that person. */
    private void removeFaces(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = recognise(server.signIn.authorize(call, path.group(1)));
        for (JsonElement element : FilesApi.array(call.json())) {
            JsonObject sent = element.getAsJsonObject();
            String faceId = SignIn.string(sent, "faceId");
            String fileId = SignIn.string(sent, "fileId");
            boolean found = false;
            for (Store.Face face : account.faces) {
                if (face.faceId.equals(faceId) && face.fileId.equals(fileId)) {
                    found = true;
                    if (ACTIVE.equals(face.status)) {
                        face.status = REMOVED;
                        face.modifiedDate = server.now();
                    }
                }
            }
            if (!found) {
                throw new CloudServer.Failure(404, CloudServer.error("not_found", "no face of " + faceId + " in file " + fileId));
            }
        }
        server.store.save();
        call.ok(status());
    }

    private void privacy(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonObject body = new JsonObject();
        body.addProperty("universalId", account.universalId);
        body.addProperty("privacyFlag", Boolean.TRUE.equals(account.facePrivacyFlag));
        call.ok(body);
    }

    /** {distinctId, privacyFlag}: whether the account allows face tagging; false deletes its face data. */
    private void savePrivacy(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonElement flag = call.object().get("privacyFlag");
        if (flag == null || !flag.isJsonPrimitive() || !flag.getAsJsonPrimitive().isBoolean()) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "privacyFlag must be true or false"));
        }
        account.facePrivacyFlag = flag.getAsBoolean();
        if (!account.facePrivacyFlag) {
            account.personas.clear();
            account.faces.clear();
        }
        server.store.save();
        call.ok(status());
    }

    /** Adds the faces the faces file names in the account's stored files, for an account that allows it. */
    private Store.Account recognise(Store.Account account) {
        if (!Boolean.TRUE.equals(account.facePrivacyFlag)) {
            return account;
        }
        boolean changed = false;
        for (Line line : lines) {
            for (Store.FileRecord file : account.files.values()) {
                if (!LibraryApi.live(file) || !line.fileName.equals(file.fileName)) {
                    continue;
                }
                String faceId = UUID.nameUUIDFromBytes((account.accountId + "\t" + line.person)
                        .getBytes(StandardCharsets.UTF_8)).toString();
                String fileId = Long.toString(file.fileId);
                if (!account.personas.containsKey(faceId)) {
                    Store.Persona persona = new Store.Persona();
                    persona.faceId = faceId;
                    persona.name = line.person;
                    persona.coverFileId = fileId;
                    persona.modifiedDate = server.now();
                    account.personas.put(faceId, persona);
                    changed = true;
                }
                if (account.faces.stream().noneMatch(face -> face.faceId.equals(faceId) && face.fileId.equals(fileId)
                        && face.boundingBox.equals(line.box))) {
                    Store.Face face = new Store.Face();
                    face.faceId = faceId;
                    face.fileId = fileId;
                    face.boundingBox = line.box;
                    face.modifiedDate = server.now();
                    account.faces.add(face);
                    changed = true;
                }
            }
        }
        if (changed) {
            server.store.save();
        }
        return account;
    }

    /** The files in which the persona has a face that is not removed and whose file is stored. */
    private static List<String> faceFiles(Store.Account account, String faceId) {
        List<String> files = new ArrayList<>();
        for (Store.Face face : account.faces) {
            if (face.faceId.equals(faceId) && active(account, face) && !files.contains(face.fileId)) {
                files.add(face.fileId);
            }
        }
        return files;
    }

    private static boolean active(Store.Account account, Store.Face face) {
        Store.FileRecord file = account.files.get(Long.parseLong(face.fileId));
        return ACTIVE.equals(face.status) && file != null && LibraryApi.live(file);
    }

    private static JsonObject status() {
        JsonObject body = new JsonObject();
        body.addProperty("status", "SUCCESS");
        return body;
    }
}
