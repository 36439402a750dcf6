/*
 * Stand-in (test replacement) for the backup cloud's library API: albums, share links with the page they
 * open, the explore groups and the optimise groups computed from the account's stored files, keep-all,
 * reporting events and account deletion. It is not the real service. Faces are in FacesApi, offers and
 * feedback in OffersApi; both are registered from here.
 */
package backupcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

final class LibraryApi {

    /** Explore tag names, as the app's explore_tag_* strings name them. */
    static final String DEVICE = "device";
    static final String VIDEO = "video";
    static final String LOCATION = "location";
    static final String HOLIDAY = "holiday";
    static final String MOTION = "motionphoto";
    /** Tags that are top-level explore groups of their own, so never a device folder too (one table row per tag). */
    private static final Set<String> RESERVED = Set.of(DEVICE, VIDEO, LOCATION, HOLIDAY, MOTION);

    /** Below this variance of the thumbnail's Laplacian a photo counts as blurry. */
    static final double BLURRY_VARIANCE = 20;
    /** At most this many of the 64 bits of two thumbnails' difference hashes differ in similar photos. */
    static final int SIMILAR_BITS = 10;

    private final CloudServer server;
    private final SecureRandom random = new SecureRandom();
    /** Reporting events received in this run; nothing reads them back. */
    private final List<JsonObject> events = new ArrayList<>();

    LibraryApi(CloudServer server) {
        this.server = server;
    }

    void register() throws IOException {
        String albums = "/api/accounts/([^/]+)/albums";
        server.route("GET", albums, this::albums);
        server.route("POST", albums, this::createAlbum);
        server.route("GET", albums + "/([^/]+)", this::album);
        server.route("PUT", albums + "/([^/]+)", this::updateAlbum);
        server.route("PATCH", albums + "/([^/]+)", this::renameAlbum);
        server.route("DELETE", albums + "/([^/]+)", this::deleteAlbum);
        server.route("POST", "/api/accounts/([^/]+)/collections/share", this::share);
        server.route("GET", "/share/([A-Za-z0-9_-]+)", this::sharePage);
        server.route("GET", "/api/accounts/([^/]+)/explore", this::explore);
        server.route("GET", "/api/accounts/([^/]+)/optimize", this::optimize);
        server.route("DELETE", "/api/accounts/([^/]+)/optimize/keepall", this::keepAll);
        server.route("POST", "/api/reporting", this::report);
        server.route("POST", "/api/accounts/([^/]+)/delete", this::deleteAccount);
        new FacesApi(server).register();
        new OffersApi(server).register();
    }

    // ---- albums ----

    private void albums(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonArray answer = new JsonArray();
        account.albums.values().forEach(album -> answer.add(albumJson(account, album)));
        call.ok(answer);
    }

    private void album(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        call.ok(albumJson(account, album(account, path.group(2))));
    }

    private void createAlbum(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonObject request = call.object();
        Store.Album album = new Store.Album();
        album.albumName = albumName(request);
        List<String> files = knownFiles(account, request.get("files"));
        album.albumId = server.store.newId();
        for (String fileId : files) {
            if (!album.files.contains(fileId)) {
                album.files.add(fileId);
            }
        }
        album.createdDate = server.now();
        album.lastModifiedDate = album.createdDate;
        account.albums.put(album.albumId, album);
        changed(account);
        call.ok(albumJson(account, album));
    }

    /** {addFiles:[..]} or {removeFiles:[..]}. */
    private void updateAlbum(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        Store.Album album = album(account, path.group(2));
        JsonObject request = call.object();
        if (!request.has("addFiles") && !request.has("removeFiles")) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "addFiles or removeFiles is required"));
        }
        for (String fileId : knownFiles(account, request.get("addFiles"))) {
            if (!album.files.contains(fileId)) {
                album.files.add(fileId);
            }
        }
        album.files.removeAll(FilesApi.strings(request.get("removeFiles")));
        album.lastModifiedDate = server.now();
        changed(account);
        call.ok(albumJson(account, album));
    }

    private void renameAlbum(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        Store.Album album = album(account, path.group(2));
        album.albumName = albumName(call.object());
        album.lastModifiedDate = server.now();
        changed(account);
        call.ok(albumJson(account, album));
    }

    private void deleteAlbum(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        Store.Album album = album(account, path.group(2));
        account.albums.remove(album.albumId);
        changed(account);
        JsonObject body = new JsonObject();
        body.addProperty("albumId", album.albumId);
        call.ok(body);
    }

    private static Store.Album album(Store.Account account, String albumId) {
        Store.Album album = account.albums.get(albumId);
        if (album == null) {
            throw new CloudServer.Failure(404, CloudServer.error("not_found", "no such album: " + albumId));
        }
        return album;
    }

    private static String albumName(JsonObject request) {
        String name = SignIn.string(request, "albumName");
        if (name == null || name.isBlank()) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "albumName is required"));
        }
        return name;
    }

    /** The album as the app reads it; files that are trashed or gone are left out. */
    private static JsonObject albumJson(Store.Account account, Store.Album album) {
        JsonObject json = new JsonObject();
        json.addProperty("albumId", album.albumId);
        json.addProperty("albumName", album.albumName);
        JsonArray files = new JsonArray();
        for (String fileId : album.files) {
            Store.FileRecord record = account.files.get(FilesApi.parseId(fileId));
            if (record != null && FilesApi.counts(record)) {
                files.add(fileId);
            }
        }
        json.add("files", files);
        json.addProperty("createdDate", album.createdDate);
        json.addProperty("lastModifiedDate", album.lastModifiedDate);
        return json;
    }

    /** The file ids sent, each of which must be a file of the account. */
    private static List<String> knownFiles(Store.Account account, JsonElement ids) {
        List<String> fileIds = FilesApi.strings(ids);
        for (String fileId : fileIds) {
            if (!account.files.containsKey(FilesApi.parseId(fileId))) {
                throw new CloudServer.Failure(400, CloudServer.error("bad_request", "no such file: " + fileId));
            }
        }
        return fileIds;
    }

    // ---- share links ----

    /** A new public link per request, to a page listing the files sent. */
    private void share(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonObject request = call.object();
        List<String> files = knownFiles(account, request.get("files"));
        String highlight = SignIn.string(request, "highlightVideoFileId");
        if (files.isEmpty() || (highlight != null && !files.contains(highlight))) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request",
                    files.isEmpty() ? "files is required" : "highlightVideoFileId is not one of files"));
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        Store.Share share = new Store.Share();
        share.shareId = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        share.accountId = account.accountId;
        share.files.addAll(new LinkedHashSet<>(files));
        share.highlightVideoFileId = highlight;
        share.createdDate = server.now();
        server.store.state.shares.put(share.shareId, share);
        server.store.save();
        JsonObject body = new JsonObject();
        body.add("files", request.get("files"));
        if (highlight != null) {
            body.addProperty("highlightVideoFileId", highlight);
        }
        body.addProperty("shareUrl", server.baseUrl + "/share/" + share.shareId);
        call.ok(body);
    }

    /** The page a share link opens: the shared files' names, each linked to its bytes. */
    private void sharePage(CloudServer.Call call, Matcher path) throws IOException {
        Store.Share share = server.store.state.shares.get(path.group(1));
        Store.Account account = share == null ? null : server.store.state.accounts.get(share.accountId);
        if (account == null) {
            html(call, 404, "Not found", "<p>This link does not exist or was removed.</p>");
            return;
        }
        List<String> ordered = new ArrayList<>(share.files);
        if (share.highlightVideoFileId != null) {
            ordered.remove(share.highlightVideoFileId);
            ordered.add(0, share.highlightVideoFileId);
        }
        StringBuilder list = new StringBuilder("<ul>\n");
        for (String fileId : ordered) {
            Store.FileRecord record = account.files.get(FilesApi.parseId(fileId));
            if (record == null || !FilesApi.counts(record)) {
                continue;
            }
            list.append("<li>");
            if (record.contentStored) {
                list.append("<a href=\"").append(escape(server.blobs.url(account, record, "get", Blobs.CONTENT)))
                        .append("\">").append(escape(record.fileName)).append("</a>");
            } else {
                list.append(escape(record.fileName)).append(" (still uploading)");
            }
            list.append(" (").append(escape(record.fileType)).append(", ").append(record.fileSize).append(" bytes)")
                    .append(fileId.equals(share.highlightVideoFileId) ? " <b>highlight</b>" : "").append("</li>\n");
        }
        html(call, 200, "Shared photos and videos", list.append("</ul>").toString());
    }

    static void html(CloudServer.Call call, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
        call.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        call.sendBytes(status, page.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- explore ----

    /**
     * The explore groups of the stored files changed after fileModifiedDate, at most limit files a page (more
     * when files share the last page's date), oldest change first; lastModifiedDate is where the next page
     * starts. A page with no files has no groups, which ends the app's paging.
     */
    private void explore(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        long since = number(call, "fileModifiedDate", 0);
        long limit = number(call, "limit", 100);
        if (limit < 1) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "limit must be positive"));
        }
        List<Store.FileRecord> changed = account.files.values().stream().filter(file -> live(file) && file.modifiedDate > since)
                .sorted(Comparator.comparingLong((Store.FileRecord file) -> file.modifiedDate).thenComparingLong(file -> file.fileId))
                .toList();
        int end = (int) Math.min(limit, changed.size());
        while (end < changed.size() && changed.get(end).modifiedDate == changed.get(end - 1).modifiedDate) {
            end++;
        }
        List<Store.FileRecord> page = changed.subList(0, end);
        JsonObject body = new JsonObject();
        body.add("groups", exploreGroups(page));
        body.addProperty("lastModifiedDate", page.isEmpty() ? since : page.get(page.size() - 1).modifiedDate);
        call.ok(body);
    }

    /**
     * The device group lists every file under each of its tags (folder names, favorites, selfie), a file with
     * none under an empty tag name (the app then drops its old device tags); then videos, motion photos,
     * places (locality,adminArea,country; the app shows all but the last part) and holidays.
     */
    private static JsonArray exploreGroups(List<Store.FileRecord> page) {
        Map<String, List<String>> device = new TreeMap<>();
        Map<String, List<String>> places = new TreeMap<>();
        Map<String, List<String>> holidays = new TreeMap<>();
        List<String> untagged = new ArrayList<>();
        List<String> videos = new ArrayList<>();
        List<String> motion = new ArrayList<>();
        for (Store.FileRecord file : page) {
            String id = Long.toString(file.fileId);
            boolean tagged = false;
            for (String tag : new LinkedHashSet<>(file.tags)) {
                if (!tag.isEmpty() && !RESERVED.contains(tag)) {
                    device.computeIfAbsent(tag, key -> new ArrayList<>()).add(id);
                    tagged = true;
                }
            }
            if (!tagged) {
                untagged.add(id);
            }
            if (file.fileType != null && file.fileType.startsWith("video/")) {
                videos.add(id);
            }
            if (file.linkedFileType != null) {
                motion.add(id);
            }
            String place = place(file.fileLocation);
            if (place != null) {
                places.computeIfAbsent(place, key -> new ArrayList<>()).add(id);
            }
            String holiday = file.fileCreationDate > 0 ? holiday(localDate(file)) : null;
            if (holiday != null) {
                holidays.computeIfAbsent(holiday, key -> new ArrayList<>()).add(id);
            }
        }
        JsonArray groups = new JsonArray();
        if (!page.isEmpty()) {
            JsonObject group = parent(DEVICE, "Device folders", device);
            if (!untagged.isEmpty()) {
                group.getAsJsonArray("groups").add(item("", "", DEVICE, untagged));
            }
            groups.add(group);
        }
        if (!videos.isEmpty()) {
            groups.add(item(VIDEO, "Videos", null, videos));
        }
        if (!motion.isEmpty()) {
            groups.add(item(MOTION, "Motion photos", null, motion));
        }
        if (!places.isEmpty()) {
            groups.add(parent(LOCATION, "Places", places));
        }
        if (!holidays.isEmpty()) {
            groups.add(parent(HOLIDAY, "Holidays", holidays));
        }
        return groups;
    }

    private static JsonObject parent(String tagName, String displayName, Map<String, List<String>> groups) {
        JsonObject parent = new JsonObject();
        parent.addProperty("displayName", displayName);
        parent.addProperty("tagName", tagName);
        JsonArray items = new JsonArray();
        groups.forEach((tag, fileIds) -> items.add(item(tag, tag, tagName, fileIds)));
        parent.add("groups", items);
        return parent;
    }

    private static JsonObject item(String tagName, String displayName, String groupTagName, List<String> fileIds) {
        JsonObject item = new JsonObject();
        item.addProperty("displayName", displayName);
        item.addProperty("tagName", tagName);
        if (groupTagName != null) {
            item.addProperty("groupTagName", groupTagName);
        }
        JsonArray ids = new JsonArray();
        fileIds.forEach(ids::add);
        item.add("fileIds", ids);
        return item;
    }

    /** "locality,adminArea,country" with "null" for a missing part, as the app cleans it; null without locality and country. */
    private static String place(JsonObject location) {
        if (location == null) {
            return null;
        }
        String locality = SignIn.string(location, "locality");
        String country = SignIn.string(location, "country");
        return locality == null && country == null ? null
                : locality + "," + SignIn.string(location, "adminArea") + "," + country;
    }

    /** "Christmas Day 2023" when the date is one of the (US) holidays; null otherwise. */
    static String holiday(LocalDate date) {
        int year = date.getYear();
        Map<LocalDate, String> days = new LinkedHashMap<>();
        days.put(LocalDate.of(year, 1, 1), "New Year's Day");
        days.put(LocalDate.of(year, 2, 14), "Valentine's Day");
        days.put(easter(year), "Easter");
        days.put(LocalDate.of(year, 5, 1).with(TemporalAdjusters.dayOfWeekInMonth(2, DayOfWeek.SUNDAY)), "Mother's Day");
        days.put(LocalDate.of(year, 6, 1).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.SUNDAY)), "Father's Day");
        days.put(LocalDate.of(year, 7, 4), "Independence Day");
        days.put(LocalDate.of(year, 10, 31), "Halloween");
        days.put(LocalDate.of(year, 11, 1).with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.THURSDAY)), "Thanksgiving");
        days.put(LocalDate.of(year, 12, 24), "Christmas Eve");
        days.put(LocalDate.of(year, 12, 25), "Christmas Day");
        days.put(LocalDate.of(year, 12, 31), "New Year's Eve");
        String name = days.get(date);
        return name == null ? null : name + " " + year;
    }

    /** Easter Sunday of the Gregorian calendar (the anonymous computus). */
    private static LocalDate easter(int year) {
        int a = year % 19, b = year / 100, c = year % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        return LocalDate.of(year, (h + l - 7 * m + 114) / 31, (h + l - 7 * m + 114) % 31 + 1);
    }

    // ---- optimise ----

    /**
     * Clean-up suggestions among the account's stored photos that were not kept: identical (same fingerprint
     * and size), similar (thumbnails whose difference hashes are close; a group needs two different photos)
     * and blurry (thumbnails with little edge contrast).
     */
    private void optimize(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        List<Store.FileRecord> photos = new ArrayList<>();
        for (Store.FileRecord file : account.files.values()) {
            if (live(file) && image(file) && !account.keptOptimizeFileIds.contains(Long.toString(file.fileId))) {
                photos.add(file);
            }
        }
        Map<String, List<String>> same = new LinkedHashMap<>();
        List<Store.FileRecord> hashed = new ArrayList<>();
        List<Long> hashes = new ArrayList<>();
        List<String> blurry = new ArrayList<>();
        for (Store.FileRecord file : photos) {
            if (file.fileFingerPrint != null) {
                same.computeIfAbsent(file.fileFingerPrint + "/" + file.fileSize, key -> new ArrayList<>()).add(Long.toString(file.fileId));
            }
            byte[] thumb = file.thumbStored ? server.store.blob(Blobs.key(account, file, Blobs.THUMB)) : null;
            BufferedImage image = thumb == null ? null : ImageIO.read(new ByteArrayInputStream(thumb));
            if (image == null || image.getWidth() < 9 || image.getHeight() < 8) {
                continue;
            }
            int[][] gray = gray(image);
            if (laplacianVariance(gray) < BLURRY_VARIANCE) {
                blurry.add(Long.toString(file.fileId));
            }
            hashed.add(file);
            hashes.add(differenceHash(gray));
        }
        List<List<String>> identical = new ArrayList<>();
        same.values().stream().filter(ids -> ids.size() > 1).forEach(identical::add);
        int[] root = new int[hashed.size()];
        for (int i = 0; i < root.length; i++) {
            root[i] = i;
            for (int j = 0; j < i; j++) {
                if (Long.bitCount(hashes.get(i) ^ hashes.get(j)) <= SIMILAR_BITS) {
                    root[find(root, i)] = find(root, j);
                }
            }
        }
        Map<Integer, List<Store.FileRecord>> clusters = new LinkedHashMap<>();
        for (int i = 0; i < root.length; i++) {
            clusters.computeIfAbsent(find(root, i), key -> new ArrayList<>()).add(hashed.get(i));
        }
        List<List<String>> similar = new ArrayList<>();
        for (List<Store.FileRecord> cluster : clusters.values()) {
            Set<String> distinct = new HashSet<>();
            cluster.forEach(file -> distinct.add(file.fileFingerPrint + "/" + file.fileSize));
            if (distinct.size() > 1) {
                similar.add(cluster.stream().map(file -> Long.toString(file.fileId)).toList());
            }
        }
        JsonArray answer = new JsonArray();
        category(answer, "identical", "Identical photos", identical, true);
        category(answer, "similar", "Similar photos", similar, true);
        category(answer, "blurry", "Blurry photos", blurry.isEmpty() ? List.of() : List.of(blurry), false);
        call.ok(answer);
    }

    /** A category with its file ids; a grouped one (identical, similar) also with each group's ids. */
    private static void category(JsonArray answer, String tagName, String displayName, List<List<String>> groups,
            boolean grouped) {
        if (groups.isEmpty()) {
            return;
        }
        JsonObject category = new JsonObject();
        category.addProperty("displayName", displayName);
        category.addProperty("tagName", tagName);
        JsonArray fileIds = new JsonArray();
        JsonArray lists = new JsonArray();
        for (List<String> group : groups) {
            JsonArray ids = new JsonArray();
            group.forEach(ids::add);
            group.forEach(fileIds::add);
            lists.add(ids);
        }
        category.add("fileIds", fileIds);
        if (grouped) {
            category.add("groupedFileIds", lists);
        }
        answer.add(category);
    }

    private static int find(int[] root, int i) {
        while (root[i] != i) {
            i = root[i] = root[root[i]];
        }
        return i;
    }

    private static int[][] gray(BufferedImage image) {
        int[][] gray = new int[image.getWidth()][image.getHeight()];
        for (int x = 0; x < gray.length; x++) {
            for (int y = 0; y < gray[x].length; y++) {
                int rgb = image.getRGB(x, y);
                gray[x][y] = (299 * ((rgb >> 16) & 255) + 587 * ((rgb >> 8) & 255) + 114 * (rgb & 255)) / 1000;
            }
        }
        return gray;
    }

    private static double laplacianVariance(int[][] gray) {
        double sum = 0, squares = 0;
        int count = 0;
        for (int x = 1; x < gray.length - 1; x++) {
            for (int y = 1; y < gray[x].length - 1; y++) {
                int laplacian = gray[x - 1][y] + gray[x + 1][y] + gray[x][y - 1] + gray[x][y + 1] - 4 * gray[x][y];
                sum += laplacian;
                squares += (double) laplacian * laplacian;
                count++;
            }
        }
        return count == 0 ? 0 : squares / count - (sum / count) * (sum / count);
    }

    /** 64 bits: whether each of 8x8 cells is brighter than its right neighbour, on a 9x8 averaged grid. */
    private static long differenceHash(int[][] gray) {
        long[][] sums = new long[9][8];
        int[][] counts = new int[9][8];
        for (int x = 0; x < gray.length; x++) {
            for (int y = 0; y < gray[x].length; y++) {
                sums[x * 9 / gray.length][y * 8 / gray[x].length] += gray[x][y];
                counts[x * 9 / gray.length][y * 8 / gray[x].length]++;
            }
        }
        long hash = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                hash = hash << 1 | (sums[x][y] * counts[x + 1][y] > sums[x + 1][y] * counts[x][y] ? 1 : 0);
            }
        }
        return hash;
    }

    /** DELETE with ["fileId",..]: the user keeps these files, so later suggestions leave them out. */
    private void keepAll(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        int kept = 0;
        for (String fileId : knownFiles(account, FilesApi.array(call.json()))) {
            if (!account.keptOptimizeFileIds.contains(fileId)) {
                account.keptOptimizeFileIds.add(fileId);
                kept++;
            }
        }
        changed(account);
        JsonObject body = new JsonObject();
        body.addProperty("kept", kept);
        call.ok(body);
    }

    // ---- reporting and account deletion ----

    /** An app event: taken from a signed-in user (access or device token) or a pre-signup token holder. */
    private void report(CloudServer.Call call, Matcher path) throws IOException {
        String authorization = call.header("Authorization");
        Store.Token preSignup = authorization == null ? null : server.store.state.preSignupTokens.get(authorization);
        if (server.signIn.identityOf(authorization) == null && server.signIn.accountOfToken(authorization) == null
                && (preSignup == null || preSignup.expiresAt < server.now())) {
            throw new CloudServer.Failure(401, CloudServer.error("unauthorized", "a valid token is required"));
        }
        JsonObject event = call.object();
        event.addProperty("receivedDate", server.now());
        events.add(event);
        JsonObject body = new JsonObject();
        body.addProperty("received", events.size());
        call.send(202, body);
    }

    /** {eventName:"nuke", ..}: removes the account and all its data. Every answer has a JSON body. */
    private void deleteAccount(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        JsonObject request = call.object();
        JsonObject body = new JsonObject();
        if (!"nuke".equals(SignIn.string(request, "eventName"))) {
            body.addProperty("errorNo", 400);
            body.addProperty("error", "eventName must be nuke");
            body.addProperty("errorCode", "bad_request");
            throw new CloudServer.Failure(400, body);
        }
        server.store.deleteAccount(account);
        body.addProperty("errorNo", 0);
        body.addProperty("errorCode", "ACCOUNT_DELETED");
        call.ok(body);
    }

    // ---- helpers ----

    private void changed(Store.Account account) {
        account.dataModifiedDate = server.now();
        server.store.save();
    }

    /** A file whose bytes are stored: the ones explore, optimise, faces and offers work on. */
    static boolean live(Store.FileRecord file) {
        return FilesApi.COMPLETE.equals(file.fileState);
    }

    static boolean image(Store.FileRecord file) {
        return file.fileType != null && file.fileType.startsWith("image/");
    }

    /** The day the file was taken, in its own time zone when it has a valid one. */
    static LocalDate localDate(Store.FileRecord file) {
        ZoneId zone;
        try {
            zone = file.timeZone == null ? ZoneId.systemDefault() : ZoneId.of(file.timeZone);
        } catch (DateTimeException e) {
            zone = ZoneId.systemDefault();
        }
        return Instant.ofEpochMilli(file.fileCreationDate).atZone(zone).toLocalDate();
    }

    private static long number(CloudServer.Call call, String name, long absent) {
        String value = call.query.get(name);
        try {
            return value == null ? absent : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", name + " is not a number"));
        }
    }
}
