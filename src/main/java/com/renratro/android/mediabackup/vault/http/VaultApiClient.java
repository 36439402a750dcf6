/*
 * Wraps the account's backup-vault REST calls for albums, face tagging, explore, offers, feedback,
 * image optimization and account deletion on top of the inherited authorized client. Most methods
 * follow one pattern: build the URL from a string resource and the stored account id, pair a
 * request writer with a response reader, then call the inherited get, post, put, patch or delete
 * with the account headers. A call that fails is reported to analytics with its category, name,
 * status and elapsed time, and the exception is then rethrown to the caller. The search,
 * suggestion and store-id calls skip that reporting. A few calls also write results into device or
 * UI settings.
 */
package com.renratro.android.mediabackup.vault.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.model.AlbumUpdateRequest;
import com.renratro.android.mediabackup.vault.model.CollectionShareItem;
import com.renratro.android.mediabackup.vault.model.ExploreItemsResponse;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Feedback;
import com.renratro.android.mediabackup.vault.model.ImageOptimizationInfo;
import com.renratro.android.mediabackup.vault.model.NukeAccount;
import com.renratro.android.mediabackup.vault.model.Persona;
import com.renratro.android.mediabackup.vault.model.SpecialOfferResponse;
import com.renratro.android.mediabackup.vault.model.StyleTransfer;
import com.renratro.android.mediabackup.vault.model.ThrowbackOffer;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AlbumListResponse;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AuthorizedApiClient;
import com.renratro.android.obfuscated.BooleanResponse;
import com.renratro.android.obfuscated.FaceListWriter;
import com.renratro.android.obfuscated.HttpHeader;
import com.renratro.android.obfuscated.JsonRequestBody;
import com.renratro.android.obfuscated.JsonStringWriter;
import com.renratro.android.obfuscated.ListResponse;
import com.renratro.android.obfuscated.OptimizeImageListResponse;
import com.renratro.android.obfuscated.PersonaListWriter;
import com.renratro.android.obfuscated.ServerFileListParser;
import com.renratro.android.obfuscated.SingleObjectResponse;
import com.renratro.android.obfuscated.StringResourceReader;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VaultApiClient extends AuthorizedApiClient
{
	/**
	 * Used only by the special-offer error handler to log error bodies it cannot parse.
	 */
	private final Logger mLogger = LoggerFactory.getLogger(VaultApiClient.class);

	public VaultApiClient(Context context)
	{
		super(context);
	}

	/**
	 * Reports a failed call to analytics. The status is the HTTP status when the exception carries
	 * one and -1 for any other failure, such as a network or parse error. The response time is the
	 * milliseconds since startTime; for example, a start at 1000 and a failure at 1450 records
	 * "450". The message is the exception's toString.
	 */
	private void logExceptionEvent(Exception ex, long startTime, ApiEvent.ApiCategoryValues apiCategory, ApiEvent.ApiNameValues apiName)
	{
		Map<String, String> params = new HashMap<>(6);

		params.put(ApiEvent.Keys.apiCategory.toString(), apiCategory.toString());
		params.put(ApiEvent.Keys.apiName.toString(), apiName.toString());

		int code = -1;
		if (ex instanceof HttpStatusException)
		{
			code = ((HttpStatusException) ex).getStatus();
		}

		params.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(code));
		params.put(ApiEvent.Keys.httpStatusMessage.toString(), ex.toString());
		params.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - startTime));

		AnalyticsTracker2.trackApiEvent(mContext, params);
	}

	/**
	 * create a new Album
	 *
	 * @throws IOException
	 */
	@WorkerThread
	public void createAlbum(@NonNull Album album) throws IOException
	{
		// The account id is read from device settings on each call, so every request targets
		// whichever account is currently stored.
		String url = mContext.getString(R.string.api_album, (String) DeviceSetting.AccountId.getValue(mContext));
		// Only fields marked with Gson's Expose annotation go into the body, so server-owned
		// fields of Album are not sent.
		JsonRequestBody<Album> requestBody = new JsonRequestBody<>(Album.class, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
		SingleObjectResponse<Album> reader = new SingleObjectResponse<>(Album.class);

		long startTime = System.currentTimeMillis();

		// Each catch rethrows the caught exception. Java's precise rethrow lets only IOException
		// or unchecked exceptions from the try block escape, so the throws clause still holds.
		try
		{
			Album result = post(url, null, getHeaders(mContext), album, requestBody, reader);
			// Copies the server-assigned id and dates into the caller's Album, so the passed
			// object is complete once the call returns.
			album.albumId = result.albumId;
			album.createdDate = result.createdDate;
			album.lastModifiedDate = result.lastModifiedDate;
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ExploreAndOrganize, ApiEvent.ApiNameValues.CreateNewAlbum);
			throw ex;
		}
	}

	/**
	 * delete Album
	 *
	 * @throws IOException
	 */
	@WorkerThread
	public boolean deleteAlbum(@NonNull String id) throws IOException
	{
		// The album id is appended as a path segment, e.g. base ".../albums" and id "42" give
		// ".../albums/42".
		String url = String.format("%s/%s", mContext.getString(R.string.api_album, (String) DeviceSetting.AccountId.getValue(mContext)), id);
		BooleanResponse reader = new BooleanResponse();

		long startTime = System.currentTimeMillis();

		try
		{
			return delete(url, getHeaders(mContext), reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ExploreAndOrganize, ApiEvent.ApiNameValues.DeleteAlbum);
			throw ex;
		}
	}

	/**
	 * Fetches the face-tagging privacy flag and, when the server sends one, the universal id. It
	 * returns false when the response is null.
	 */
	public boolean getAccountOptionsIdsAndState() throws IOException
	{
		String url = mContext.getString(R.string.api_fd_get_face_tagging_privacy_state, (String) DeviceSetting.AccountId.getValue(mContext));

		SingleObjectResponse<FacePayload.GetAccountOptionsIdsFlag> reader = new SingleObjectResponse<>(FacePayload.GetAccountOptionsIdsFlag.class);

		long startTime = System.currentTimeMillis();

		try
		{
			boolean faceTaggingOn = false;
			FacePayload.GetAccountOptionsIdsFlag accountOptionsIdsFlag = get(url, null, getHeaders(mContext), reader);
			if (accountOptionsIdsFlag != null)
			{
				faceTaggingOn = accountOptionsIdsFlag.privacyFlag;
				// The stored universal id is overwritten only when the response carries one, so a
				// missing value keeps the previous setting.
				if (accountOptionsIdsFlag.universalId != null)
				{
					DeviceSetting.UniversalId.setValue(mContext, accountOptionsIdsFlag.universalId);
				}
			}

			// The UI setting is raised to 1 only when tagging is on; a false result leaves
			// whatever value was stored before.
			if (faceTaggingOn) UISetting.FaceTaggingPrivacyState.setValue(mContext, 1);

			return faceTaggingOn;
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.FaceTagging, ApiEvent.ApiNameValues.GetAccountOptions);
			throw ex;
		}
	}

	/**
	 * get Files for Album
	 *
	 * @throws IOException
	 */
	@WorkerThread
	public List<String> getAlbumFiles(@NonNull String id) throws IOException
	{
		String url = String.format("%s/%s", mContext.getString(R.string.api_album, (String) DeviceSetting.AccountId.getValue(mContext)), id);
		SingleObjectResponse<Album> reader = new SingleObjectResponse<>(Album.class);

		long startTime = System.currentTimeMillis();

		try
		{
			// A null response makes the dereference throw, and that exception is reported and
			// rethrown like a network failure.
			Album album = get(url, null, getHeaders(mContext), reader);
			return album.fileIds;
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ExploreAndOrganize, ApiEvent.ApiNameValues.GetFilesForAlbum);
			throw ex;
		}
	}

	/**
	 * get all albums
	 *
	 * @throws IOException
	 */
	@WorkerThread
	public List<Album> getAlbums() throws IOException
	{
		String url = mContext.getString(R.string.api_album, (String) DeviceSetting.AccountId.getValue(mContext));
		AlbumListResponse reader = new AlbumListResponse();

		long startTime = System.currentTimeMillis();

		try
		{
			return get(url, null, getHeaders(mContext), reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ExploreAndOrganize, ApiEvent.ApiNameValues.GetAllAlbums);
			throw ex;
		}
	}

	/**
	 * Requests one page of faces by posting a cursor made of pageId and the optional nextPage.
	 * Both are passed through unchanged, so the caller carries paging state from one response into
	 * the next call.
	 */
	public FacePayload.GetAllFaces.Response getAllFaces(long pageId, @Nullable FacePayload.NextPage nextPage) throws IOException
	{
		String url = mContext.getString(R.string.api_fd_get_faces_by_persona, (String) DeviceSetting.AccountId.getValue(mContext));

		JsonRequestBody<FacePayload.GetAllFaces.GetAllFacesCursor> postRequestBody = new JsonRequestBody<>(FacePayload.GetAllFaces.GetAllFacesCursor.class);
		SingleObjectResponse<FacePayload.GetAllFaces.Response> reader = new SingleObjectResponse<>(FacePayload.GetAllFaces.Response.class);

		FacePayload.GetAllFaces.GetAllFacesCursor facePayload = new FacePayload.GetAllFaces.GetAllFacesCursor();
		facePayload.pageId = pageId;
		facePayload.nextPage = nextPage;

		long startTime = System.currentTimeMillis();

		try
		{
			return post(url, null, getHeaders(mContext), facePayload, postRequestBody, reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.FaceTagging, ApiEvent.ApiNameValues.GetFaceFiles);
			throw ex;

		}
	}

	/**
	 * Same paging scheme as getAllFaces, but against the persona list endpoint.
	 */
	public FacePayload.GetAllPersona.Response getAllPerson(long pageId, @Nullable FacePayload.NextPage nextPage) throws IOException
	{
		String url = mContext.getString(R.string.api_fd_get_all_persona, (String) DeviceSetting.AccountId.getValue(mContext));

		JsonRequestBody<FacePayload.GetAllPersona.GetAllPersonaCursor> postRequestBody = new JsonRequestBody<>(FacePayload.GetAllPersona.GetAllPersonaCursor.class);
		SingleObjectResponse<FacePayload.GetAllPersona.Response> reader = new SingleObjectResponse<>(FacePayload.GetAllPersona.Response.class);

		FacePayload.GetAllPersona.GetAllPersonaCursor personaPayload = new FacePayload.GetAllPersona.GetAllPersonaCursor();
		personaPayload.pageId = pageId;
		personaPayload.nextPage = nextPage;

		long startTime = System.currentTimeMillis();

		try
		{
			return post(url, null, getHeaders(mContext), personaPayload, postRequestBody, reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.FaceTagging, ApiEvent.ApiNameValues.GetFaces);
			throw ex;
		}
	}

	/**
	 * Posts the share description and returns the server's reply as a new object; the argument
	 * itself is not updated.
	 */
	public CollectionShareItem getCollectionShareLink(CollectionShareItem collectionShare) throws IOException
	{
		String url = mContext.getString(R.string.api_collection_share, (String) DeviceSetting.AccountId.getValue(mContext));
		SingleObjectResponse<CollectionShareItem> reader = new SingleObjectResponse<>(CollectionShareItem.class);
		JsonRequestBody<CollectionShareItem> postRequestBody = new JsonRequestBody<>(CollectionShareItem.class);

		long startTime = System.currentTimeMillis();
		try
		{
			CollectionShareItem result = post(url, null, getHeaders(mContext), collectionShare, postRequestBody, reader);

			return result;
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.Share, ApiEvent.ApiNameValues.GenerateLink);
			throw ex;
		}
	}

	public ExploreItemsResponse getExploreItems(long fileModifiedDate, int limit) throws IOException
	{
		String url = mContext.getString(R.string.api_explore, (String) DeviceSetting.AccountId.getValue(mContext));
		SingleObjectResponse<ExploreItemsResponse> exploreItemsResponseReader = new SingleObjectResponse<>(ExploreItemsResponse.class);

		// Both values are numbers, so they are concatenated without encoding; e.g. 0 and 50 give
		// "fileModifiedDate=0&limit=50".
		String queryParams = "fileModifiedDate=" + fileModifiedDate + "&limit=" + limit;

		long startTime = System.currentTimeMillis();

		try
		{
			return get(url, queryParams, getHeaders(mContext), exploreItemsResponseReader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ExploreAndOrganize, ApiEvent.ApiNameValues.ExploreTags);
			throw ex;
		}
	}

	/**
	 * Get Feedback
	 *
	 * @throws IOException
	 */
	public Feedback getFeedback(@NonNull String feedbackId) throws IOException
	{
		// The feedback URL takes no account id, unlike the other endpoints here.
		String url = mContext.getString(R.string.api_feedback);
		SingleObjectResponse<Feedback> reader = new SingleObjectResponse<>(Feedback.class);
		// The id is appended as given, without URL encoding.
		String params = "feedbackId=" + feedbackId;

		long startTime = System.currentTimeMillis();

		try
		{
			return get(url, params, getHeaders(mContext), reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.Feedback, ApiEvent.ApiNameValues.Feedback);
			throw ex;
		}
	}

	/**
	 * Get all image optimization results
	 *
	 * @throws IOException
	 */
	public List<ImageOptimizationInfo> getOptimizeImageResults() throws IOException
	{
		String url = mContext.getString(R.string.api_optimize_images_url, (String) DeviceSetting.AccountId.getValue(mContext));

		OptimizeImageListResponse reader = new OptimizeImageListResponse();

		long startTime = System.currentTimeMillis();

		try
		{
			return get(url, null, getHeaders(mContext), reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ImageDetection, ApiEvent.ApiNameValues.OptimizeStorage);
			throw ex;
		}
	}

	/**
	 * Has no timing or analytics reporting, so a failure reaches the caller with nothing logged.
	 */
	@WorkerThread
	public List<String> getSearchSuggestion(String searchSuggestion) throws IOException
	{
		// The term is percent-encoded with Uri.encode before it goes into the URL template, so
		// spaces and reserved characters cannot break the path.
		String url = mContext.getString(R.string.api_search_suggestion_url, DeviceSetting.AccountId.getValue(mContext), Uri.encode(searchSuggestion));

		// Read as a raw ArrayList, so the element type is not checked when the list is returned as
		// List<String>.
		SingleObjectResponse<ArrayList> reader = new SingleObjectResponse<>(ArrayList.class);

		return get(url, null, getHeaders(mContext), reader);
	}

	@NonNull
	public List<StyleTransfer> getStyleTransfer() throws IOException
	{
		// Style transfers and throwbacks share one offers URL template and differ only in the path
		// segment that OfferType supplies.
		String url = mContext.getString(R.string.api_offers, DeviceSetting.AccountId.getValue(mContext), OfferType.StyleTransfer.getApiPath());
		ListResponse<StyleTransfer> reader = new ListResponse<>(StyleTransfer.class);

		long startTime = System.currentTimeMillis();

		try
		{
			return get(url, null, getHeaders(mContext), reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.Offer, ApiEvent.ApiNameValues.StyleTransfer);
			throw ex;
		}
	}

	@NonNull
	public List<ThrowbackOffer> getThrowbacks() throws IOException
	{
		String url = mContext.getString(R.string.api_offers, DeviceSetting.AccountId.getValue(mContext), OfferType.Throwback.getApiPath());
		ListResponse<ThrowbackOffer> reader = new ListResponse<>(ThrowbackOffer.class);

		long startTime = System.currentTimeMillis();

		try
		{
			return get(url, null, getHeaders(mContext), reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.Offer, ApiEvent.ApiNameValues.Throwback);
			throw ex;
		}
	}

	/**
	 * Builds a JSON array of the files' ids and sends it as the body of a DELETE request. The
	 * reply is read but discarded.
	 */
	public void keepAllDetectedImages(@NonNull List<MediaFile> mediaFiles) throws IOException
	{
		String url = mContext.getString(R.string.api_keep_all_images, (String) DeviceSetting.AccountId.getValue(mContext));

		JsonStringWriter writer = new JsonStringWriter();

		JsonArray fileIds = new JsonArray();
		for (MediaFile mediaFile : mediaFiles)
		{
			// For example, two files with ids "a" and "b" produce the body ["a","b"].
			fileIds.add(mediaFile.fileId);
		}

		String postBody = fileIds.toString();

		StringResourceReader reader = new StringResourceReader();

		long startTime = System.currentTimeMillis();

		try
		{
			delete(url, null, getHeaders(mContext), postBody, writer, reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ImageDetection, ApiEvent.ApiNameValues.KeepAllOptimizeStorage);
			throw ex;
		}
	}

	/**
	 * Saves the face-tagging privacy flag with this device's unique id. Unlike
	 * getAccountOptionsIdsAndState, it does not change UISetting.
	 */
	public void postPrivacyFlag(boolean isEnable) throws IOException
	{
		String url = mContext.getString(R.string.api_fd_save_face_tagging_privacy_state, (String) DeviceSetting.AccountId.getValue(mContext));

		JsonStringWriter writer = new JsonStringWriter();

		JsonObject request = new JsonObject();
		request.addProperty("distinctId", (String) DeviceSetting.DeviceUniqueId.getValue(mContext));
		request.addProperty("privacyFlag", isEnable);
		// The body has the form {"distinctId":"<device id>","privacyFlag":true}.
		String privacyFlagJsonPayload = request.toString();

		BooleanResponse reader = new BooleanResponse();

		long startTime = System.currentTimeMillis();

		try
		{
			post(url, null, getHeaders(mContext), privacyFlagJsonPayload, writer, reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.FaceTagging, ApiEvent.ApiNameValues.SetAccountOptions);
			throw ex;
		}
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it sends a DELETE to the same face URL that
	 * getAllFaces posts to, with FaceListWriter serializing the list.
	 */
	public void removeFaces(List<Face> faceList) throws IOException
	{
		if (faceList != null && !faceList.isEmpty())
		{
			String url = mContext.getString(R.string.api_fd_get_faces_by_persona, (String) DeviceSetting.AccountId.getValue(mContext));

			FaceListWriter writer = new FaceListWriter();
			SingleObjectResponse<FacePayload.Response> reader = new SingleObjectResponse<>(FacePayload.Response.class);

			long startTime = System.currentTimeMillis();

			try
			{
				delete(url, null, getHeaders(mContext), faceList, writer, reader);
			}
			catch (Exception ex)
			{
				logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.FaceTagging, ApiEvent.ApiNameValues.RemoveFaceFile);
				throw ex;
			}
		}
	}

	/**
	 * rename Album
	 *
	 * @throws IOException
	 */
	@WorkerThread
	public boolean renameAlbum(@NonNull String name, @NonNull String id) throws IOException
	{
		Album album = new Album();
		album.name = name;
		// Gson skips null fields by default, so no file list is sent and the PATCH changes the
		// name without touching the album's files.
		album.fileIds = null;

		String url = String.format("%s/%s", mContext.getString(R.string.api_album, (String) DeviceSetting.AccountId.getValue(mContext)), id);
		JsonRequestBody<Album> requestBody = new JsonRequestBody<>(Album.class, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
		BooleanResponse reader = new BooleanResponse();

		long startTime = System.currentTimeMillis();

		try
		{
			// The result is the server's boolean reply, not just whether the request completed.
			return patch(url, null, getHeaders(mContext), album, requestBody, reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ExploreAndOrganize, ApiEvent.ApiNameValues.RenameAlbum);
			throw ex;
		}
	}

	/**
	 * Posts {"keyword": ...} to the account file filter and parses the matching files. Like
	 * getSearchSuggestion, it does no analytics reporting.
	 */
	@WorkerThread
	public List<MediaFile> searchFiles(@NonNull String keyword) throws IOException
	{
		String url = mContext.getString(R.string.api_sync_account_filter_url, (String) DeviceSetting.AccountId.getValue(mContext));

		JsonStringWriter writer = new JsonStringWriter();
		ServerFileListParser reader = new ServerFileListParser(false);

		JsonObject requestBodyJson = new JsonObject();
		requestBodyJson.addProperty("keyword", keyword);
		String postBodyJson = requestBodyJson.toString();

		return post(url, null, getHeaders(mContext), postBodyJson, writer, reader);
	}

	/**
	 * update files for Album
	 *
	 * @throws IOException
	 */
	@WorkerThread
	public boolean updateAlbum(@NonNull Album album, @NonNull List<MediaFile> files, boolean isRemove) throws IOException
	{
		String url = String.format("%s/%s", mContext.getString(R.string.api_album, (String) DeviceSetting.AccountId.getValue(mContext)), album.albumId);
		JsonRequestBody<AlbumUpdateRequest> requestBody = new JsonRequestBody<>(AlbumUpdateRequest.class);
		BooleanResponse reader = new BooleanResponse();

		long startTime = System.currentTimeMillis();

		try
		{
			// One PUT either adds or removes the given files, depending on isRemove. The same flag
			// picks which analytics name is used if the call fails.
			return put(url, null, getHeaders(mContext), new AlbumUpdateRequest(files, isRemove), requestBody, reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ExploreAndOrganize,
				isRemove ? ApiEvent.ApiNameValues.UpdateAlbumRemoveFiles : ApiEvent.ApiNameValues.UpdateAlbumAddFiles);
			throw ex;
		}
	}

	/**
	 * Update file tags
	 *
	 * @throws IOException
	 */
	public void updateFileTags(@NonNull Map<String, Set<String>> tagsByFileId) throws IOException
	{
		String url = mContext.getString(R.string.api_sync_account_url, (String) DeviceSetting.AccountId.getValue(mContext));

		JsonStringWriter writer = new JsonStringWriter();

		JsonArray postBody = new JsonArray();
		// A map {"f1": {"x","y"}} becomes [{"fileId":"f1","tags":["x","y"]}]. An empty map still
		// sends "[]".
		for (Map.Entry<String, Set<String>> tagsByFileIdEntry : tagsByFileId.entrySet())
		{
			JsonObject updateFile = new JsonObject();
			updateFile.addProperty("fileId", tagsByFileIdEntry.getKey());
			JsonArray fileTags = new JsonArray();
			for (String s : tagsByFileIdEntry.getValue())
			{
				fileTags.add(s);
			}

			updateFile.add("tags", fileTags);
			postBody.add(updateFile);
		}

		String postBodyJson = postBody.toString();
		SingleObjectResponse<JsonObject> reader = new SingleObjectResponse<>(JsonObject.class);

		long startTime = System.currentTimeMillis();

		try
		{
			patch(url, null, getHeaders(mContext), postBodyJson, writer, reader);
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.ExploreAndOrganize, ApiEvent.ApiNameValues.UpdateFileTags);
			throw ex;
		}
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it patches the persona URL that
	 * getAllPerson posts to, with PersonaListWriter serializing the list.
	 */
	public void updatePersons(List<Persona> personaList) throws IOException
	{
		if (personaList != null && !personaList.isEmpty())
		{
			String url = mContext.getString(R.string.api_fd_get_all_persona, (String) DeviceSetting.AccountId.getValue(mContext));


			PersonaListWriter writer = new PersonaListWriter();
			SingleObjectResponse<FacePayload.Response> reader = new SingleObjectResponse<>(FacePayload.Response.class);

			long startTime = System.currentTimeMillis();

			try
			{
				patch(url, null, getHeaders(mContext), personaList, writer, reader);
			}
			catch (Exception ex)
			{
				logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.FaceTagging, ApiEvent.ApiNameValues.UpdateFaces);
				throw ex;
			}
		}
	}

	/**
	 * Checks the account, optional store id and provisioning time for a special offer. When the
	 * caller forces it, or the server returns an offer URL, it refreshes the auth token and
	 * attaches it with the platform id. Failures are not reported to analytics.
	 */
	@WorkerThread
	public SpecialOfferResponse validateStoreId(@Nullable String storeId, boolean forceTokenRefresh) throws IOException
	{
		String accountId = DeviceSetting.AccountId.getValue(mContext);
		String url = mContext.getString(R.string.api_special_offer_validation);


		JsonObject requestParams = new JsonObject();
		requestParams.addProperty("accountId", accountId);
		// The store id is sent only when it is non-null and non-empty.
		if (!TextUtils.isEmpty(storeId)) requestParams.addProperty("storeId", storeId);

		Long provisioningTime = DeviceSetting.ProvisionSuccessTime.getValue(mContext);
		// Only a positive provisioning time is sent, so an unset value of 0 leaves the field out.
		if ( provisioningTime > 0 ) requestParams.addProperty("provisioningTime", provisioningTime);

		JsonStringWriter writer = new JsonStringWriter();
		// The handler parses an error response's body just as it would a success body. An error
		// with a readable body therefore yields a SpecialOfferResponse, and an unparsable one is
		// logged and yields null.
		SingleObjectResponse<SpecialOfferResponse> reader = new SingleObjectResponse<SpecialOfferResponse>(SpecialOfferResponse.class)
		{
			@Override
			public SpecialOfferResponse handleError(int responseCode, HttpHeader[] httpHeaders, InputStream errorStream) throws IOException
			{
				SpecialOfferResponse result = null;
				try
				{
					result = readResource(responseCode, httpHeaders, errorStream);
				}
				catch (JsonSyntaxException e)
				{
					mLogger.error("JsonSyntaxException" + e);
				}
				return result;
			}
		};

		SpecialOfferResponse result = post(url, null, getHeaders(mContext), requestParams.toString(), writer, reader);
		// A null result, such as from an unparsable error body, skips the token refresh and is
		// returned as null.
		if (null != result)
		{
			if (forceTokenRefresh || !TextUtils.isEmpty(result.offerUrl))
			{
				// The token is refreshed from the cached token, so the returned offer carries a
				// current token for the offer page.
				String authToken = refreshAuthToken(sCachedToken).authToken;
				result.authToken = authToken;
				result.apiKey = DeviceSetting.PlatformId.getValue(mContext);
			}
		}
		return result;
	}

	/**
	 * Requests account deletion. The URL template must resolve to a non-empty string; otherwise a
	 * 500 payload is returned without any request.
	 */
	@SuppressLint("StringFormatInvalid")
	public NukeAccount.ResponsePayload nukeAccount(NukeAccount.Payload nukePayload) throws IOException
	{
		String url = mContext.getString(R.string.api_nuke_account, (String) DeviceSetting.AccountId.getValue(mContext));

		if (TextUtils.isEmpty(url))
		{
			//an empty url is reported as a 500 status code
			NukeAccount.ResponsePayload emptyUrlStatusResponse = new NukeAccount.ResponsePayload();
			emptyUrlStatusResponse.statusCode = 500;
			return emptyUrlStatusResponse;
		}

		JsonRequestBody<NukeAccount.Payload> requestBody = new JsonRequestBody<>(NukeAccount.Payload.class);
		NukeAccount.ResponseHandler responseReader = new NukeAccount.ResponseHandler(NukeAccount.ResponsePayload.class);

		long startTime = System.currentTimeMillis();

		try
		{
			return post(url, null, getHeaders(mContext), nukePayload, requestBody, responseReader);
		}
		catch (HttpStatusException e)
		{
			// The body is cast to the nuke response type, which relies on the nuke ResponseHandler
			// having produced it.
			NukeAccount.ResponsePayload errorResponse = (NukeAccount.ResponsePayload) e.getBody();

			Map<String, String> params = new HashMap<>(6);

			params.put(ApiEvent.Keys.apiCategory.toString(), ApiEvent.ApiCategoryValues.Account.toString());
			params.put(ApiEvent.Keys.apiName.toString(), ApiEvent.ApiNameValues.Nuke.toString());
			params.put(ApiEvent.Keys.httpStatusCode.toString(), String.valueOf(errorResponse.errorNo));
			params.put(ApiEvent.Keys.httpStatusMessage.toString(), errorResponse.error);
			params.put(ApiEvent.Keys.responseTime.toString(), String.valueOf(System.currentTimeMillis() - startTime));

			AnalyticsTracker2.trackApiEvent(mContext, params);
			throw e;
		}
		catch (Exception ex)
		{
			logExceptionEvent(ex, startTime, ApiEvent.ApiCategoryValues.Account, ApiEvent.ApiNameValues.Nuke);
			throw ex;
		}
		finally
		{
			// Analytics are flushed on every path, success included, so the deletion event is sent
			// right away rather than left queued.
			AnalyticsTracker2.flush();
		}
	}
}
