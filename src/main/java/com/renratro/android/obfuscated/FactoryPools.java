/*
 * Builds androidx object pools that fall back to a factory when empty and run a resetter on each
 * object before it is handed back. The static helpers choose the backing pool, factory and
 * resetter, then wrap them in FactoryPool. For Poolable objects the wrapper also sets the released
 * flag in the object's pool state: false on acquire, true on release. List pools hand out
 * ArrayLists and clear them on release.
 */
package com.renratro.android.obfuscated;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.fullstory.FS;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools {
   /**
    * Shared resetter that ignores its argument, so getNoOpResetter can cast it to any element
    * type.
    */
   public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
      @Override
      public void reset(@NonNull Object object) {
      }
   };

   @NonNull
   public static <T extends FactoryPools.Poolable> Pools.Pool<T> wrapWithFactory(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
      return wrapWithFactoryAndResetter(pool, factory, getNoOpResetter());
   }

   @NonNull
   public static <T> Pools.Pool<T> wrapWithFactoryAndResetter(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
      return new FactoryPools.FactoryPool<>(pool, factory, resetter);
   }

   @NonNull
   public static <T> Resetter<T> getNoOpResetter() {
      return (Resetter<T>) noOpResetter;
   }

   @NonNull
   public static <T extends FactoryPools.Poolable> Pools.Pool<T> createSynchronizedFactoryPool(int maxSize, @NonNull Factory<T> factory) {
      return wrapWithFactory(new Pools.SynchronizedPool<>(maxSize), factory);
   }

   @NonNull
   public static <T> Pools.Pool<List<T>> createDefaultListPool() {
      // Only the number of idle lists kept for reuse is capped at 20. Acquire still creates new
      // lists once the pool is empty.
      return createListPool(20);
   }

   @NonNull
   public static <T> Pools.Pool<List<T>> createListPool(int maxSize) {
      return wrapWithFactoryAndResetter(new Pools.SynchronizedPool<>(maxSize), new Factory<List<T>>() {
         @Override
         @NonNull
         public List<T> create() {
            return new ArrayList<>();
         }
      }, new Resetter<List<T>>() {
         @Override
         public void reset(@NonNull List<T> list) {
            // A list released holding 3 items comes back from acquire with size 0.
            list.clear();
         }
      });
   }

   public interface Factory<T> {
      T create();
   }

   public static final class FactoryPool<T> implements Pools.Pool<T> {
      public final Factory<T> factory;
      public final Pools.Pool<T> pool;
      public final Resetter<T> resetter;

      public FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
         this.pool = pool;
         this.factory = factory;
         this.resetter = resetter;
      }

      @Override
      public T acquire() {
         // A null from the backing pool means no idle object is available, so the factory builds a
         // fresh one. The backing pool does not see that object until it is released.
         Object pooled = this.pool.acquire();
         Object instance = pooled;
         if (pooled == null) {
            instance = this.factory.create();
            // Level 2 is Log.VERBOSE, so the creation message is written only when verbose logging
            // is enabled for this tag.
            if (Log.isLoggable("FactoryPools", 2)) {
               FS.log_v("FactoryPools", "Created new " + instance.getClass());
            }
         }

         if (instance instanceof FactoryPools.Poolable) {
            ((FactoryPools.Poolable)instance).getPoolState().setReleased(false);
         }

         return (T)instance;
      }

      @Override
      public boolean release(@NonNull T instance) {
         // The flag is set before resetting and handing back, so the object reads as released even
         // when a full backing pool drops it.
         if (instance instanceof FactoryPools.Poolable) {
            ((FactoryPools.Poolable)instance).getPoolState().setReleased(true);
         }

         this.resetter.reset(instance);
         return this.pool.release(instance);
      }
   }

   public interface Poolable {
      @NonNull
      ReleaseGuard getPoolState();
   }

   public interface Resetter<T> {
      void reset(@NonNull T object);
   }
}
