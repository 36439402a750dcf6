/*
 * Represents one media item as it moves between the device, the local database and the server. The
 * @Expose flags set the direction: serialize = false fields (URLs, headers, parts) are only read
 * from server JSON, deserialize = false fields (customer, device, anchor and asset ids) are only
 * written, and unannotated fields stay local. fileState drives the status checks, fileType drives
 * the media kind checks, and equality rests only on the local id. A subset of the fields also
 * passes between components as a Parcelable.
 */
package com.renratro.android.home.sync.file.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renratro.android.home.sync.file.MediaType;
import com.renratro.android.obfuscated.HttpHeader;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaFile implements Parcelable
{

    /**
     * isOnDevice also uses this suffix to look for a sibling file named path plus .heif.
     */
    public static final String EXT_HEIF = ".heif";

    @Expose
    public String fileName;
    @Expose
    public long fileCreationDate;
    @Expose
    public String fileType;
    @Expose
    public String fileId;
    @Expose
    public String fileFingerPrint;
    @Expose
    public long fileSize;
    @Expose
    public FileState fileState;
    @Expose(serialize = false)
    public String locatorUrl;
    @Expose(serialize = false)
    public String thumbUrl;
    @Expose(serialize = false)
    public List<HttpHeader> headers;
    @Expose(serialize = false)
    public List<HttpHeader> thumbHeaders;
    @Expose(serialize = false)
    public List<HttpHeader> downloadHeaders;
    @Expose
    public FileLocation fileLocation;

    @Expose(deserialize = false)
    public String customerId;
    @Expose(deserialize = false)
    public String deviceId;
    @Expose(deserialize = false)
    public String anchorId;
    @Expose
    public List<String> tags;
    @Expose(deserialize = false)
    public String assetId;
    public String urlType;
    public String path;
    /**
     * Local row id; equals and hashCode use only this field, so two objects with the same id match
     * even if every other field differs.
     */
    public long id;
    public FileOperation fileOperation;
    public boolean thumbnailUploaded;
    @Expose
    public long timeDuration;
    public boolean originalMediaFileUploaded;
    @Expose(serialize = false)
    @SerializedName("linkedFileResponse")
    public List<LinkedMediaFile> linkedMediaFiles;
    @Expose
    public String linkedFileType;
    @Expose(serialize = false)
    public List<HttpHeader> thumbUploadHeaders;
    @Expose
    public long currentBytes;
    @Expose
    public String timeZone;
    public boolean isMotionPhoto;
    public long microVideoOffset;
    @Expose(serialize = false)
    @SerializedName("completionheaders")
    public List<HttpHeader> completionHeaders;
    public boolean isClickFromBackupProgessView;
    @Expose(serialize = false)
    public String errorMessage;
    @Expose(serialize = false)
    public long chunkSize;
    @Expose(serialize = false)
    public String completionUrl;
    @Expose(serialize = false)
    public List<Part> parts;


    /**
     * Starts with operation None so a new file carries no pending action; the Parcel constructor
     * does not call this one, so fileOperation can come back null from a parcel.
     */
    public MediaFile()
    {
        fileOperation = FileOperation.None;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes only a subset of fields, and the Parcel constructor must read them in exactly
        // this order. A nullable enum is written as a 0/1 flag followed by the constant's name,
        // and a boolean as one byte. Headers, tags, linked files, parts and the other fields left
        // out here are lost across a parcel.
        dest.writeString(fileName);
        dest.writeLong(fileCreationDate);
        dest.writeString(fileType);
        dest.writeString(fileId);
        dest.writeString(fileFingerPrint);
        dest.writeLong(fileSize);

        if (fileState == null)
        {
            dest.writeByte((byte) 0);
        }
        else
        {
            dest.writeByte((byte) 1);
            dest.writeString(fileState.name());
        }

        dest.writeString(locatorUrl);
        dest.writeString(thumbUrl);
        dest.writeString(path);
        dest.writeLong(id);

        if (fileOperation == null)
        {
            dest.writeByte((byte) 0);
        }
        else
        {
            dest.writeByte((byte) 1);
            dest.writeString(fileOperation.name());
        }
        dest.writeString(urlType);

        if (thumbnailUploaded)
        {
            dest.writeByte((byte) 1);
        }
        else
        {
            dest.writeByte((byte) 0);
        }

        dest.writeLong(timeDuration);

        if (originalMediaFileUploaded)
        {
            dest.writeByte((byte) 1);
        }
        else
        {
            dest.writeByte((byte) 0);
        }
        dest.writeLong(currentBytes);
    }

    public MediaFile(Parcel source)
    {
        // Reads the fields in the order writeToParcel wrote them; an enum is read only when its
        // flag byte is 1, and valueOf needs the stored name to match a current constant.
        fileName = source.readString();
        fileCreationDate = source.readLong();
        fileType = source.readString();
        fileId = source.readString();
        fileFingerPrint = source.readString();
        fileSize = source.readLong();
        if (source.readByte() == 1)
        {
            fileState = FileState.valueOf(source.readString());
        }

        locatorUrl = source.readString();
        thumbUrl = source.readString();
        path = source.readString();
        id = source.readLong();
        if (source.readByte() == 1)
        {
            fileOperation = FileOperation.valueOf(source.readString());
        }
        urlType = source.readString();
        thumbnailUploaded = source.readByte() == 1;
        timeDuration = source.readLong();
        originalMediaFileUploaded = source.readByte() == 1;
        currentBytes = source.readLong();
    }

    public String getThumbnailFilename()
    {
        // For example, fileId abc gives thumbnail-abc.png, and a null fileId gives
        // thumbnail-null.png.
        return String.format("thumbnail-%s.png", fileId);
    }

    public boolean isOnCloud()
    {
        return fileState == FileState.COMPLETE;
    }

    public boolean isOnDevice()
    {

        if (path == null)
        {
            return false;
        }
        File file = new File(path);
        // A HEIC item also counts as present when only the sibling exists, e.g. /x/a.heic is found
        // through /x/a.heic.heif.
        return file.exists() || (isHeicFile() && new File(path + EXT_HEIF).exists());
    }

    public boolean isHeicFile()
    {

        // Checks the name suffix first, then the MIME type suffix, so image/heic or image/heif
        // match even when fileName is null.
        return (fileName != null && (fileName.endsWith(".heic") || fileName.endsWith(EXT_HEIF))) || (fileType != null && (fileType.endsWith("heic") || fileType.endsWith("heif")));
    }

    public boolean isDisplayable()
    {
        // Only COMPLETE and PENDING count; a null state is not displayable.
        return fileState == FileState.COMPLETE || fileState == FileState.PENDING;
    }

    public boolean isPending()
    {
        return fileState == FileState.PENDING;
    }

    public boolean isIncomplete()
    {
        return fileState == FileState.INCOMPLETE;
    }

    public boolean isTrashed()
    {
        return fileState == FileState.TRASHED;
    }

    public boolean isDeleted()
    {
        return fileState == FileState.DELETED;
    }

    public boolean isRestricted()
    {
        return fileState == FileState.RESTRICTED;
    }

    public boolean isSyncCancelledFile()
    {
        return fileState == FileState.SYNC_CANCELLED;
    }

    public boolean isGif()
    {
        return fileType != null && fileType.endsWith("gif");
    }

    public boolean isPhoto()
    {
        return isPhoto(fileType);
    }

    public static boolean isPhoto(String type)
    {
        // Prefix test against Photo's main type, so image/png and image/heic both count, and null
        // gives false.
        return type != null && type.startsWith(MediaType.Photo.getMainType());
    }

    public boolean isUrlForPost()
    {
        // POST needs completionUrl, while the PUT and GET checks below need locatorUrl; urlType
        // must match exactly, including case.
        return completionUrl != null && urlType != null && urlType.equals("POST");
    }

    public boolean isUrlForPut()
    {
        return locatorUrl != null && urlType != null && urlType.equals("PUT");
    }

    public boolean isUrlForGet()
    {
        return locatorUrl != null && urlType != null && urlType.equals("GET");
    }

    public boolean isForUpload()
    {
        // && binds tighter than ||, so a pending file qualifies wherever it is, while an
        // incomplete file qualifies only if isOnDevice finds it.
        return isPending() || isIncomplete() && isOnDevice();
    }

    public boolean isForDownload()
    {
        return fileOperation != null && fileOperation == FileOperation.Download;
    }

    public boolean isQuicktimeVideo()
    {
        return fileType != null && fileType.equals("video/quicktime");
    }

    public boolean isVideo()
    {
        return fileType != null && fileType.startsWith(MediaType.Video.getMainType());
    }

    public boolean isDuplicate()
    {
        // Matches exactly the three values setAsDuplicate writes: no fileId, COMPLETE state and
        // operation None.
        return fileId == null && fileState == FileState.COMPLETE && fileOperation == FileOperation.None;
    }

    public void setAsDuplicate()
    {
        fileId = null;
        fileOperation = FileOperation.None;
        fileState = FileState.COMPLETE;
    }

    /**
     * A live photo: a photo that comes with a linked "video/quicktime" clip.
     */
    public boolean isLivePhoto()
    {
        if (linkedMediaFiles == null)
        {
            return false;
        }
        // One linked entry with fileType video/quicktime is enough; linked files of other types
        // are ignored.
        for (LinkedMediaFile linkedFile : linkedMediaFiles)
        {
            if ("video/quicktime".equals(linkedFile.fileType))
            {
                return true;
            }
        }
        return false;
    }

    public void setAsMotionPhoto(long video)
    {
        // Records the given offset and sets the link type to MotionPhoto, which goes out in JSON
        // through the exposed linkedFileType; microVideoOffset and isMotionPhoto are not exposed.
        microVideoOffset = video;
        isMotionPhoto = true;
        linkedFileType = "MotionPhoto";
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>()
    {
        @Override
        public MediaFile createFromParcel(Parcel source)
        {
            return new MediaFile(source);
        }

        @Override
        public MediaFile[] newArray(int size)
        {
            return new MediaFile[size];
        }
    };


    @Override
    public boolean equals(Object o)
    {
        // Agrees with hashCode, which hashes the boxed id; an instance of a subclass with the same
        // id also compares equal.
        return o instanceof MediaFile && id == ((MediaFile) o).id;
    }

    @Override
    public int hashCode()
    {
        return Long.valueOf(id).hashCode();
    }

    @Override
    public String toString()
    {
        // %S prints fileOperation in upper case, e.g. NONE.
        return String.format(Locale.US, "id=%d fileId=%s fileName=%s filePath=%s fileState=%s fileOperation=%S size=%d chunkSize=%d fileType=%s urlType=%s, thumbnailUploaded=%s",
                id,
                fileId,
                fileName,
                path,
                fileState,
                fileOperation,
                fileSize,
                chunkSize,
                fileType,
                urlType,
                thumbnailUploaded);
    }

    public boolean isClickFromBackupProgessView()
    {
        return isClickFromBackupProgessView;
    }

    public void setClickFromBackupProgessView(boolean clickFromBackupProgessView)
    {
        isClickFromBackupProgessView = clickFromBackupProgessView;
    }

}
