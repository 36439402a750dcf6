/*
 * A base worker plus static helpers that build WorkManager requests and enqueue or cancel them
 * through the application context taken from ServiceLocator. Every builder passes through
 * applyOptions for optional input data, constraints and tag. Unique work is always named after the
 * worker class, so enqueueUnique, enqueueExpeditedUnique and cancelUnique address the same chain
 * for a given class, while tags group work for cancelByTag. fitsSizeLimit measures a map's
 * serialized size against a fixed byte cap.
 */
package com.renratro.android.lib.common.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.IoUtils;
import com.renratro.android.obfuscated.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class AbstractWorker extends Worker {
  /**
   * Inclusive cap of 10240 bytes (10 KiB) used by fitsSizeLimit.
   */
  private static final int SIZE_LIMIT_BYTES = 10240;

  public final Logger mLogger = LoggerFactory.getLogger(getClass());

  /**
   * Tag names are attached with addTag and matched by cancelByTag, so changing a string leaves
   * work already queued under the old name out of reach of cancelByTag.
   */
  public enum Tag {
    Backup("com.renratro.android.work.tag.backup"),
    Misc("com.renratro.android.work.tag.misc"),
    Logs("com.renratro.android.work.tag.logs"),
    Ui("com.renratro.android.work.tag.ui"),
    UserInitiated("com.renratro.android.work.tag.user_initiated"),
    PreFetch("com.renratro.android.work.tag.pre_fetch");

    private final String mTag;

    Tag(String tag) {
      mTag = tag;
    }

    public String getTagName() {
      return mTag;
    }
  }

  public AbstractWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  /**
   * Null arguments are skipped, which leaves the builder's defaults in place.
   */
  public static void applyOptions(WorkRequest.Builder builder, Constraints constraints, Data data, Tag tag) {
    if (null != data) {
      builder.setInputData(data);
    }

    if (null != constraints) {
      builder.setConstraints(constraints);
    }

    if (null != tag) {
      builder.addTag(tag.getTagName());
    }
  }

  /**
   * Requires any connected network before the worker runs; the policy decides what happens when
   * work with the same class name already exists.
   */
  public static void enqueueConnectedUnique(@NonNull Class<? extends Worker> workerClass, @Nullable Data data, @NonNull Tag tag, ExistingWorkPolicy policy) {
    Constraints constraints = new Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build();

    enqueueUnique(workerClass, constraints, data, tag, policy);
  }

  public static void enqueueUnique(@NonNull Class<? extends Worker> workerClass, @Nullable Constraints constraints, @Nullable Data data, @Nullable Tag tag, ExistingWorkPolicy policy) {
    Context context = (Context) ServiceLocator.getInstance().get("AppContext");

    WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass);
    applyOptions(builder, constraints, data, tag);

    // The unique name is the worker's class name, shared with enqueueExpeditedUnique and
    // cancelUnique.
    WorkManager.getInstance(context)
        .enqueueUniqueWork(workerClass.getName(), policy, (OneTimeWorkRequest) builder.build());
  }

  public static void enqueueOneTime(@NonNull Class<? extends Worker> workerClass, @Nullable Constraints constraints, @Nullable Data data, @Nullable Tag tag) {
    Context context = (Context) ServiceLocator.getInstance().get("AppContext");

    WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass);
    applyOptions(builder, constraints, data, tag);
    // Not unique: each call adds another independent request.
    WorkManager.getInstance(context)
        .beginWith((OneTimeWorkRequest) builder.build())
        .enqueue();
  }

  public static void enqueuePeriodic(@NonNull Class<? extends Worker> workerClass, long interval, @NonNull TimeUnit unit, @Nullable Constraints constraints, @Nullable Data data, @Nullable Tag tag) {
    Context context = (Context) ServiceLocator.getInstance().get("AppContext");

    // The first run waits two hours whatever the interval is; later runs follow the interval and
    // unit.
    WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(workerClass, interval, unit)
        .setInitialDelay(2, TimeUnit.HOURS);
    applyOptions(builder, constraints, data, tag);
    WorkManager.getInstance(context)
        .enqueue((PeriodicWorkRequest) builder.build());
  }

  public static void enqueueExpeditedUnique(@NonNull Class<? extends Worker> workerClass, @Nullable Constraints constraints, @Nullable Data data, @Nullable Tag tag, ExistingWorkPolicy policy, OutOfQuotaPolicy onQuotaExceededPolicy) {
    Context context = (Context) ServiceLocator.getInstance().get("AppContext");

    // Expedited request; the quota policy chooses what happens when no expedited quota is left.
    WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass)
        .setExpedited(onQuotaExceededPolicy);
    applyOptions(builder, constraints, data, tag);

    WorkManager.getInstance(context)
        .beginUniqueWork(workerClass.getName(), policy, (OneTimeWorkRequest) builder.build()).enqueue();
  }

  /**
   * REPLACE cancels any pending or running work under this class name and starts the new request.
   */
  public static void enqueueConnectedReplacing(@NonNull Class<? extends Worker> workerClass, @Nullable Data data, @NonNull Tag tag) {
    AbstractWorker.enqueueConnectedUnique(workerClass, data, tag, ExistingWorkPolicy.REPLACE);
  }

  /**
   * Writes the entry count, then each key as UTF and each value as a serialized object, into
   * memory. Any IOException, such as NotSerializableException from a value that is not
   * Serializable, returns false. Example: a serialized form of exactly 10240 bytes returns true;
   * 10241 bytes returns false.
   */
  public static boolean fitsSizeLimit(@NonNull Map<String, Object> data) {
    boolean lessThanLimit = false;
    ObjectOutputStream oos = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      oos = new ObjectOutputStream(bos);
      oos.writeInt(data.size());

      for (Map.Entry<String, Object> entry : data.entrySet()) {
        oos.writeUTF(entry.getKey());
        oos.writeObject(entry.getValue());
      }
    } catch (IOException ignore) {
      return lessThanLimit;
    } finally {
      IoUtils.closeQuietly(oos);
      IoUtils.closeQuietly(bos);
    }

    // Measured after closing, so buffered object stream data is included.
    lessThanLimit = SIZE_LIMIT_BYTES >= bos.size();
    return lessThanLimit;
  }

  /**
   * Cancels only the unique chain named after this class; one-time or periodic requests for the
   * same class that were enqueued without a name are untouched.
   */
  public static void cancelUnique(@NonNull Class<? extends Worker> workerClass) {
    Context context = (Context) ServiceLocator.getInstance().get("AppContext");

    WorkManager.getInstance(context).cancelUniqueWork(workerClass.getName());
  }

  public static void cancelByTag(@NonNull Tag tag) {
    Context context = (Context) ServiceLocator.getInstance().get("AppContext");

    // Cancels all work that carries the tag, whichever enqueue helper added it.
    WorkManager.getInstance(context).cancelAllWorkByTag(tag.getTagName());
  }
}
