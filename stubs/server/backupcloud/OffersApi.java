/*
 * Stand-in (test replacement) for the backup cloud's offers and feedback. It is not the real service.
 * - Throwbacks are computed from the account's stored photos: those taken around this day N years ago,
 *   around this day N months ago and on this day N weeks ago.
 * - Style transfer is not rebuilt: the offer is made on the user's latest stored photo, each style's "result"
 *   (userStylizedPhotoUrl) is that photo's own bytes, and each style's sample (stylePhotoUrl) is a plain PNG
 *   of one colour that this server draws.
 * - The special offer is a stand-in rule: a store id is 3 to 6 digits, the offer can be redeemed once per
 *   account within OFFER_DAYS of provisioning, and its page only confirms the redemption.
 * - Feedback definitions are held here per feedbackId (the style-transfer offer names its own).
 */
package backupcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

final class OffersApi {

    static final long OFFER_DAYS = 30;
    static final long DAY = 86_400_000L;
    /** Files in these folders are left out of throwbacks, as the app's throwback_exclude_tags. */
    static final List<String> THROWBACK_EXCLUDE = List.of("screenshot", "document");
    /** Photos a throwback shows at most. */
    static final int THROWBACK_FILES = 9;
    static final String STYLE_FEEDBACK = "style-transfer";

    private record Style(String name, String artist, int rgb) { }

    private static final List<Style> STYLES = List.of(
            new Style("Indigo", "Plain colour", 0x3F51B5),
            new Style("Amber", "Plain colour", 0xFFC107),
            new Style("Teal", "Plain colour", 0x009688));

    private final CloudServer server;

    OffersApi(CloudServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/api/accounts/([^/]+)/offers/throwback", this::throwbacks);
        server.route("GET", "/api/accounts/([^/]+)/offers/styleTransfer", this::styleTransfer);
        server.route("GET", "/styles/([a-z]+)\\.png", this::stylePicture);
        server.route("POST", "/api/offers/validate", this::validate);
        server.route("GET", "/offers/special", this::offerPage);
        server.route("GET", "/api/feedback", this::feedback);
    }

    // ---- throwbacks ----

    /** One offer for today holding a throwback per unit and distance that has photos; none without. */
    private void throwbacks(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = Instant.ofEpochMilli(server.now()).atZone(zone).toLocalDate();
        List<Store.FileRecord> photos = new ArrayList<>();
        for (Store.FileRecord file : account.files.values()) {
            if (LibraryApi.live(file) && LibraryApi.image(file) && file.fileCreationDate > 0
                    && file.tags.stream().noneMatch(tag -> THROWBACK_EXCLUDE.stream()
                            .anyMatch(excluded -> tag.toLowerCase(Locale.ROOT).contains(excluded)))) {
                photos.add(file);
            }
        }
        LocalDate oldest = photos.stream().map(LibraryApi::localDate).min(Comparator.naturalOrder()).orElse(today);
        JsonArray items = new JsonArray();
        for (int years = 1; !today.minusYears(years).plusDays(3).isBefore(oldest); years++) {
            LocalDate day = today.minusYears(years);
            throwback(items, photos, zone, years, "Y", day.minusDays(3), day.plusDays(3));
        }
        for (int months = 1; months < 12; months++) {
            LocalDate day = today.minusMonths(months);
            throwback(items, photos, zone, months, "M", day.minusDays(3), day.plusDays(3));
        }
        for (int weeks = 1; weeks < 4; weeks++) {
            throwback(items, photos, zone, weeks, "W", today.minusWeeks(weeks), today.minusWeeks(weeks));
        }
        JsonArray answer = new JsonArray();
        if (!items.isEmpty()) {
            JsonObject offer = new JsonObject();
            offer.addProperty("photoCollectionId", "throwback-" + today.format(DateTimeFormatter.BASIC_ISO_DATE));
            offer.addProperty("photoCollectionCode", "throwback");
            offer.addProperty("validFrom", start(today, zone));
            offer.addProperty("validUntil", start(today.plusDays(1), zone) - 1);
            offer.add("value", items);
            answer.add(offer);
        }
        call.ok(answer);
    }

    /** The newest photos taken from..to (local days), as a throwback of rangeValue rangeUnit ago. */
    private static void throwback(JsonArray items, List<Store.FileRecord> photos, ZoneId zone, int rangeValue,
            String rangeUnit, LocalDate from, LocalDate to) {
        List<Store.FileRecord> taken = photos.stream()
                .filter(file -> !LibraryApi.localDate(file).isBefore(from) && !LibraryApi.localDate(file).isAfter(to))
                .sorted(Comparator.comparingLong((Store.FileRecord file) -> file.fileCreationDate).reversed())
                .limit(THROWBACK_FILES).toList();
        if (taken.isEmpty()) {
            return;
        }
        JsonObject item = new JsonObject();
        item.addProperty("rangeValue", rangeValue);
        item.addProperty("rangeUnit", rangeUnit);
        JsonArray fileIds = new JsonArray();
        taken.forEach(file -> fileIds.add(Long.toString(file.fileId)));
        item.add("fileIds", fileIds);
        item.addProperty("useTitle", false);
        item.addProperty("startDate", start(from, zone));
        item.addProperty("endDate", start(to.plusDays(1), zone) - 1);
        items.add(item);
    }

    private static long start(LocalDate day, ZoneId zone) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    // ---- style transfer ----

    /** The offer on the user's latest stored photo, for a week from today; none without a photo. */
    private void styleTransfer(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.signIn.authorize(call, path.group(1));
        Store.FileRecord photo = account.files.values().stream().filter(file -> LibraryApi.live(file) && LibraryApi.image(file))
                .max(Comparator.comparingLong((Store.FileRecord file) -> file.fileCreationDate).thenComparingLong(file -> file.fileId))
                .orElse(null);
        JsonArray answer = new JsonArray();
        if (photo != null) {
            ZoneId zone = ZoneId.systemDefault();
            LocalDate today = Instant.ofEpochMilli(server.now()).atZone(zone).toLocalDate();
            JsonObject offer = new JsonObject();
            offer.addProperty("photoCollectionId", "styletransfer-" + photo.fileId);
            offer.addProperty("photoCollectionCode", "styletransfer");
            offer.addProperty("validFrom", start(today, zone));
            offer.addProperty("validUntil", start(today.plusDays(7), zone) - 1);
            offer.addProperty("title", "Your photo in new styles");
            offer.addProperty("fileId", Long.toString(photo.fileId));
            offer.addProperty("feedbackId", STYLE_FEEDBACK);
            offer.addProperty("descriptionText", "See " + photo.fileName + " in " + STYLES.size() + " styles.");
            JsonArray styles = new JsonArray();
            for (Style style : STYLES) {
                JsonObject json = new JsonObject();
                json.addProperty("stylePhotoUrl", server.baseUrl + "/styles/" + style.name.toLowerCase(Locale.ROOT) + ".png");
                json.addProperty("userStylizedPhotoUrl", server.blobs.url(account, photo, "get", Blobs.CONTENT));
                json.addProperty("styleName", style.name);
                json.addProperty("artistName", style.artist);
                styles.add(json);
            }
            offer.add("styles", styles);
            answer.add(offer);
        }
        call.ok(answer);
    }

    /** A style's sample: a 256x256 PNG of its colour. */
    private void stylePicture(CloudServer.Call call, Matcher path) throws IOException {
        Style style = STYLES.stream().filter(known -> known.name.toLowerCase(Locale.ROOT).equals(path.group(1)))
                .findFirst().orElseThrow(() -> new CloudServer.Failure(404, CloudServer.error("not_found", "no such style")));
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(style.rgb));
        graphics.fillRect(0, 0, 256, 256);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.exchange.getResponseHeaders().set("Content-Type", "image/png");
        call.sendBytes(200, png.toByteArray());
    }

    // ---- special offer ----

    /**
     * {accountId, storeId?, provisioningTime? (s)}: OFFER_INVALID for a store id that is not 3 to 6 digits,
     * OFFER_REDEEMED once the account redeemed it, OFFER_EXPIRED after OFFER_DAYS from provisioning (the
     * account's creation when not sent), OFFER_READY without a store id, else OFFER_VALID with the offer's
     * page, which redeems it.
     */
    private void validate(CloudServer.Call call, Matcher path) throws IOException {
        JsonObject request = call.object();
        String accountId = SignIn.string(request, "accountId");
        if (accountId == null) {
            throw new CloudServer.Failure(400, CloudServer.error("bad_request", "accountId is required"));
        }
        Store.Account account = server.signIn.authorize(call, accountId);
        String storeId = SignIn.string(request, "storeId");
        long provisioned = request.has("provisioningTime") ? request.get("provisioningTime").getAsLong() * 1000L
                : account.createdDate;
        JsonObject body = new JsonObject();
        if (storeId != null && !storeId.matches("[0-9]{3,6}")) {
            body.addProperty("status", "OFFER_INVALID");
        } else if (account.offerStoreId != null) {
            body.addProperty("status", "OFFER_REDEEMED");
        } else if (server.now() > provisioned + OFFER_DAYS * DAY) {
            body.addProperty("status", "OFFER_EXPIRED");
        } else if (storeId == null) {
            body.addProperty("status", "OFFER_READY");
        } else {
            account.offerStoreId = storeId;
            server.store.save();
            body.addProperty("status", "OFFER_VALID");
            body.addProperty("offerUrl", server.baseUrl
                    + "/offers/special?a={accountId}&u={uniqueId}&d={deviceId}&e={externalReferenceId}");
        }
        call.ok(body);
    }

    /** The offer's page as the app opens it (a = account, t = its device token, s = store id). */
    private void offerPage(CloudServer.Call call, Matcher path) throws IOException {
        Store.Account account = server.store.state.accounts.get(call.query.get("a"));
        if (account == null || account != server.signIn.accountOfToken(call.query.get("t"))) {
            LibraryApi.html(call, 403, "Special offer", "<p>This offer link is not valid.</p>");
        } else if (account.offerStoreId == null) {
            LibraryApi.html(call, 404, "Special offer", "<p>No offer was redeemed on this account.</p>");
        } else {
            LibraryApi.html(call, 200, "Special offer", "<p>Your offer from store " + LibraryApi.escape(account.offerStoreId)
                    + " is redeemed.</p>");
        }
    }

    // ---- feedback ----

    /** ?feedbackId=..: the feedback definition held under that id, for a signed-in user. */
    private void feedback(CloudServer.Call call, Matcher path) throws IOException {
        String authorization = call.header("Authorization");
        if (server.signIn.identityOf(authorization) == null && server.signIn.accountOfToken(authorization) == null) {
            throw new CloudServer.Failure(401, CloudServer.error("unauthorized", "a valid token is required"));
        }
        String feedbackId = call.query.get("feedbackId");
        JsonObject feedback = feedbackId == null ? null : feedbacks().get(feedbackId);
        if (feedback == null) {
            throw new CloudServer.Failure(404, CloudServer.error("not_found", "no such feedback: " + feedbackId));
        }
        call.ok(feedback);
    }

    private static Map<String, JsonObject> feedbacks() {
        JsonObject feedback = new JsonObject();
        feedback.addProperty("feedbackId", STYLE_FEEDBACK);
        feedback.addProperty("title", "How do you like your photo's new styles?");
        feedback.addProperty("buttonText", "Send");
        feedback.addProperty("ratingType", "star");
        feedback.addProperty("badRating", 2);
        feedback.addProperty("feedbackSentTitle", "Thank you");
        feedback.addProperty("feedbackSentMessage", "Your feedback helps us improve the styles.");
        feedback.add("ratingQuestion", question("What did you like?", "checkbox", "The colours", "The result", "Saving to my gallery"));
        feedback.add("badRatingQuestion", question("What could be better?", "essay"));
        return Map.of(STYLE_FEEDBACK, feedback);
    }

    private static JsonObject question(String text, String questionType, String... questions) {
        JsonObject question = new JsonObject();
        question.addProperty("text", text);
        if (questions.length > 0) {
            JsonArray list = new JsonArray();
            for (String item : questions) {
                list.add(item);
            }
            question.add("questions", list);
        }
        question.addProperty("questionType", questionType);
        return question;
    }
}
