package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.CloudStorageInfo;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.common.http.BasicHeader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Client for the account's file sync endpoints. The legacyApi flag is passed to every request
 * writer and response parser this class builds, so one instance always speaks a single payload
 * format.
 */
public class MediaFileSyncClient extends AuthorizedApiClient {
    public final boolean legacyApi;

    public MediaFileSyncClient(Context context) {
        this(context, false);
    }

    /**
     * The flag is fixed for the life of the instance; the one-argument constructor uses false.
     */
    public MediaFileSyncClient(Context context, boolean legacyApi) {
        super(context);
        this.legacyApi = legacyApi;
    }

    /**
     * Delete a list of files from the cloud
     *
     * @param fileList List of files to delete
     * @throws IOException
     */
    public void deleteFiles(@NonNull List<MediaFile> fileList) throws IOException {
        // The request object carries the device id, and the file list goes out as the body of the
        // DELETE.
        MediaFileJsonWriter request = new MediaFileJsonWriter((String) DeviceSetting.DeviceId.getValue(mContext), legacyApi);
        EmptyResponse<Void> response = new EmptyResponse<>();

        // Upload, update and delete all use the same FILES_URL, formatted with the account id;
        // only the HTTP method differs.
        String url = mContext.getString(ApiUrlResources.FILES_URL, (String) DeviceSetting.AccountId.getValue(mContext));
        delete(url, null, getHeaders(mContext), fileList, request, response);
    }

    /**
     * Get Cloud storage info
     *
     * @throws IOException
     */
    public CloudStorageInfo getCloudStorageInfo() throws IOException {
        String url = mContext.getString(ApiUrlResources.STORAGE_INFO_URL, (String) DeviceSetting.AccountId.getValue(mContext));
        SingleObjectResponse<CloudStorageInfo> response = new SingleObjectResponse<CloudStorageInfo>(CloudStorageInfo.class);
        return get(url, null, getHeaders(mContext), response);
    }

    /**
     * Get the details of the File
     *
     * @param file object to get information from
     * @return file object with details of the cloud file
     * @throws IOException
     */
    public MediaFile getFileDetails(@NonNull MediaFile file) throws IOException {
        String accountId = (String) DeviceSetting.AccountId.getValue(mContext);
        String url = mContext.getString(ApiUrlResources.FILE_INFO_URL, accountId);

        JsonStringWriter writer = new JsonStringWriter();
        ServerFileListParser parser = new ServerFileListParser(legacyApi);

        JsonObject jObj = new JsonObject();
        jObj.addProperty("thumbUrl", "true");
        jObj.addProperty("contentUrl", "true");
        jObj.addProperty("accountId", accountId);
        // Exactly one file id is sent, so the limit is fixed at 1.
        jObj.addProperty("limit", "1");
        jObj.addProperty("linkedfileUrl", ResourceUtils.getBooleanResource(mContext, FeatureFlag.LINKED_FILE_URL));
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonPrimitive(file.fileId));
        jObj.add("files", jsonArray);
        String requestString = jObj.toString();

        List<MediaFile> fileList = post(url, null, getHeaders(mContext), requestString, writer, parser);

        // With no match on the server, the caller's own object is returned unchanged, and its
        // urlType is not reset to GET.
        if (fileList.isEmpty()) {
            return file;
        }

        MediaFile cloudFile = fileList.get(0);

        // This copies local metadata onto the server copy. It also sets urlType to POST or PUT, so
        // the GET assignment below has to come after it.
        copyFileFields(file, cloudFile);

        //we want to keep the pending state
        if (file.isOnCloud() && cloudFile.isPending()) {
            // A server result still marked pending must not replace the on-cloud state that is
            // already known locally.
            cloudFile.fileState = file.fileState;
        }

        cloudFile.urlType = "GET";

        return cloudFile;
    }

    /**
     * Get List of Files greater than provided file id.
     *
     * @param url       The Url to get the List filter on
     * @param minFileId The Min file id that needs to be used to get the list
     * @param limit     Limit of number of files to get
     * @return a List of MediaFile objects from the cloud
     * @throws IOException
     */
    public List<MediaFile> getFilesSince(@NonNull String url, String minFileId, int limit) throws IOException {
        String accountId = (String) DeviceSetting.AccountId.getValue(mContext);

        JsonStringWriter writer = new JsonStringWriter();
        ServerFileListParser parser = new ServerFileListParser(legacyApi);

        JsonObject jObj = new JsonObject();
        jObj.addProperty("thumbUrl", "true");
        jObj.addProperty("contentUrl", "true");
        jObj.addProperty("accountId", accountId);
        // lastFileId is the paging cursor: only files after this id come back, at most limit of
        // them.
        jObj.addProperty("lastFileId", minFileId);
        jObj.addProperty("limit", limit);
        jObj.addProperty("linkedfileUrl", ResourceUtils.getBooleanResource(mContext, FeatureFlag.LINKED_FILE_URL));
        String requestString = jObj.toString();

        long startTime = System.currentTimeMillis();
        List<MediaFile> fileList;
        try {
            fileList = post(url, null, getHeaders(mContext), requestString, writer, parser);
            if (fileList != null && fileList.size() > 0) {
                for (MediaFile fileFromCloud : fileList) {
                    fileFromCloud.urlType = "GET";
                }
            }

            // The filter call time is recorded only when the request succeeds.
            FileSyncSetting.LastFilterCallTime.setValue(mContext, System.currentTimeMillis());
        } catch (Exception e) {
            // Track event when the filter request fails
            HashMap<String, String> event = new HashMap<>(6);
            event.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Backup.toString());
            event.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.BackupFilter.toString());

            // -1 marks a failure that carried no HTTP status, such as an I/O error.
            int status = -1;
            if (e instanceof HttpStatusException) {
                status = ((HttpStatusException) e).getStatus();
            }
            event.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf((status)));
            event.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());
            // Milliseconds since just before the request, including any retry made inside execute.
            event.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - startTime));
            AnalyticsTracker2.trackApiEvent(mContext, event);
            // The original exception is rethrown, so tracking the event is the only side effect of
            // a failure.
            throw e;
        }
        return fileList;
    }

    /**
     * get information on the files provided. This is used to get the content url of the file.
     *
     * @param fileList file list to get the information on
     * @return list of files after the information is added
     * @throws IOException
     */
    public List<MediaFile> getFilesInfo(@NonNull List<MediaFile> fileList) throws IOException {
        String accountId = (String) DeviceSetting.AccountId.getValue(mContext);
        String url = mContext.getString(ApiUrlResources.FILE_INFO_URL, accountId);

        JsonStringWriter writer = new JsonStringWriter();
        ServerFileListParser parser = new ServerFileListParser(legacyApi);

        JsonObject jObj = new JsonObject();
        jObj.addProperty("thumbUrl", "true");
        jObj.addProperty("contentUrl", "true");
        jObj.addProperty("accountId", accountId);
        jObj.addProperty("linkedfileUrl", ResourceUtils.getBooleanResource(mContext, FeatureFlag.LINKED_FILE_URL));
        JsonArray jsonArray = new JsonArray();
        for (MediaFile file : fileList) {
            jsonArray.add(new JsonPrimitive(file.fileId));
        }
        jObj.add("files", jsonArray);
        String requestString = jObj.toString();

        List<MediaFile> responseFileList = post(url, null, getHeaders(mContext), requestString, writer, parser);

        // States are merged before urlType is set, because copyFileFields overwrites urlType.
        mergeFileStatesById(fileList, responseFileList);

        for (MediaFile fileFromCloud : responseFileList) {
            fileFromCloud.urlType = "GET";
        }

        return responseFileList;
    }

    /**
     * Retries exactly once, with the same content and writer, on HTTP 501 or 504, SSL errors or
     * socket timeouts. A failure on the retry propagates, so there are at most two attempts. Every
     * other HTTP status is thrown at once.
     */
    @Override
    public <TReq, TRes> TRes execute(String baseUrl, String params, String httpMethod, List<HttpHeader> headers,
            TReq content, ContentWriter<TReq> requestWriter,
            ResponseDecoder<TRes> responseDecoder) throws IOException {
        try {
            return super.execute(baseUrl, params, httpMethod, headers, content, requestWriter,
                    responseDecoder);
        } catch (HttpStatusException e) {
            // Retry once on 501 and 504 responses
            if (e.getStatus() == 501 || e.getStatus() == 504) {
                return super.execute(baseUrl, params, httpMethod, headers, content, requestWriter,
                        responseDecoder);
            }
            throw e;

        } catch (SSLException | SocketTimeoutException exception) {
            return super.execute(baseUrl, params, httpMethod, headers, content, requestWriter,
                    responseDecoder);
        }
    }

    /**
     * Copy Internal values from the fileList to the responseList by matching by key
     *
     * @param fileList     The List used to get the internal values
     * @param responseList The List with the values copied over
     */
    public final void copyStateByKey(List<MediaFile> fileList, List<MediaFile> responseList) {
        // Pairs response files with sent files by fingerprint key. When two sent files share a
        // key, the later one wins. Every response entry is expected to match a sent file.
        Map<String, MediaFile> idMap = new HashMap<String, MediaFile>();

        for (MediaFile file : fileList) {
            idMap.put(MediaFileSyncHelper.buildFingerprintKey(file), file);
        }

        for (MediaFile file : responseList) {
            MediaFile stateFile = idMap.get(MediaFileSyncHelper.buildFingerprintKey(file));
            copyFileFields(stateFile, file);
        }
    }

    /**
     * Same as copyStateByKey, but keyed by fileId. Entries without a fileId are skipped on both
     * sides. A pending server state does not replace a local on-cloud state.
     */
    public final void mergeFileStatesById(List<MediaFile> fileList, List<MediaFile> responseList) {
        Map<String, MediaFile> idMap = new HashMap<String, MediaFile>();

        for (MediaFile file : fileList) {
            if (file.fileId != null) {
                idMap.put(file.fileId, file);
            }
        }

        for (MediaFile file : responseList) {
            if (file.fileId == null) {
                continue;
            }

            MediaFile stateFile = idMap.get(file.fileId);
            if (stateFile == null) {
                continue;
            }
            copyFileFields(stateFile, file);
            if (stateFile.isOnCloud() && file.isPending()) {
                file.fileState = stateFile.fileState;
            }
        }
    }

    /**
     * upload list of files to Cloud
     *
     * @param fileList list of files to upload
     * @return list of files that have cloud URL information
     * @throws IOException
     */
    public List<MediaFile> uploadFiles(@NonNull List<MediaFile> fileList) throws IOException {
        MediaFileJsonWriter writer = new MediaFileJsonWriter((String) DeviceSetting.DeviceId.getValue(mContext), legacyApi);
        ServerFileListParser parser = new ServerFileListParser(legacyApi);

        String url = mContext.getString(ApiUrlResources.FILES_URL, (String) DeviceSetting.AccountId.getValue(mContext));
        List<HttpHeader> headers = getHeaders(mContext);
        if (headers != null) {
            // For a batch upload, thumbUrl goes in a header. uploadFile passes it as a query
            // parameter instead.
            headers.add(new BasicHeader("thumbUrl", "true"));
        }

        List<MediaFile> responseList = post(url, null, headers, fileList, writer, parser);
        // Matched by fingerprint key, not by fileId as in updateFiles.
        copyStateByKey(fileList, responseList);
        return responseList;
    }

    /**
     * update files in cloud with the local data
     *
     * @param fileList list of files to update
     * @return list of updated media files
     * @throws IOException
     */
    public List<MediaFile> updateFiles(@NonNull List<MediaFile> fileList) throws IOException {
        MediaFileJsonWriter request = new MediaFileJsonWriter((String) DeviceSetting.DeviceId.getValue(mContext), legacyApi);
        ServerFileListParser parser = new ServerFileListParser(legacyApi);

        String url = mContext.getString(ApiUrlResources.FILES_URL, (String) DeviceSetting.AccountId.getValue(mContext));

        List<MediaFile> responseList;
        try {
            responseList = put(url, null, getHeaders(mContext), fileList, request, parser);
            mergeFileStatesById(fileList, responseList);
        } catch (Exception e) {
            // Track event when the update request fails
            HashMap<String, String> event = new HashMap<String, String>(5);
            event.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Backup.toString());
            event.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.FilesComplete.toString());

            int status = -1;
            if (e instanceof HttpStatusException) {
                status = ((HttpStatusException) e).getStatus();
            }
            event.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf((status)));
            event.put(ApiEvent.Keys.httpStatusMessage.toString(), e.toString());

            AnalyticsTracker2.trackApiEvent(mContext, event);
            throw e;
        }
        return responseList;
    }

    /**
     * Upload a file to the cloud
     *
     * @param file the file to upload
     * @return the file after information about the URL's have been set.
     * @throws IOException
     */
    public MediaFile uploadFile(@NonNull MediaFile file) throws IOException {
        MediaFileJsonWriter writer = new MediaFileJsonWriter((String) DeviceSetting.DeviceId.getValue(mContext), legacyApi);
        ServerFileListParser parser = new ServerFileListParser(legacyApi);

        String url = mContext.getString(ApiUrlResources.FILES_URL, (String) DeviceSetting.AccountId.getValue(mContext));

        List<MediaFile> fileList = new ArrayList<MediaFile>(1);
        fileList.add(file);

        // The single file is sent as a one-element list by PUT with query parameters. The response
        // must contain at least one entry.
        fileList = put(url, "contentUrl=true&thumbUrl=true", getHeaders(mContext), fileList, writer, parser);
        MediaFile cloudFile = fileList.get(0);
        copyFileFields(file, cloudFile);

        return cloudFile;
    }

    /**
     * Copies local-only metadata from source onto target. urlType comes from the target's own
     * completionUrl: POST when it is set, PUT otherwise. Fields not listed here, such as fileId
     * and fileState, keep the target's values.
     */
    public final void copyFileFields(MediaFile source, MediaFile target) {
        target.id = source.id;
        target.path = source.path;
        target.fileName = source.fileName;
        target.fileCreationDate = source.fileCreationDate;
        target.fileType = source.fileType;
        target.fileSize = source.fileSize;
        target.fileFingerPrint = source.fileFingerPrint;
        target.urlType = target.completionUrl != null ? "POST" : "PUT";
        target.thumbnailUploaded = source.thumbnailUploaded;
        target.fileOperation = source.fileOperation;
        target.timeDuration = source.timeDuration;
        target.fileLocation = source.fileLocation;
        target.tags = source.tags;
        target.timeZone = source.timeZone;
    }
}
