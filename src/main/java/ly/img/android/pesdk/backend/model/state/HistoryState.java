/*
 * Keeps undo and redo histories of settings snapshots for numbered levels and carries part of them
 * through Android parcels. Each level has a SaveStateList in LevelHistories and a current position
 * in levelIndices. A list's logical index 0 is not stored; it resolves to baseState on level 0 or
 * to the current snapshot of the level below, so the levels stack on one another. saveState
 * appends a snapshot only when the captured states differ, undo and redo move the index and apply
 * the snapshot they reach, and the update methods rewrite the current snapshot in place. Parceling
 * keeps baseState, one level's list and index, and the union of registered settings classes, which
 * come back as pendingSettings for savePendingSettings to record in level 0.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.ImglyPersistableState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class HistoryState extends ImglyPersistableState {
  public static final Parcelable.Creator<HistoryState> CREATOR = new Parcelable.Creator<HistoryState>() {
    public HistoryState createFromParcel(Parcel in) {
      return new HistoryState(in);
    }

    public HistoryState[] newArray(int size) {
      return new HistoryState[size];
    }
  };
  /**
   * LevelHistories.get creates a level's list on first read, so a level that was never saved still
   * gives an empty list instead of null.
   */
  public final LevelHistories histories;
  /**
   * Logical index 0 of level 0 resolves to this snapshot; a fresh instance fills it through
   * addSaveState, a restored one reads it from the parcel.
   */
  public final StateSnapshot baseState;
  /**
   * True only for instances built from a Parcel; it stops addSaveState from overwriting the
   * restored baseState.
   */
  public final boolean restored;

  /**
   * Current logical index per level; a missing key reads as 0, and getCurrentIndex clamps the
   * value before it is used.
   */
  @NonNull
  public final SparseIntArray levelIndices = new SparseIntArray();

  /**
   * Settings classes registered per level; only their union is written to the parcel, where it is
   * read back as pendingSettings.
   */
  public final SparseArray<Class<? extends Settings>[]> settingsByLevel;
  /**
   * Set by the Parcel constructor and cleared to null by savePendingSettings once it holds any
   * classes.
   */
  @Nullable
  public Class<? extends Settings>[] pendingSettings = null;

  public HistoryState() {
    this.histories = new LevelHistories();
    this.baseState = new StateSnapshot();
    settingsByLevel = new SparseArray<>();
    restored = false;

    // Registers an empty class list for level 0, so settingsByLevel holds that key until
    // removeLevelSettings(0).
    setSettingsForLevel(0);
  }

  /**
   * Reads in the exact order writeToParcel writes: superclass data, baseState, a presence byte
   * with one index and list, then the class count and the classes.
   */
  public HistoryState(Parcel in) {
    super(in);
    histories = new LevelHistories();
    baseState = new StateSnapshot(in);
    settingsByLevel = new SparseArray<>();
    restored = true;

    setSettingsForLevel(0);

    // The writer stores only the entries at position 0 without their key, and they are read back
    // under key 0.
    if (in.readByte() == 1) {
      int i = 0;
      levelIndices.append(i, in.readInt());
      histories.append(i, new SaveStateList(in));
    }
    pendingSettings = new Class[in.readInt()];

    for (int i = 0; i < pendingSettings.length; i++) {
      pendingSettings[i] = (Class<? extends Settings>) in.readSerializable();
    }
  }

  /**
   * SparseArray.append replaces an existing entry for the same level, so a second call overwrites
   * the class list instead of merging it.
   */
  @SafeVarargs
  public final void setSettingsForLevel(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>... settings) {
    settingsByLevel.append(level, settings);
  }

  public void removeLevelSettings(@IntRange(from = 0) int level) {
    settingsByLevel.remove(level);
  }

  /**
   * offset counts from the clamped current index; a result past the stored end is null, and index
   * 0 or below resolves to baseState or the lower level's current snapshot.
   */
  @Nullable
  public StateSnapshot getStateAt(@IntRange(from = 0) int level, int offset) {
    int currentIndex = getCurrentIndex(level);
    return histories.get(level).get(currentIndex + offset);
  }

  /**
   * Clamps into 0..size()-1, and because size() counts the virtual index 0 the upper bound is the
   * number of stored snapshots. Example: a stored 5 with two snapshots gives min(5, 2) = 2; any
   * stored value on an empty list gives 0.
   */
  @IntRange(from = 0)
  public int getCurrentIndex(@IntRange(from = 0) int level) {
    int index = levelIndices.get(level, 0);
    index = Math.min(Math.max(index, 0), histories.get(level).size() - 1);
    return index;
  }

  public boolean isRestored() {
    return restored;
  }

  public void addSaveState(@NonNull Class<? extends Settings> settingsClass, Settings.SaveState state) {
    if (!restored) {
      baseState.putState(settingsClass, state);
    }
  }

  public boolean p0(int level) {
    return canRedo(level);
  }

  public boolean q0(int level) {
    return canUndo(level);
  }

  /**
   * Index 0 is the base entry, so undo is possible only once the level has moved past it; canRedo
   * holds while stored snapshots lie beyond the current index.
   */
  public boolean canUndo(@IntRange(from = 0) int level) {
    return getCurrentIndex(level) > 0;
  }

  public boolean canRedo(@IntRange(from = 0) int level) {
    return histories.get(level).size() - 1 > getCurrentIndex(level);
  }

  /**
   * Only level 0 is emptied and reset; higher levels keep their lists, and their index 0 now
   * resolves through level 0 to the emptied baseState.
   */
  @MainThread
  public void clearHistory() {
    histories.get(0).clear();
    levelIndices.put(0, 0);
    baseState.states.clear();
    k("HistoryState.HISTORY_CREATED");
  }

  /**
   * The stored index is left as it was; getCurrentIndex clamps it to 0 because the emptied list
   * has size() 1.
   */
  public void clearLevel(@IntRange(from = 0) int level) {
    histories.get(level).clear();
    k("HistoryState.HISTORY_LEVEL_LIST_CREATED");
  }

  /**
   * get(0) reads no stored snapshot, so what is applied is baseState on level 0 or the lower
   * level's current snapshot elsewhere.
   */
  public void revertToFirstState(@IntRange(from = 0) int level) {
    StateSnapshot firstState = histories.get(level).get(0);

    levelIndices.append(level, 0);

    if (firstState != null) {
      firstState.applyStates();
      k("HistoryState.REDO");
    }
  }

  /**
   * save returns -1 when nothing differs from the current snapshot; the index then stays and k is
   * not called.
   */
  @SafeVarargs
  public final void saveState(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>... states) {
    int index = histories.get(level).save(states);
    if (index >= 0) {
      levelIndices.append(level, index);
      k("HistoryState.HISTORY_CREATED");
    }
  }

  /**
   * The previous snapshot is fetched before the index moves; from index 0 the stored value becomes
   * -1, which later reads clamp back to 0.
   */
  public void undo(@IntRange(from = 0) int level) {
    StateSnapshot previousState = getPreviousState(level);

    int index = getCurrentIndex(level) - 1;
    levelIndices.append(level, index);

    if (previousState != null) {
      previousState.applyStates();
      k("HistoryState.UNDO");
    }
  }

  @Nullable
  public StateSnapshot getPreviousState(int level) {
    return getStateAt(level, -1);
  }

  /**
   * Like undo, the index is stored as current + 1 even with no snapshot beyond, and reads clamp it
   * back to the last stored entry.
   */
  public void redo(@IntRange(from = 0) int level) {
    StateSnapshot nextState = getNextState(level);

    int index = getCurrentIndex(level) + 1;
    levelIndices.append(level, index);

    if (nextState != null) {
      nextState.applyStates();
      k("HistoryState.REDO");
    }
  }

  @Nullable
  public StateSnapshot getNextState(int level) {
    return getStateAt(level, 1);
  }

  /**
   * Adds no history entry; at index 0 the current snapshot is baseState on level 0 or the lower
   * level's current snapshot, so that one is rewritten.
   */
  @SafeVarargs
  public final void updateStates(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>... states) {
    histories.get(level).update(states);
    k("HistoryState.HISTORY_CREATED");
  }

  /**
   * DO NOT USE THIS IF YOU WANT TO UPDATE ALL STATES
   *
   * Only adds states for settings that are not yet part of the current snapshot.
   */
  @SafeVarargs
  public final void updateMissingStatesAt(@IntRange(from = 0) int level, @NonNull Class<? extends Settings>... states) {
    histories.get(level).updateMissingStates(states);
    k("HistoryState.HISTORY_CREATED");
  }

  /**
   * After super.L(), and only when m() returns a handler, initLayerSettings runs on the save
   * states of levels 0 to histories.size()-1 and of baseState.
   */
  @Override
  public void L() {
    super.L();
    StateHandler stateHandler = m();
    if (stateHandler != null) {
      for (int l = 0; l < histories.size(); l++) {
        for (StateSnapshot c : histories.get(l)) {
          c.initLayerSettings(stateHandler);
        }
      }
      baseState.initLayerSettings(stateHandler);
    }
  }

  public void r0() {
    savePendingSettings();
  }

  /**
   * The restored classes are saved into level 0; a -1 result means the capture matched the current
   * snapshot, and pendingSettings is cleared in both cases.
   */
  public void savePendingSettings() {
    if (pendingSettings != null && pendingSettings.length > 0) {

      int index = histories.get(0).save(pendingSettings);
      if (index >= 0) {
        levelIndices.append(0, index);
      }
      pendingSettings = null;
    }
  }

  /**
   * Writes in the order the Parcel constructor reads; only the entries at position 0 of
   * levelIndices and histories are written, with no level key.
   */
  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    baseState.writeStatesToParcel(dest, flags);

    if (levelIndices.size() != 0) {
      int i = 0;

      dest.writeByte((byte) 1);
      dest.writeInt(levelIndices.valueAt(i));
      histories.valueAt(i).writeToParcel(dest, flags);
    } else {
      dest.writeByte((byte) 0);
    }

    // Collecting into a set writes a class registered on several levels only once.
    HashSet<Class<? extends Settings>> hashSet = new HashSet<>();

    for (int i = 0; i < settingsByLevel.size(); i++) {
      hashSet.addAll(Arrays.asList(settingsByLevel.valueAt(i)));
    }

    dest.writeInt(hashSet.size());
    for (Class<? extends Settings> aClass : hashSet) {
      dest.writeSerializable(aClass);
    }
  }

  /**
   * Maps each settings class to its saved state; values may be null, and the parcel marks each one
   * with a 1 or 0 byte.
   */
  public class StateSnapshot {
    public final HashMap<Class<? extends Settings>, Settings.SaveState> states;

    public boolean hasState(Class<? extends Settings> aClass) {
      return states.containsKey(aClass);
    }

    /**
     * Checks only the argument's keys: a key missing here, mapped to null here, or whose state
     * nonEquals the argument's counts as a difference. Example: this {A, B} against an argument
     * {A} with an equal A gives false, since extra keys here are ignored.
     */
    public boolean differsFrom(StateSnapshot stateSnapshot) {
      for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry : stateSnapshot.states.entrySet()) {
        Settings.SaveState state = states.get(entry.getKey());
        if (state == null || state.nonEquals(entry.getValue())) {
          return true;
        }
      }
      return false;
    }

    public StateSnapshot() {
      states = new HashMap<>();
    }

    public StateSnapshot(Parcel parcel) {
      states = new HashMap<>();
      int length = parcel.readInt();
      for (int i = 0; i < length; i++) {
        Class<? extends Settings> aClass = (Class<? extends Settings>) parcel.readSerializable();
        byte b = parcel.readByte();
        if (b == 1) {
          states.put(aClass, new Settings.SaveState(parcel));
        } else {
          states.put(aClass, null);
        }

      }
    }

    public final void writeStatesToParcel(Parcel parcel, int flags) {
      parcel.writeInt(states.size());
      for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry : states.entrySet()) {
        parcel.writeSerializable(entry.getKey());

        if (entry.getValue() != null) {
          parcel.writeByte((byte) 1);
          entry.getValue().writeToParcel(parcel, flags);
        } else {
          parcel.writeByte((byte) 0);
        }
      }
    }

    public void putState(Class<? extends Settings> settingsClass, Settings.SaveState state) {
      states.put(settingsClass, state);
    }

    public void applyStates() {
      for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry : states.entrySet()) {
        Settings settings = s(entry.getKey());
        if (settings.T()) {
          settings.V(entry.getValue());
        }
      }
    }

    public final void initLayerSettings(@NonNull StateHandler stateHandler) {
      for (Settings.SaveState state : states.values()) {
        if (state != null) {
          state.initLayerSettings(stateHandler);
        }
      }
    }
  }

  /**
   * A missing level gets a new SaveStateList stored under that key, so even a read creates the
   * level.
   */
  public class LevelHistories extends SparseArray<SaveStateList> {
    @NonNull
    @Override
    public SaveStateList get(@IntRange(from = 0) int level) {
      SaveStateList stateList = super.get(level);
      if (stateList == null) {
        stateList = new SaveStateList(level);
        put(level, stateList);
      }
      return stateList;
    }
  }

  /**
   * Public indices are shifted by one from ArrayList positions: size() and get add the virtual
   * index 0, and removeRange subtracts one again.
   */
  public class SaveStateList extends ArrayList<StateSnapshot> {
    @IntRange(from = 0)
    private final int level;

    private SaveStateList(@IntRange(from = 0) int level) {
      this.level = level;
    }

    /**
     * level is assigned last because the parcel holds it after the snapshots, as writeToParcel
     * writes it.
     */
    private SaveStateList(Parcel in) {
      int historySize = in.readInt();
      for (int i = 0; i < historySize; i++) {
        add(new StateSnapshot(in));
      }
      level = in.readInt();
    }

    @Override
    public int size() {
      return super.size() + 1;
    }

    // Index 0 is the base state (or the parent level's current state); stored snapshots start at index 1.
    @Nullable
    @Override
    public StateSnapshot get(@IntRange(from = 0) int index) {
      index--;
      if (index >= 0) {
        if (index < super.size()) {
          return super.get(index);
        } else {
          return null;
        }
      } else if (level <= 0) {
        return baseState;
      } else {
        return histories.get(level - 1).getCurrentState();
      }
    }

    @NonNull
    public StateSnapshot getCurrentState() {
      return get(getCurrentIndex(level));
    }

    /**
     * Keeps logical indices 0..index. Example: three stored snapshots give size() 4;
     * deleteAfter(1) calls removeRange(2, 4), which removes stored positions 1 and 2 and keeps the
     * snapshot at logical index 1.
     */
    public void deleteAfter(@IntRange(from = 0) int index) {
      int size = size();
      int newSize = index + 1;
      if (size > 0 && size >= newSize) {
        removeRange(newSize, size);
      }
    }

    /**
     * A captured snapshot that differs from the current one drops every entry past the current
     * index before it is appended.
     */
    @IntRange(from = -1)
    @SafeVarargs
    public final int save(@NonNull Class<? extends Settings>... states) {
      StateSnapshot stateSnapshot = new StateSnapshot();
      for (Class<? extends Settings> state : states) {
        stateSnapshot.putState(state, s(state).P());
      }
      StateSnapshot currentState = getCurrentState();

      if (currentState.differsFrom(stateSnapshot)) {
        deleteAfter(getCurrentIndex(level));
        add(stateSnapshot);
        // Returns size() after the append, one more than the new snapshot's logical index, and
        // getCurrentIndex clamps it. Example: an empty list has size() 1; after the append size()
        // is 2, so 2 is stored and read back as 1.
        return size();
      }
      return -1;
    }

    @SafeVarargs
    public final void update(@NonNull Class<? extends Settings>... states) {
      StateSnapshot currentState = getCurrentState();
      for (Class<? extends Settings> state : states) {
        currentState.putState(state, s(state).P());
      }
    }

    /**
     * Unlike update, existing entries stay untouched, and classes whose P() result is null are not
     * added.
     */
    @SafeVarargs
    public final void updateMissingStates(@NonNull Class<? extends Settings>... states) {
      StateSnapshot currentState = getCurrentState();
      for (Class<? extends Settings> state : states) {
        if (!currentState.hasState(state)) {
          Settings.SaveState saveState = s(state).P();
          if (saveState != null) {
            currentState.putState(state, saveState);
          }
        }
      }
    }

    /**
     * With no stored snapshots this resolves like index 0, to baseState or the lower level's
     * current snapshot.
     */
    @NonNull
    public StateSnapshot getLatestState() {
      return get(size() - 1);
    }

    /**
     * Writes the count of stored snapshots only, not the virtual index 0, then the level.
     */
    private void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(super.size());

      for (int i = 0; i < super.size(); i++) {
        super.get(i).writeStatesToParcel(dest, flags);
      }
      dest.writeInt(level);
    }

    /**
     * Bounds are logical indices shifted down by one to ArrayList positions; fromIndex must be at
     * least 1 because logical 0 is not stored.
     */
    @Override
    public void removeRange(@IntRange(from = 1) int fromIndex, int toIndex) {
      super.removeRange(fromIndex - 1, toIndex - 1);
    }
  }
}
