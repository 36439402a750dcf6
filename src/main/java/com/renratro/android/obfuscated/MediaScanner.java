/*
 * Scans the device for photos and videos, compares each one with the files already in the sync
 * database, and records which files are new, moved, duplicated or gone. A scan through
 * scanMediaTypes clears the result lists and counts MediaStore rows. For each media type it then
 * builds a ScanState, loads the database entries into it with reconcileDbFiles, walks the scan
 * directories and then the MediaStore query, and finally settles duplicate groups and database
 * entries no longer found. Both walks pass each file to processScannedFile, which fingerprints it
 * and checks the ScanState lookups to decide its fate. New items are broadcast locally in batches,
 * and counts and deletions are written once all types finish.
 */
package com.renratro.android.obfuscated;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.exception.SyncCancelledException;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.home.sync.file.model.FileLocation;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.home.util.PermissionCheck;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaScanner {
	/**
	 * Ids of files handled elsewhere; reconcileDbFiles skips database entries whose id is in this
	 * set. Use the synchronized static helpers to read or change it.
	 */
	public static final Set<String> inProgressFileIds = new HashSet<>();
	/**
	 * Directory paths walked by scanType and used as prefixes by isUnderScanDirectory; each
	 * directory is listed one level deep only.
	 */
	public static final Set<String> scanDirectories = new HashSet<>();
	public final Logger logger = LoggerFactory.getLogger(MediaScanner.class);
	public final Context context;
	/**
	 * Supplies the database entries of one media type to reconcileDbFiles.
	 */
	public final DownloadQueue fileRepository;
	/**
	 * Largest number of items sent in one NewItemScanned broadcast.
	 */
	public final int batchSize = 50;
	/**
	 * One state per media type from the latest scanMediaTypes run, read by the count getters.
	 */
	public final Map<MediaType, ScanState> scanStates = new HashMap<>();
	/**
	 * Files awaiting upload found in the current run: new files, moved files still for upload and
	 * the first entry of each duplicate group.
	 */
	public final List<MediaFile> newFiles = new ArrayList<>();
	/**
	 * Entries removed from the database in one deleteFiles call at the end of scanMediaTypes;
	 * filled by broadcastFileChange when delete is true.
	 */
	public final List<MediaFile> filesToDelete = new ArrayList<>(0);
	public final List<MediaFile> trashedFiles = new ArrayList<>(0);
	/**
	 * When true, both scan loops also call checkCancelled before each file.
	 */
	public boolean debugLogging;

	public MediaScanner(Context context) {
		this.context = context;
		fileRepository = new DownloadQueue(context);
	}

	/**
	 * A null id is ignored, so the set never holds null.
	 */
	public static synchronized void addFileId(final String fileId) {
		if (fileId != null) {
			inProgressFileIds.add(fileId);
		}
	}

	public static synchronized void clearFileIds() {
		inProgressFileIds.clear();
	}

	public static synchronized boolean hasFileIds() {
		return inProgressFileIds.size() > 0;
	}

	/**
	 * Directory listing filter: accepts plain files, except .nomedia, whose name-derived mime type
	 * starts with the main type of the state's media type. Names with no known mime type are
	 * rejected.
	 */
	public static boolean isMatchingMediaFile(ScanState state, File file) {
		final String mime = MimeUtils.getMimeType(file.getAbsolutePath());
		return file.isFile() && !".nomedia".equalsIgnoreCase(file.getName()) && mime != null && mime.startsWith(state.mediaType.getMainType());
	}

	public static synchronized boolean containsFileId(final String fileId) {
		return inProgressFileIds.contains(fileId);
	}

	/**
	 * A location of exactly 0,0 counts as no location and nothing is stored; any other pair is
	 * attached to the file and written to the database at once.
	 */
	public final void setLocation(@NonNull MediaFile mediaFile, double latitude, double longitude) {
		if (latitude != 0 || longitude != 0) {
			FileLocation fileLocation = new FileLocation();
			fileLocation.lat = latitude;
			fileLocation.lon = longitude;
			mediaFile.fileLocation = fileLocation;
			FileSyncDatabase.getInstance(context).updateFileLocation(mediaFile);
		}
	}

	/**
	 * A copy of the list goes into the intent, so callers may clear their batch right after
	 * sending.
	 */
	public final void broadcastNewItems(ArrayList<MediaFile> newItems) {
		Intent intent = new Intent("com.renratro.android.home.intent.sync.action.NewItemScanned");
		intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItemList", true);
		intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", new ArrayList<>(newItems));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Runs before any file is scanned and fills the state's lookups from every database entry of
	 * this media type. Each entry's fingerprint key goes into knownFingerprints, and entries on
	 * the device also add a path key. Then the first matching rule decides: trashed or deleted,
	 * duplicate, id in progress, the special file name, not on the device (kept as a move
	 * candidate), or on the device and still for upload (grouped by fingerprint key).
	 */
	public final void reconcileDbFiles(ScanState state) {
		List<MediaFile> dbFiles = fileRepository.getFilesByType(state.mediaType);
		for (MediaFile dbFile : dbFiles) {
			String key = MediaFileSyncHelper.buildFingerprintKey(dbFile);
			state.knownFingerprints.add(key);

			if (dbFile.isOnDevice()) {
				state.knownPaths.add(MediaFileSyncHelper.formatFileKey(dbFile.path, dbFile.fileSize, dbFile.fileName));
				// A HEIC entry also registers its path and name with ".heif" appended, e.g.
				// "/d/a.heic" also yields a key for "/d/a.heic.heif" with the same size.
				if (dbFile.isHeicFile()) {
					state.knownPaths.add(MediaFileSyncHelper.formatFileKey(dbFile.path + ".heif", dbFile.fileSize, dbFile.fileName + ".heif"));
				}
			}

			if (dbFile.isTrashed() || dbFile.isDeleted()) {
				// Entries marked for cloud trash are saved back, reported as deleted and listed in
				// trashedFiles, but are not queued for removal from the database.
				if (dbFile.fileOperation == FileOperation.Trash) {
					logger.d("File " + dbFile.path + " is for cloud deletion. Marking it as inactive");
					trashedFiles.add(dbFile);
					FileSyncDatabase.getInstance(context).insertOrUpdateFile(dbFile);
					broadcastFileChange(dbFile, "com.renratro.android.home.intent.sync.action.SyncItemDeleted", false);
				} else if (!dbFile.isOnDevice() && dbFile.isDeleted()) {
					logger.d("file was already deleted on cloud. Adding file for deletion in DB: " + dbFile);
					broadcastFileChange(dbFile, "com.renratro.android.home.intent.sync.action.SyncItemDeleted", true);
				}
				continue;
			}

			if (dbFile.isDuplicate()) {
				logger.d("File [path=" + dbFile.path + "] is a  duplicate.");
				continue;
			}

			if (dbFile.fileId != null && containsFileId(dbFile.fileId)) {
				continue;
			}

			// Samsung album cover image
			if ("!$&Welcome@#Image.jpg".equals(dbFile.fileName)) {
				// The entry is marked trashed locally and saved, and takes no further part in the
				// scan.
				dbFile.fileOperation = FileOperation.Trash;
				dbFile.fileState = FileState.TRASHED;
				FileSyncDatabase.getInstance(context).insertOrUpdateFile(dbFile);
				continue;
			}

			// processScannedFile removes an entry from this map when the same content turns up at
			// a new path; entries still left after both walks are handled at the end of scanType.
			if (!dbFile.isOnDevice()) {
				// prepare DB files to find moves
				state.dbFilesByFingerprint.put(key, dbFile);
				continue;
			}

			// On-device entries for upload that share a fingerprint key collect in one list;
			// scanType later keeps the first for upload and marks the rest as duplicates.
			if (dbFile.isForUpload()) {
				List<MediaFile> dupes = state.duplicatesByFingerprint.get(key);
				if (dupes == null) {
					dupes = new ArrayList<>();
				}

				// The stored location is loaded here so the grouped entry carries it.
				dbFile.fileLocation = FileSyncDatabase.getInstance(context).getFileLocation(dbFile);
				dupes.add(dbFile);
				state.duplicatesByFingerprint.put(key, dupes);
			}
		}
	}

	public List<MediaFile> getNewFiles() {
		return newFiles;
	}

	public List<MediaFile> getTrashedFiles() {
		return trashedFiles;
	}

	/**
	 * @return determined mime type based on {@code mimeType} and {@code MimeUtils#getMimeType}
	 */
	public final String resolveMediaType(String fileName, String mimeType, MediaType mediaType) {
		String detectedType = MimeUtils.getMimeType(fileName);
		if (detectedType != null) {
			mimeType = detectedType;
		}

		if (mimeType == null || !mimeType.startsWith(mediaType.getMainType())) {
			mimeType = mediaType.getMainType();
		}
		return mimeType;
	}

	/**
	 * The three count getters return 0 for a media type not scanned in the latest run.
	 */
	public final int getPendingCount(MediaType key) {
		ScanState scanState = scanStates.get(key);
		return scanState != null ? scanState.pendingCount : 0;
	}

	public final int getDeviceCount(MediaType key) {
		ScanState scanState = scanStates.get(key);
		return scanState != null ? scanState.deviceCount : 0;
	}

	public final long getDeviceFileSize(MediaType key) {
		ScanState scanState = scanStates.get(key);
		return scanState != null ? scanState.deviceFileSize : 0L;
	}

	/**
	 * With delete true the file is set to TRASHED and queued for removal from the database; in
	 * both cases one local broadcast carrying this file is sent for the given action.
	 */
	public final void broadcastFileChange(MediaFile mediaFile, String action, boolean delete) {
		if (delete) {
			mediaFile.fileState = FileState.TRASHED;
			filesToDelete.add(mediaFile);
		}

		Intent intent = new Intent(action);
		intent.putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", mediaFile);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Plain string prefix test against each scan directory, so "/a/b" as a directory also matches
	 * "/a/bc/x".
	 */
	public final boolean isUnderScanDirectory(String path) {
		for (String scanDirectory : scanDirectories) {
			if (path.startsWith(scanDirectory)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sums the MediaStore row counts of all requested types and stores the total; only the mime
	 * column is fetched because only the row count is used. A null cursor adds nothing.
	 */
	public final void countFilesOnDevice(List<MediaType> types) {
		int totalFilesOnDevice = 0;
		for (MediaType type : types) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(
						type.getUri(),
						new String[]{MediaStore.MediaColumns.MIME_TYPE},
						null, null, null
				);

				if (cursor != null) {
					totalFilesOnDevice += cursor.getCount();
				}
			} finally {
				CursorUtils.closeQuietly(cursor);
			}
		}
		logger.d("totalFilesOnDevice " + totalFilesOnDevice);
		FileSyncSetting.FileCountAfterScan.setValue(context, totalFilesOnDevice);
	}

	/**
	 * A missing or unreadable directory makes listFiles return null, and the method returns
	 * without scanning. Each accepted file goes through scanFile without its own broadcast. New
	 * files are sent in batches of batchSize, with the rest sent at the end, e.g. 120 new files
	 * give broadcasts of 50, 50 and 20.
	 */
	public final void scanDirectory(String dirName, ScanState state, @Nullable ScanListener listener) throws SyncCancelledException {
		File directory = new File(dirName);
		FileFilter filter = file -> isMatchingMediaFile(state, file);
		ArrayList<MediaFile> batch = new ArrayList<>(batchSize);
		File[] files = directory.listFiles(filter);
		if (files == null) {
			return;
		}

		for (File file : files) {
			// Checked before every file so an app reset stops the walk mid-directory.
			if (SyncState.getInstance().isAborted()) {
				throw new SyncCancelledException("Sync cancelled due to App Reset");
			}
			if (debugLogging)
				SyncState.getInstance().checkCancelled("Sync cancelled while scanning files.");
			MediaFile mediaFile = scanFile(file, state, true, false);
			if (mediaFile != null) {
				if (listener != null) {
					listener.onFileScanned(mediaFile);
				}
				batch.add(mediaFile);
				// The batch is cleared after each send, so this is true exactly when the batch is
				// full.
				if (batch.size() % batchSize == 0) {
					broadcastNewItems(batch);
					batch.clear();
				}
			}
		}

		if (batch.size() > 0) {
			broadcastNewItems(batch);
		}
	}

	/**
	 * Decides the fate of one file and returns a MediaFile only when it is new; every other case,
	 * and any IOException, gives null. The file counts toward the device totals before any check,
	 * so skipped files count too. Its key joins content fingerprint, size and name. The checks run
	 * in order: already seen in this run, then a database move candidate, then a database
	 * duplicate group, then a known key or path.
	 */
	public final MediaFile processScannedFile(ScanState state, File file,
																			 String mimeType,
																			 long timeTaken,
																			 long duration,
																			 double latitude,
																			 double longitude,
																			 boolean fromDirectoryScan,
																			 @Nullable Uri mediaUri) {
		try {
			String path = file.getAbsolutePath();
			String fileName = file.getName();
			long fileSize = file.length();
			state.deviceCount++;
			state.deviceFileSize += fileSize;
			String fingerprint;

			if ("!$&Welcome@#Image.jpg".equals(fileName)) {
				logger.d("Skipping samsung album cover image: " + path);
				return null;
			}

			// When the app targets Android R or later and a MediaStore uri is given, the content
			// is hashed through the uri stream; if that fails it is hashed by path instead.
			if (mediaUri != null && PermissionCheck.targetsAtLeastR(context)) {
				InputStream is = null;
				try {
					is = new MediaStreamResolver().openStream(mediaUri, context);
					fingerprint = FileDigestUtils.hashStream(is, file.length());
				} catch (Exception e) {
					logger.e("Exception while getting fingerprint using file input stream", e);
					fingerprint = FileDigestUtils.hashFile(file);
				} finally {
					CursorUtils.closeQuietly(is);
				}
			} else {
				fingerprint = FileDigestUtils.hashFile(file);
			}

			mimeType = resolveMediaType(fileName, mimeType, state.mediaType);
			String fileKey = MediaFileSyncHelper.formatFileKey(fingerprint, fileSize, fileName);
			if (state.fileFingerprints.contains(fileKey)) {
				logger.d("Duplicate File: " + fileName + ". Skipping this one.");
				// Only MediaStore rows lying under a scan directory are removed from the
				// MediaStore here; the photo or video table is chosen from the resolved mime type.
				// Because directories are walked first, such a row usually repeats a file already
				// accepted in this run.
				if (!fromDirectoryScan && isUnderScanDirectory(path)) {
					DeleteFilter deleteFilter = new DeleteFilter(context);
					deleteFilter.deleteFromMediaStore(path, (MediaFile.isPhoto(mimeType) ? MediaType.Photo : MediaType.Video).getUri());
				}
				return null;
			}
			String pathKey = MediaFileSyncHelper.formatFileKey(file.getAbsolutePath(), fileSize, fileName);

			// Removing the entry means each move candidate matches at most once, and whatever
			// remains after both walks was not found on the device.
			MediaFile existingMediaFile = state.dbFilesByFingerprint.remove(fileKey);
			if (existingMediaFile != null) {
				// file was moved
				// need to update the new path and filename to the database
				logger.d("File for DB update. " + existingMediaFile.path + " moved to " + path);
				existingMediaFile.path = path;
				existingMediaFile.fileName = fileName;
				// A positive taken time is used, otherwise the file's modification time.
				existingMediaFile.fileCreationDate = (timeTaken > 0) ? timeTaken : file.lastModified();
				existingMediaFile.fileOperation = FileOperation.Move;
				FileSyncDatabase.getInstance(context).insertOrUpdateFile(existingMediaFile);

				// A location already stored for the entry is kept.
				if (existingMediaFile.fileLocation == null) {
					setLocation(existingMediaFile, latitude, longitude);
				}

				broadcastFileChange(existingMediaFile, "com.renratro.android.home.intent.sync.action.SyncItemUpdated", false);

				// A moved entry still awaiting upload counts as pending and joins newFiles,
				// although null is returned so callers do not report it as new.
				if (existingMediaFile.isForUpload()) {
					++state.pendingCount;
					newFiles.add(existingMediaFile);
				}

				// no additional caller processing needed for moved files
				return null;
			}

			// These entries are added for upload in scanType, after all files are seen.
			if (state.duplicatesByFingerprint.containsKey(fileKey)) {
				return null;
			}

			// file or path already known from the database
			if (state.knownFingerprints.contains(fileKey)
					|| state.knownPaths.contains(MediaFileSyncHelper.formatFileKey(file.getAbsolutePath(), fileSize, fileName))) {
				return null;
			}

			MediaFile mediaFile = new MediaFile();
			mediaFile.path = path;
			mediaFile.fileName = fileName;
			mediaFile.fileType = mimeType;
			mediaFile.timeDuration = duration;
			mediaFile.fileFingerPrint = fingerprint;
			mediaFile.fileSize = fileSize;
			mediaFile.fileCreationDate = (timeTaken > 0) ? timeTaken : file.lastModified();
			mediaFile.fileState = FileState.PENDING;
			mediaFile.fileOperation = FileOperation.None;
			// Photos are probed for an embedded motion video; a nonzero offset marks the file as a
			// motion photo.
			long microVideoOffset = mediaFile.isPhoto()? LivePhotoUtils.getMicroVideoOffset(context, path) : 0L;
			if(microVideoOffset != 0L) {
				mediaFile.setAsMotionPhoto(microVideoOffset);
			}

			// The key here will prevent duplicate files on the same batch from
			// being picked by the sync.
			state.fileFingerprints.add(fileKey);
			// Remember the path so the same file is not added again.
			state.knownPaths.add(pathKey);

			// The file is saved first; setLocation then writes its location in a separate update.
			FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
			setLocation(mediaFile, latitude, longitude);
			++state.pendingCount;
			newFiles.add(mediaFile);
			logger.d("New File Detected: " + fileName + "  :  fingerprint: " + mediaFile.fileFingerPrint + " : " + fileSize);
			return mediaFile;
		} catch (IOException e) {
			logger.e("Error while scanning file " + file.getAbsolutePath(), e);
			return null;
		}
	}

	/**
	 * Reads metadata from the file itself and passes no MediaStore uri, so hashing reads by path.
	 * Missing or empty files return null before any counter changes. Photos take their date from
	 * EXIF, falling back to modification time. Videos use modification time and a duration from
	 * the metadata retriever, left at 0 if reading fails.
	 */
	@Nullable
	@WorkerThread
	public MediaFile scanFile(File file, @Nullable ScanState state, boolean fromDirectoryScan, boolean notify) {
		if (!file.exists()) {
			logger.t("File [" + file.getAbsolutePath() + "] was not found.");
			return null;
		}

		if (file.length() == 0) {
			logger.t("File [" + file.getAbsolutePath() + "] size is 0.");
			return null;
		}

		String mimeType = MimeUtils.getMimeType(file.getName());
		double[] latLong = MediaLocationUtils.getExifLatLong(file.getAbsolutePath());
		if (latLong == null) {
			// Without EXIF coordinates the location is 0,0, which setLocation ignores.
			latLong = new double[2];
		}

		long timeTaken = 0;
		long timeDuration = 0;
		// Without a state, a new Video state is built and loaded from the database. The file is
		// then compared only with video entries, and its counts go to a state not kept in
		// scanStates.
		if (state == null) {
			state = new ScanState(MediaType.Video);
			reconcileDbFiles(state);
		}
		if (state.mediaType == MediaType.Photo) {
			timeTaken = MediaFileSyncHelper.getExifDateOrDefault(file.getAbsolutePath(), file.lastModified());
		} else if (state.mediaType == MediaType.Video) {
			timeTaken = file.lastModified();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(context, Uri.fromFile(file));
				// A missing duration makes parseLong throw; the catch below leaves the duration at
				// 0.
				timeDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} catch (Exception e) {
				logger.s("Failed to get video duration of file " + file.getAbsolutePath(), e);
			} finally {
				// A failing release is ignored so it cannot discard the scan result.
				try {
					retriever.release();
				} catch (Exception ignored) {
				}
			}
		}

		MediaFile mediaFile = processScannedFile(state, file, mimeType, timeTaken, timeDuration, latLong[0], latLong[1], fromDirectoryScan, null);
		// Directory scans pass false because scanDirectory batches its own broadcasts.
		if (notify && mediaFile != null) {
			ArrayList<MediaFile> newFiles = new ArrayList<>(1);
			newFiles.add(mediaFile);
			broadcastNewItems(newFiles);
		}
		return mediaFile;
	}

	/**
	 * The order matters. Database entries are loaded first so the lookups exist. Directories are
	 * walked before MediaStore, so a file reached by both walks is accepted once and skipped the
	 * second time as a known key or path. The duplicate groups and leftover move candidates are
	 * settled only after both walks.
	 */
	public final void scanType(ScanState state, @Nullable ScanListener listener) throws SyncCancelledException {
		reconcileDbFiles(state);

		for (String directoryPath : scanDirectories) {
			scanDirectory(directoryPath, state, listener);
		}

		// run media store query for any files that may have been missed
		queryMediaStore(state, listener);

		if (SyncState.getInstance().isAborted()) {
			throw new SyncCancelledException("Sync cancelled due to App Reset");
		}

		// add any duplicate files for upload
		logger.d("Scan done, check for duplicate files...");
		for (String fingerPrint : state.duplicatesByFingerprint.keySet()) {
			if (SyncState.getInstance().isAborted()) {
				throw new SyncCancelledException("Sync cancelled due to App Reset");
			}

			List<MediaFile> duplicates = state.duplicatesByFingerprint.get(fingerPrint);
			if (duplicates != null && !duplicates.isEmpty()) {
				// Example: a group of three adds 1 to pendingCount, puts the first in newFiles,
				// and saves the other two marked as duplicates.
				++state.pendingCount;
				// add first dup entry to pending list, all other dup entries will be marked as dups
				newFiles.add(duplicates.get(0));
				for (int i = 1, len = duplicates.size(); i < len; i++) {
					MediaFile mediaFile = duplicates.get(i);
					mediaFile.setAsDuplicate();
					FileSyncDatabase.getInstance(context).insertOrUpdateFile(mediaFile);
					broadcastFileChange(mediaFile, "com.renratro.android.home.intent.sync.action.SyncItemUpdated", false);
				}
			}
		}

		// files left here were in the database but not found on the device;
		// pending or restricted ones are marked for deletion
		for (MediaFile mediaFile : state.dbFilesByFingerprint.values()) {
			if (SyncState.getInstance().isAborted()) {
				throw new SyncCancelledException("Sync cancelled due to App Reset");
			}

			// Only leftovers still pending or restricted are deleted; other leftovers stay in the
			// database unchanged.
			if (mediaFile.isPending() || mediaFile.isRestricted()) {
				logger.d("File was deleted from the device before being uploaded. Adding for deletion instead: " + mediaFile);
				broadcastFileChange(mediaFile, "com.renratro.android.home.intent.sync.action.SyncItemDeleted", true);
			}
		}
	}

	/**
	 * Same scan as scanMediaTypes with no listener.
	 */
	public void scan(List<MediaType> types, boolean debugLogging) throws IOException {
		scanMediaTypes(types, debugLogging, null);
	}

	/**
	 * The per-run lists are reset so each call reports only its own results. Types are scanned one
	 * after another, each with a fresh state. A cancellation propagates out and skips the
	 * counters, deletions and broadcasts below. Only Photo and Video write their counts to
	 * settings.
	 */
	public void scanMediaTypes(List<MediaType> types, boolean debugLogging, @Nullable ScanListener listener) throws SyncCancelledException {
		scanStates.clear();
		newFiles.clear();
		trashedFiles.clear();
		filesToDelete.clear();
		this.debugLogging = debugLogging;

		// count of files that should be on device
		countFilesOnDevice(types);

		for (MediaType type : types) {
			ScanState scanState = new ScanState(type);
			scanStates.put(type, scanState);
			scanType(scanState, listener);
		}

		logger.d("Updating Pending File Count and Device File Count after Scan.");
		for (MediaType type : types) {
			if (type == MediaType.Photo) {
				SyncSetting.NumberPendingPhotos.setValue(context, getPendingCount(type));
				SyncSetting.NumberDevicePhotos.setValue(context, getDeviceCount(type));
				SyncSetting.DevicePhotosFileSize.setValue(context, getDeviceFileSize(type));
			} else if (type == MediaType.Video) {
				SyncSetting.NumberPendingVideos.setValue(context, getPendingCount(type));
				SyncSetting.NumberDeviceVideos.setValue(context, getDeviceCount(type));
				SyncSetting.DeviceVideosFileSize.setValue(context, getDeviceFileSize(type));
			}
		}

		// All deletions gathered during the run go to the database in a single call.
		if (filesToDelete.size() > 0) {
			logger.d("Deleting " + filesToDelete.size() + " files in database.");
			FileSyncDatabase.getInstance(context).deleteFiles(filesToDelete);
		}

		Boolean firstScanDone = (Boolean) FileSyncSetting.FirstScanDone.getValue(context);
		if (!firstScanDone) {
			FileSyncSetting.FirstScanDone.setValue(context, true);
		}

		Intent intent = new Intent("com.renratro.android.home.intent.sync.action.ScanDone");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		// A badge update is requested after every completed scan, even when nothing new was found.
		intent = new Intent("com.renratro.android.home.intent.sync.action.UpdateBadge");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Turns the current cursor row into arguments for processScannedFile; every column read here
	 * must be in the projection built by queryMediaStore. Missing path, missing file or empty file
	 * returns null before any counter changes. A photo's taken time falls back to EXIF when
	 * MediaStore has none; for videos a zero value later falls back to modification time. Location
	 * comes from MediaStore, else from MediaLocationUtils when both values are 0.
	 */
	public MediaFile createMediaFile(Cursor cursor, ScanState state) {
		if (cursor.getColumnCount() == 0) {
			logger.t("File cursor is empty.");
			return null;
		}
		String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		if (path == null) {
			logger.t("File path is null.");
			return null;
		}

		File file = new File(path);
		if (!file.exists()) {
			logger.t("File [" + path + "] was not found.");
			return null;
		}

		if (file.length() == 0) {
			logger.t("File [" + path + "] size is 0.");
			return null;
		}

		String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
		long timeTaken = 0;
		long timeDuration = 0;
		double latitude = 0.0;
		double longitude = 0.0;

		if (state.mediaType == MediaType.Photo) {
			timeTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
			if (timeTaken <= 0) {
				timeTaken = MediaFileSyncHelper.getExifDateOrDefault(path, file.lastModified());
			}
			latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE));
			longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE));
		} else if (state.mediaType == MediaType.Video) {
			timeTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
			latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LATITUDE));
			longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.LONGITUDE));

			timeDuration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
		}

		if (latitude == 0.0 && longitude == 0.0) {
			double[] latLong = MediaLocationUtils.getLatLong(state.mediaType, path);
			if (latLong != null) {
				latitude = latLong[0];
				longitude = latLong[1];
			}
		}

		Uri mediaUri = null;
		// On Android R or later the row id forms a content uri, so processScannedFile hashes the
		// content through the stream.
		if (PermissionCheck.targetsAtLeastR(context)) {
			long mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
			mediaUri = ContentUris.withAppendedId(state.mediaType.getUri(), mediaId);
		}

		return processScannedFile(state, file, mimeType, timeTaken, timeDuration, latitude, longitude, false, mediaUri);
	}

	/**
	 * Rows are read newest first by date taken and batched as in scanDirectory; the cursor is
	 * closed in finally, also when a cancellation is thrown.
	 */
	public final void queryMediaStore(ScanState state, @Nullable ScanListener listener) throws SyncCancelledException {
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String[] projection;
			if (state.mediaType == MediaType.Photo) {
				projection = new String[]{
						MediaStore.MediaColumns._ID,
						MediaStore.MediaColumns.DATA,
						MediaStore.MediaColumns.MIME_TYPE,
						MediaStore.Images.Media.LATITUDE,
						MediaStore.Images.Media.LONGITUDE,
						MediaStore.Images.Media.DATE_TAKEN
				};
			} else {
				projection = new String[]{
						MediaStore.MediaColumns._ID,
						MediaStore.MediaColumns.DATA,
						MediaStore.MediaColumns.MIME_TYPE,
						MediaStore.Video.VideoColumns.DATE_TAKEN,
						MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.LATITUDE,
						MediaStore.Video.Media.LONGITUDE
				};
			}

			cursor = resolver.query(state.mediaType.getUri(), projection, null, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC");
			if (cursor == null) {
				return;
			}

			ArrayList<MediaFile> newMediaFiles = new ArrayList<>(batchSize);
			while (cursor.moveToNext()) {
				if (debugLogging)
					SyncState.getInstance().checkCancelled("Sync cancelled while scanning files.");

				if (SyncState.getInstance().isAborted()) {
					throw new SyncCancelledException("Sync cancelled due to App Reset");
				}

				MediaFile mediaFile = createMediaFile(cursor, state);
				if (mediaFile != null) {
					if (listener != null) {
						listener.onFileScanned(mediaFile);
					}
					newMediaFiles.add(mediaFile);
					if (newMediaFiles.size() % batchSize == 0) {
						broadcastNewItems(newMediaFiles);
						newMediaFiles.clear();
					}
				}
			}

			if (newMediaFiles.size() > 0) {
				broadcastNewItems(newMediaFiles);
			}
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
	}

	/**
	 * Invoked directly on the scanning thread for each new file from either walk; moved files are
	 * not reported.
	 */
	public interface ScanListener {
		/**
		 * Callback which can be provided with {@link MediaScanner#scanMediaTypes(List, boolean, ScanListener)}
		 * and is invoked for each newly scanned media file.
		 */
		void onFileScanned(@NonNull MediaFile mediaFile);
	}

	/**
	 * Per-type lookups, all keyed by formatFileKey strings. reconcileDbFiles fills the
	 * database-based maps and sets, and processScannedFile adds to fileFingerprints and knownPaths
	 * and updates the counters.
	 */
	public static class ScanState {
		public final Map<String, List<MediaFile>> duplicatesByFingerprint = new HashMap<>();
		public final MediaType mediaType;
		public final Map<String, MediaFile> dbFilesByFingerprint = new HashMap<>();
		public final Set<String> knownFingerprints = new HashSet<>();
		/**
		 * Keys of files accepted as new in this run; a later file with the same content, size and
		 * name counts as a duplicate.
		 */
		public final Set<String> fileFingerprints = new HashSet<>();
		public final Set<String> knownPaths = new HashSet<>();
		public int pendingCount;
		public long deviceFileSize;
		/**
		 * deviceCount and deviceFileSize include every file that reached processScannedFile,
		 * skipped ones too.
		 */
		public int deviceCount;

		public ScanState(MediaType mediaType) {
			this.mediaType = mediaType;
		}
	}
}
