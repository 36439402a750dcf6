package com.renratro.android.obfuscated;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A wrapper for loading local data from uris for which the data is accessed via a
 * {@link ContentResolver} given a Uri. Can be used with any resource type that is supported by
 * a provided {@link DataFetcherFactory}
 *
 * @param <Data> The type of data that the fetcher factory coming from the content resolver will
 *               return.
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * Only file, android.resource and content schemes are accepted. Any other scheme, or a null
     * scheme, is rejected by handles.
     */
    public static final Set<String> SUPPORTED_SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(Arrays.asList(
                            ContentResolver.SCHEME_FILE,
                            ContentResolver.SCHEME_ANDROID_RESOURCE,
                            ContentResolver.SCHEME_CONTENT)));

    public final DataFetcherFactory<Data> factory;

    public UriLoader(DataFetcherFactory<Data> factory) {
        this.factory = factory;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull Uri uri, int width, int height,
                                            @NonNull EncodeOptions options) {
        // The key is the uri alone, so width, height and options do not change it; one uri maps to
        // one key at every size.
        return new LoadData<>(new ObjectKey(uri), factory.buildFetcher(uri));
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Compares the scheme exactly, so letter case must match the constants.
        return SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    /**
     * Factory for loading {@link InputStream}s from Uris.
     */
    public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>,
            DataFetcherFactory<InputStream> {
        public final ContentResolver contentResolver;

        public StreamFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        @NonNull
        public ModelLoader<Uri, InputStream> build(ModelLoaderRegistry multiFactory) {
            // Ignores the registry; the loader built here asks this factory for a fetcher on each
            // load.
            return new UriLoader<>(this);
        }

        @Override
        public DataFetcher<InputStream> buildFetcher(Uri uri) {
            // Creates a new fetcher per uri, and every fetcher shares this factory's
            // ContentResolver.
            return new InputStreamFetcher(contentResolver, uri);
        }
    }

    /**
     * Factory for loading {@link ParcelFileDescriptor}s from Uris.
     */
    public static class FileDescriptorFactory implements
            ModelLoaderFactory<Uri, ParcelFileDescriptor>, DataFetcherFactory<ParcelFileDescriptor> {
        public final ContentResolver contentResolver;

        public FileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        @NonNull
        public ModelLoader<Uri, ParcelFileDescriptor> build(ModelLoaderRegistry multiFactory) {
            return new UriLoader<>(this);
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri uri) {
            return new FileDescriptorFetcher(contentResolver, uri);
        }
    }

    /**
     * Factory for loading {@link AssetFileDescriptor}s from Uris.
     */
    public static final class AssetFileDescriptorFactory implements
            ModelLoaderFactory<Uri, AssetFileDescriptor>, DataFetcherFactory<AssetFileDescriptor> {
        public final ContentResolver contentResolver;

        public AssetFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(ModelLoaderRegistry multiFactory) {
            return new UriLoader<>(this);
        }

        @Override
        public DataFetcher<AssetFileDescriptor> buildFetcher(Uri uri) {
            return new AssetFileDescriptorFetcher(contentResolver, uri);
        }
    }

    /**
     * Builds a data fetcher for a uri.
     *
     * @param <Data> The type of data that will be fetched.
     */
    public interface DataFetcherFactory<Data> {
        /**
         * Returns a desired {@link DataFetcher} instance for the given {@link Uri}.
         *
         * @param uri from which to fetch data
         */
        DataFetcher<Data> buildFetcher(Uri uri);
    }
}
