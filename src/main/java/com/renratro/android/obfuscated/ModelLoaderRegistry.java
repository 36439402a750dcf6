/*
 * Keeps an ordered list of entries, each pairing a model class and a data class with a loader
 * factory, and builds loaders from the entries whose classes fit a request. Lookups walk the list
 * in order, test each entry by class assignability and build it by passing this registry to its
 * factory. entriesInUse marks entries whose build is under way, so a lookup reached from inside
 * that build skips them. append and the three lookups are synchronized on the registry.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pools;

import com.bumptech.glide.Registry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelLoaderRegistry {
  public static final MultiModelLoaderFactory DEFAULT_FACTORY = new MultiModelLoaderFactory();

  /**
   * One shared instance whose handles is always false and whose buildLoadData returns null.
   * emptyModelLoader casts it to any type pair, which works because it never yields data.
   */
  public static final ModelLoader<Object, Object> EMPTY_LOADER = new EmptyModelLoader();

  /**
   * List order is lookup order: earlier entries are built first and come first in results.
   */
  public final List<ModelLoaderEntry<?, ?>> entries = new ArrayList<>();
  /**
   * Holds entries only while their factory is being called; a failure clears it so no entry stays
   * skipped afterwards.
   */
  public final Set<ModelLoaderEntry<?, ?>> entriesInUse = new HashSet<>();
  public final Pools.Pool<List<Throwable>> pool;
  public final MultiModelLoaderFactory multiFactory;

  
  public ModelLoaderRegistry(@NonNull Pools.Pool<List<Throwable>> pool) {
    this(pool, DEFAULT_FACTORY);
  }

  @VisibleForTesting
  public ModelLoaderRegistry(
      @NonNull Pools.Pool<List<Throwable>> pool, @NonNull MultiModelLoaderFactory factory) {
    this.pool = pool;
    multiFactory = factory;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static <Model, Data> ModelLoader<Model, Data> emptyModelLoader() {
    return (ModelLoader<Model, Data>) EMPTY_LOADER;
  }

  
  public synchronized <Model, Data> void append(
      @NonNull Class<Model> modelClass,
      @NonNull Class<Data> dataClass,
      @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory) {
    add(modelClass, dataClass, factory, true /*append*/);
  }

  public final <Model, Data> void add(
      @NonNull Class<Model> modelClass,
      @NonNull Class<Data> dataClass,
      @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory,
      boolean append) {
    ModelLoaderEntry<Model, Data> entry =
        new ModelLoaderEntry<>(modelClass, dataClass, factory);
    // Index size() appends and 0 prepends; with entries [A, B], adding C with append false gives
    // [C, A, B].
    entries.add(append ? entries.size() : 0, entry);
  }

  @NonNull
  public synchronized List<Class<?>> getDataClasses(@NonNull Class<?> modelClass) {
    List<Class<?>> result = new ArrayList<>();
    for (ModelLoaderEntry<?, ?> entry : entries) {
      // Keeps first-seen order without duplicates. For a String model, entries (String,
      // InputStream), (Object, InputStream) and (String, File) yield [InputStream, File].
      if (!result.contains(entry.dataClass) && entry.handles(modelClass)) {
        result.add(entry.dataClass);
      }
    }
    return result;
  }

  @NonNull
  public synchronized <A> List<ModelLoader<A, ?>> getModelLoaders(@NonNull Class<A> modelClass) {
    try {
      List<ModelLoader<A, ?>> loaders = new ArrayList<>();
      for (ModelLoaderEntry<?, ?> entry : entries) {
        // Skip entries that are already being built to avoid endless recursion.
        if (entriesInUse.contains(entry)) {
          continue;
        }
        if (entry.handles(modelClass)) {
          // The mark covers only this entry's own factory call, so a nested lookup skips it while
          // the other entries stay usable.
          entriesInUse.add(entry);
          loaders.add(this.<A, Object>build(entry));
          entriesInUse.remove(entry);
        }
      }
      return loaders;
    } catch (Throwable t) {
      // Each lookup unwound by the error clears the set, so no entry stays marked after a failure;
      // the error is then rethrown unchanged.
      entriesInUse.clear();
      throw t;
    }
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public final <Model, Data> ModelLoader<Model, Data> build(@NonNull ModelLoaderEntry<?, ?> entry) {
    return Preconditions.d(
        (ModelLoader<Model, Data>) entry.factory.a(this));
  }

  @NonNull
  public synchronized <Model, Data> ModelLoader<Model, Data> buildModelLoader(
      @NonNull Class<Model> modelClass, @NonNull Class<Data> dataClass) {
    try {

      List<ModelLoader<Model, Data>> loaders = new ArrayList<>();
      // Records whether an in-use entry was passed over, which decides below between an empty
      // loader and an exception.
      boolean ignoredAnyEntries = false;
      for (ModelLoaderEntry<?, ?> entry : entries) {
        // Skip entries that are already being built to avoid endless recursion.
        if (entriesInUse.contains(entry)) {
          ignoredAnyEntries = true;
          continue;
        }

        // Both classes must fit. An entry (Object, InputStream) matches a request (String,
        // InputStream), since Object accepts String.
        if (entry.handles(modelClass, dataClass)) {
          entriesInUse.add(entry);
          loaders.add(this.<Model, Data>build(entry));
          entriesInUse.remove(entry);
        }
      }

      // Two or more matches are combined by multiFactory, sharing the Throwable-list pool; a
      // single match is returned as is.
      if (loaders.size() > 1) {
        return multiFactory.build(loaders, pool);
      } else if (loaders.size() == 1) {
        return loaders.get(0);
      } else {
        // Entries skipped during recursion may leave no loaders for now.
        if (ignoredAnyEntries) {
          return emptyModelLoader();
        } else {
          throw new Registry.NoModelLoaderAvailableException(modelClass, dataClass);
        }
      }
    } catch (Throwable t) {
      entriesInUse.clear();
      throw t;
    }
  }

  public static class MultiModelLoaderFactory {

    @NonNull
    public <Model, Data> MultiModelLoader<Model, Data> build(
        @NonNull List<ModelLoader<Model, Data>> modelLoaders,
        @NonNull Pools.Pool<List<Throwable>> throwableListPool) {
      return new MultiModelLoader<>(modelLoaders, throwableListPool);
    }
  }

  public static class ModelLoaderEntry<Model, Data> {
    public final Class<Model> modelClass;
    public final Class<Data> dataClass;
    public final ModelLoaderFactory<? extends Model, ? extends Data> factory;

    public ModelLoaderEntry(@NonNull Class<Model> modelClass, @NonNull Class<Data> dataClass,
        @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory) {
      this.modelClass = modelClass;
      this.dataClass = dataClass;
      this.factory = factory;
    }

    public boolean handles(@NonNull Class<?> modelClass) {
      return this.modelClass.isAssignableFrom(modelClass);
    }

    @SuppressWarnings("PMD.SimplifyBooleanReturns")
    public boolean handles(@NonNull Class<?> modelClass, @NonNull Class<?> deviceClass) {
      return handles(modelClass) && dataClass.isAssignableFrom(deviceClass);
    }
  }

  public static class EmptyModelLoader implements ModelLoader<Object, Object> {

    
    @Override
    public boolean handles(@NonNull Object model) {
      return false;
    }

    
    @Override
    @Nullable
    public ModelLoader.LoadData<Object> buildLoadData(@NonNull Object model, int width, int height,
        @NonNull EncodeOptions options) {
      return null;
    }
  }
}
