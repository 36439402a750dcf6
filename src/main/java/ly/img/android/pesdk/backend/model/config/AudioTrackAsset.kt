package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.annotation.WorkerThread

import com.renratro.android.obfuscated.Fallbacks
import com.renratro.android.obfuscated.Resolver

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An [AudioTrackAsset] defines an audio-track that is available within the editor.
 *
 * ## Constructor
 * The simplest form of creating an [AudioTrackAsset] would be to use [AudioTrackAsset.AudioTrackAsset].
 * It accepts an [AudioSource] and assigns the asset a random ID.
 * If you have more information you can use [title], [artist] and [cover] to add this information to the asset.
 *
 *  The class also provides `crate` functions but should prefer instantiating it with the given constructors.
 *
 * ## Caching metadata
 * You can provide the [title], [artist] etc. to the editor if you know them (e.g. in cases where you do not control
 * the [AudioSource] and the metadata like [title] and [artist] are contained in that [AudioSource]).
 * Thus you can avoid the costly metadata fetch operations by providing the known values of the metadata to the asset
 * constructor and having it cached within the asset.
 *
 * Please note that - for now - these values will not update in the [AudioTrackAsset] when repopulating the Editor
 * (e.g. after a configuration change) and if the underlying metadata from the [AudioSource] changes.
 * Fetching fresh metadata can be accomplished by creating a brand new [AudioTrackAsset].
 *
 * @see AudioSource
 */
@Suppress("MemberVisibilityCanBePrivate")
@Keep
class AudioTrackAsset : BaseAsset {
    /** The class of the asset */
    override val configType: Class<AudioTrackAsset> = AudioTrackAsset::class.java
    /** The audioSource represents the content of the file. See [AudioSource] for more information. */
    val audioSource: AudioSource

    /**
     * The _title_ of this audio track. Can be `null` in which case the [AudioSource] is queried for a _title_ metadata
     * when retrieving.
     * **Note:** You should make sure to provide this to avoid having to parse the [audioSource] when asked for the
     * _title_.
     */
    var title: String? = null
    /**
     * The _artist_ of this audio track. Can be `null` in which case the [AudioSource] is queried for an _artist_
     * metadata when retrieving.
     * **Note:** You should make sure to provide this to avoid having to parse the [audioSource] when asked for the
     * _artist_.
     */
    var artist: String? = null


    /**
     * The duration in seconds of this audio track. If it is not positive, the [AudioSource] is queried for the
     * metadata when retrieving.
     * **Note:** You should make sure to provide this to avoid having to parse the [audioSource] when asked for the
     * _duration_.
     */
    private var durationInSeconds: Int = -1
    /**
     * The cover image of this audio track. Can be `null` in which case the [AudioSource] is queried for a cover
     * image metadata when retrieving.
     * **Note:** You should make sure to provide this to avoid having to parse the [audioSource] when asked for the
     * image.
     */
    private var cover: ImageSource? = null

    /**
     * These flags are global and apply to every AudioTrackAsset at once.
     */
    companion object {
        /**
         * Should we take the artist, title and duration from the file metadata if they are not set?
         * If you don't like that behaviour you can set this to false
         *
         * Keep in mind that parsing the metadata is not a cheap operation and should be avoided
         * in most cases. Also when using this please take notice that [fetchArtist] needs to be called
         * on a worker thread.
         *
         * @see ly.img.android.pesdk.backend.decoder.AudioSource.fetchMetadata
         * @see AudioTrackAsset.fetchArtist
         * @see AudioTrackAsset.fetchTitle
         * @see AudioTrackAsset.fetchDuration
         */
        @JvmField
        var FETCH_ARTISTS_FROM_METADATA = true
        /**
         * Should we try to take the cover image from the file metadata if [AudioTrackAsset.cover] is null?
         * If you don't like that behaviour you can set this to false
         *
         * Keep in mind that parsing the metadata is not a cheap operation and should be avoided
         * in most cases. Also when using this please take notice that [fetchCoverImageSource] needs to be called
         * on a worker thread.
         *
         * @see ly.img.android.pesdk.backend.decoder.AudioSource.fetchMetadata
         * @see AudioTrackAsset.fetchCoverImageSource
         */
        @JvmField
        var FETCH_THUMBNAIL_FROM_METADATA = true

        /**
         * Create a temporary asset with the given [resolver].
         *
         * @see flagAsTemporary
         */
        @JvmStatic
        fun createTemporaryAsset(
                resolver: Resolver<AudioTrackAsset>?,
                id: String,
                audioSource: AudioSource,
                title: String? = null,
                artist: String? = null,
                durationInSeconds: Int = -1,
                cover: ImageSource? = null
        ): AudioTrackAsset = AudioTrackAsset(id, audioSource, title, artist, durationInSeconds, cover).also {
            // The asset counts as temporary even when the resolver is null.
            it.flagAsTemporary(resolver)
        }

        /**
         * Create a temporary asset with the given [resolver] and a random id.
         *
         * @see flagAsTemporary
         */
        @JvmStatic
        fun createTemporaryAsset(
                resolver: Resolver<AudioTrackAsset>?,
                audioSource: AudioSource,
                title: String? = null,
                artist: String? = null,
                durationInSeconds: Int = -1,
                cover: ImageSource? = null
        )= createTemporaryAsset(
                resolver,
                "imgly_audio_unknown_${UUID.randomUUID()}",
                audioSource,
                title,
                artist,
                durationInSeconds,
                cover
        )

        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackAsset> = object : Parcelable.Creator<AudioTrackAsset> {
            override fun createFromParcel(source: Parcel): AudioTrackAsset {
                return AudioTrackAsset(source)
            }

            override fun newArray(size: Int): Array<AudioTrackAsset?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     *
     * @param id An UUID as `String` that should identify the instance.
     * @param audioSource The source to restore the image.
     *          See [AudioSource] for more information.
     * @param title The title of the asset
     * @param artist The artist of the asset
     * @param durationInSeconds the duration in seconds
     * @param cover an [ImageSource] for an asset cover
     *
     * @see AudioTrackAsset.AudioTrackAsset
     */
    @JvmOverloads
    constructor(
            id: String,
            audioSource: AudioSource,
            title: String? = null,
            artist: String? = null,
            durationInSeconds: Int = -1,
            cover: ImageSource? = null
    ) : super(id) {
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        // Any value of zero or below means the duration is unknown, so fetchDuration goes to the
        // audio source instead.
        this.durationInSeconds = durationInSeconds
        this.cover = cover
    }

    /**
     *
     * @param audioSource The source to restore the image.
     *          See [AudioSource] for more information.
     * @param title The title of the asset
     * @param artist The artist of the asset
     * @param durationInSeconds the duration in seconds
     * @param cover an [ImageSource] for an asset cover
     */
    @JvmOverloads
    constructor(
            audioSource: AudioSource,
            title: String? = null,
            artist: String? = null,
            durationInSeconds: Int = -1,
            cover: ImageSource? = null
    ): this("imgly_audio_unknown_${UUID.randomUUID()}", audioSource, title, artist, durationInSeconds, cover)


    constructor(parcel: Parcel) : super(parcel) {
        // This runs after the base fields are read, in the order writeToParcel writes them. The
        // audio source must be present; title, artist and cover may be null.
        audioSource = parcel.readParcelable<AudioSource>(AudioSource::class.java.classLoader)!!
        title = parcel.readString()
        artist = parcel.readString()
        durationInSeconds = parcel.readInt()
        cover = parcel.readParcelable(ImageSource::class.java.classLoader)
    }

    /**
     * Returns the [AudioTrackAsset.artist] if [AudioTrackAsset.artist] is set, otherwise this method returns the original
     * metadata from [AudioSource.fetchMetadata] if [AudioTrackAsset.FETCH_ARTISTS_FROM_METADATA] is set to true.
     * Otherwise this method returns a empty `String`.
     */
    @WorkerThread
    fun fetchArtist(): String = artist ?: if (FETCH_ARTISTS_FROM_METADATA) {
        // The lambda given to Fallbacks.storeResult writes the fetched artist back into the field.
        // Once artist is non-null, later calls return it without parsing metadata again.
        Fallbacks.storeResult(audioSource.fetchMetadata().artist) { artist = it }
    } else {
        // With the flag off, or with no artist in the metadata, the result is an empty string,
        // never null.
        null
    } ?: ""

    /**
     * Returns the bitmap of [fetchCoverImageSource], or `null` if there is no cover.
     */
    @WorkerThread
    fun fetchCover(): Bitmap? = fetchCoverImageSource()?.bitmap

    /**
     * Returns the [AudioTrackAsset.cover] if [AudioTrackAsset.cover] is set, otherwise this method returns the original
     * metadata from [AudioSource.fetchMetadata] and create an [ImageSource] if [AudioTrackAsset.FETCH_THUMBNAIL_FROM_METADATA]
     * is set to true. Otherwise this method returns `null`.
     */
    @WorkerThread
    fun fetchCoverImageSource(): ImageSource? = cover ?: if (FETCH_THUMBNAIL_FROM_METADATA) {
        // The metadata is only checked for a cover. The returned ImageSource is built from the
        // audio source itself, not from the cover bytes. Each call with a null cover parses the
        // metadata again unless the lambda stores a result.
        Fallbacks.storeResult(
                if (audioSource.fetchMetadata().cover != null) {
                    ImageSource.create(audioSource)
                } else {
                    null
                }
        ) { cover = it }
    } else {
        // With the flag off this is null, so fetchCover returns null too.
        null
    }
    /**
     * Returns the [AudioTrackAsset.durationInSeconds] if it is positive, otherwise this method returns the original
     * metadata from [AudioSource.fetchFormatInfo] if [AudioTrackAsset.FETCH_ARTISTS_FROM_METADATA] is set to true.
     * Otherwise this method returns -1.
     */
    fun fetchDuration(): Int = durationInSeconds.takeIf { it > 0 } ?: if (FETCH_ARTISTS_FROM_METADATA) {
        // This is gated by the artist flag, since there is no separate duration flag. Missing
        // format info gives -1, which is not positive, so the next call queries the source again.
        // A stored 0 behaves the same way.
        Fallbacks.storeResult(audioSource.fetchFormatInfo()?.durationInSeconds ?: -1) { durationInSeconds = it }
    } else {
        -1
    }

    /**
     * Returns the [AudioTrackAsset.title] if [AudioTrackAsset.title] is set, otherwise this method returns the original
     * metadata from [AudioSource.fetchMetadata] if [AudioTrackAsset.FETCH_ARTISTS_FROM_METADATA] is set to true.
     * Otherwise this method returns a empty `String`.
     */
    @WorkerThread
    fun fetchTitle(): String = title ?: if (FETCH_ARTISTS_FROM_METADATA) {
        // Same fallback as fetchArtist: the lambda stores the fetched title, and a missing title
        // yields an empty string.
        Fallbacks.storeResult(audioSource.fetchMetadata().title) { title = it }
    } else {
        null
    } ?: ""


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Base fields go first because the parcel constructor reads them through super(parcel)
        // before the audio fields.
        super.writeToParcel(dest, flags)
        dest.writeParcelable(audioSource, flags)
        dest.writeString(title)
        dest.writeString(artist)
        // The -1 "unknown" marker round-trips unchanged, so a restored asset still falls back to
        // the source.
        dest.writeInt(durationInSeconds)
        dest.writeParcelable(cover, flags)
    }


}
