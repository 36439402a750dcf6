package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.ParcelValues;
import com.renratro.android.obfuscated.Revertible;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AbsStaticLayerReferance;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * A state model that is part of the edit and travels with it: it is Parcelable (saved with the
 * settings list and the activity state) and its values can be saved into history snapshots
 * ({@link SaveState}) and put back on undo/redo. The values are the delegated settings of
 * {@link ImglySettings} and the fields marked {@link RevertibleField}.
 *
 * @param <E> the event enum of older subclasses; unused
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class Settings<E extends Enum> extends ImglyState implements Parcelable, Cloneable {

    private static final Map<Class<?>, List<Field>> revertibleFieldCache = new ConcurrentHashMap<>();

    public Settings() {
    }

    public Settings(Class<E> eventClass) {
    }

    /**
     * Restores what {@link #writeToParcel} wrote; this base writes nothing, so a null parcel is
     * fine too.
     */
    public Settings(@Nullable Parcel parcel) {
    }

    // ---- lifecycle hooks -------------------------------------------------------------------

    /**
     * Whether the values of this model count as edits: configs of the editor's UI say false, so
     * they are left out of the start state and of {@link StateHandler#hasChanges(int)}.
     */
    public boolean S() {
        return true;
    }

    /**
     * Called once after the editor has bound this model (after {@link #J(StateHandler)}).
     */
    @CallSuper
    public void L() {
        onCreate();
    }

    /**
     * The same hook under its long name; runs from {@link #L()}.
     */
    public void onCreate() {
    }

    /**
     * Resets the values to their defaults; subclasses reset their own values.
     */
    public void U() {
        resetSettings();
    }

    public void resetSettings() {
    }

    public void reset() {
        U();
    }

    /**
     * Whether the feature this model belongs to is usable; a reset only touches enabled settings.
     */
    public boolean e0() {
        return isEnabled();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * The editor calls this once bound, so licence locks of the settings take effect.
     */
    public void updateLockStates() {
    }

    public boolean hasChanges() {
        return false;
    }

    public boolean hasNonDefaults() {
        return hasChanges();
    }

    /**
     * Called when this model, as a layer, was removed from the layer list.
     */
    public void onRemoved() {
    }

    /**
     * Records the current values as the start state of the edit in the editor's history (the
     * state undo returns to first). Does nothing without an editor.
     */
    public void saveInitState() {
        StateHandler stateHandler = getStateHandler();
        if (stateHandler != null) {
            stateHandler.getStateModel(HistoryState.class).addSaveState(getClass(), P());
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // ---- history ---------------------------------------------------------------------------

    /**
     * Whether this model has values that a history snapshot saves.
     */
    public boolean T() {
        return (this instanceof ImglySettings && ((ImglySettings) this).getModified())
                || !revertibleFields(getClass()).isEmpty();
    }

    /**
     * A snapshot of the values, for the history.
     */
    @NonNull
    public SaveState P() {
        Object[] settingsDump = this instanceof ImglySettings ? ((ImglySettings) this).createDump() : null;
        List<Field> fields = revertibleFields(getClass());
        Object[] fieldDump = new Object[fields.size()];
        for (int i = 0; i < fieldDump.length; i++) {
            Field field = fields.get(i);
            fieldDump[i] = SaveState.createDumpByStrategy(readField(field), strategyOf(field));
        }
        return new SaveState(settingsDump, fieldDump);
    }

    /**
     * Puts the values of the snapshot back and fires "SimpleClassName.STATE_REVERTED". A snapshot
     * taken of a different set of values (another build) is ignored.
     */
    public void V(@Nullable SaveState state) {
        if (state == null) {
            return;
        }
        if (this instanceof ImglySettings && state.settingsDump != null) {
            ImglySettings settings = (ImglySettings) this;
            if (settings.getChangeMarkers().length == state.settingsDump.length) {
                settings.isDumpChanged(state.settingsDump);
            }
        }
        List<Field> fields = revertibleFields(getClass());
        if (fields.size() == state.fieldDump.length) {
            for (int i = 0; i < fields.size(); i++) {
                revertField(fields.get(i), state.fieldDump[i]);
            }
        }
        k(getClass().getSimpleName() + ".STATE_REVERTED");
    }

    private void revertField(Field field, @Nullable Object dump) {
        RevertStrategy strategy = strategyOf(field);
        Object value = SaveState.unwrapDumpByStrategy(dump, strategy);
        switch (strategy) {
            case NONE:
                break;
            case REVERTIBLE_INTERFACE: {
                Object current = readField(field);
                if (current instanceof Revertible) {
                    ((Revertible) current).revertState(value);
                }
                break;
            }
            case SETTINGS_LIST_REVERT: {
                Object current = readField(field);
                if (current instanceof List && dump instanceof List) {
                    List<Object> list = (List<Object>) current;
                    list.clear();
                    for (Object item : (List<?>) dump) {
                        if (item instanceof SaveState.ListItem) {
                            SaveState.ListItem listItem = (SaveState.ListItem) item;
                            listItem.restoreState();
                            list.add(listItem.getLayerSettings());
                        }
                    }
                }
                break;
            }
            default:
                try {
                    field.set(this, value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
        }
    }

    private Object readField(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static RevertStrategy strategyOf(Field field) {
        return field.getAnnotation(RevertibleField.class).strategy();
    }

    /**
     * The {@link RevertibleField}s of the class and its superclasses, superclass fields first.
     */
    private static List<Field> revertibleFields(Class<?> settingsClass) {
        List<Field> fields = revertibleFieldCache.get(settingsClass);
        if (fields == null) {
            ArrayList<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = settingsClass; c != null && c != Settings.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            ArrayList<Field> found = new ArrayList<>();
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(RevertibleField.class)) {
                        field.setAccessible(true);
                        found.add(field);
                    }
                }
            }
            fields = Collections.unmodifiableList(found);
            revertibleFieldCache.put(settingsClass, fields);
        }
        return fields;
    }

    /**
     * The saved values of one settings model: the dump of its delegated settings (one entry per
     * setting, see {@link ImglySettings#createDump()}) and one entry per {@link RevertibleField}.
     */
    public static class SaveState {
        @Nullable
        final Object[] settingsDump;
        @NonNull
        final Object[] fieldDump;

        private static final int ENTRY_NULL = 0;
        private static final int ENTRY_SKIPPED = 1;
        private static final int ENTRY_WRAPPED = 2;
        private static final int ENTRY_VALUE = 3;

        public SaveState(@Nullable Object[] settingsDump, @NonNull Object[] fieldDump) {
            this.settingsDump = settingsDump;
            this.fieldDump = fieldDump;
        }

        /**
         * Reads what {@link #writeToParcel} wrote.
         */
        public SaveState(@NonNull Parcel in) {
            this.settingsDump = readDump(in);
            Object[] fields = readDump(in);
            this.fieldDump = fields != null ? fields : new Object[0];
        }

        public void writeToParcel(@NonNull Parcel dest, int flags) {
            writeDump(dest, settingsDump, flags);
            writeDump(dest, fieldDump, flags);
        }

        /**
         * True when any saved value differs from the other snapshot's (or there is none).
         */
        public boolean nonEquals(@Nullable SaveState other) {
            return other == null
                    || !Arrays.deepEquals(settingsDump, other.settingsDump)
                    || !Arrays.deepEquals(fieldDump, other.fieldDump);
        }

        /**
         * Connects the layers of a snapshot read from a parcel to the editor: placeholders of
         * layers with their own UI become the editor's live layer, other layers are bound to it.
         */
        public void initLayerSettings(@NonNull StateHandler stateHandler) {
            initLayerSettings(settingsDump, stateHandler);
            initLayerSettings(fieldDump, stateHandler);
        }

        private static void initLayerSettings(@Nullable Object[] dump, StateHandler stateHandler) {
            if (dump == null) {
                return;
            }
            for (Object entry : dump) {
                if (entry instanceof StateDump.Value) {
                    entry = ((StateDump.Value) entry).getValue();
                }
                if (entry instanceof List) {
                    for (Object item : (List<?>) entry) {
                        if (item instanceof ListItem) {
                            ((ListItem) item).initLayerSettings(stateHandler);
                        }
                    }
                }
            }
        }

        /**
         * What a snapshot keeps of a value by its strategy: nothing (NONE), the value
         * (PRIMITIVE), a copy (CLONE_REVERT), the value's own saved state (REVERTIBLE_INTERFACE),
         * or each listed settings with its own snapshot (SETTINGS_LIST_REVERT).
         */
        @Nullable
        public static Object createDumpByStrategy(@Nullable Object value, @NonNull RevertStrategy strategy) {
            switch (strategy) {
                case NONE:
                    return StateDump.Skipped.INSTANCE;
                case CLONE_REVERT:
                    return copyOf(value);
                case REVERTIBLE_INTERFACE:
                    return value instanceof Revertible ? ((Revertible) value).createSavedState() : null;
                case SETTINGS_LIST_REVERT: {
                    if (!(value instanceof Collection)) {
                        return null;
                    }
                    ArrayList<ListItem> items = new ArrayList<>();
                    for (Object layer : new ArrayList<>((Collection<?>) value)) {
                        if (layer instanceof Settings) {
                            items.add(new ListItem((Settings) layer));
                        }
                    }
                    return items;
                }
                case PRIMITIVE:
                default:
                    return value;
            }
        }

        /**
         * The value to put back from a dump: a fresh copy for CLONE_REVERT (so the snapshot can
         * be applied again), nothing for NONE, the dump itself otherwise.
         */
        @Nullable
        public static Object unwrapDumpByStrategy(@Nullable Object dump, @NonNull RevertStrategy strategy) {
            switch (strategy) {
                case NONE:
                    return null;
                case CLONE_REVERT:
                    return copyOf(dump);
                default:
                    return dump;
            }
        }

        @Nullable
        private static Object copyOf(@Nullable Object value) {
            if (value == null) {
                return null;
            }
            try {
                if (value instanceof Collection) {
                    Collection<Object> copy = (Collection<Object>) ParcelValues.instantiate(value.getClass()).newInstance();
                    copy.addAll((Collection<Object>) value);
                    return copy;
                }
                if (value.getClass().isArray()) {
                    int length = Array.getLength(value);
                    Object copy = Array.newInstance(value.getClass().getComponentType(), length);
                    System.arraycopy(value, 0, copy, 0, length);
                    return copy;
                }
                if (value instanceof Settings) {
                    return ((Settings) value).clone();
                }
                if (value instanceof Cloneable) {
                    Method clone = value.getClass().getMethod("clone");
                    return clone.invoke(value);
                }
            } catch (ReflectiveOperationException | CloneNotSupportedException e) {
                throw new RuntimeException("Can't copy " + value.getClass().getName(), e);
            }
            return value;
        }

        private static void writeDump(Parcel dest, @Nullable Object[] dump, int flags) {
            if (dump == null) {
                dest.writeInt(-1);
                return;
            }
            dest.writeInt(dump.length);
            for (Object entry : dump) {
                writeEntry(dest, entry);
            }
        }

        @Nullable
        private static Object[] readDump(Parcel in) {
            int length = in.readInt();
            if (length < 0) {
                return null;
            }
            Object[] dump = new Object[length];
            for (int i = 0; i < length; i++) {
                dump[i] = readEntry(in);
            }
            return dump;
        }

        private static void writeEntry(Parcel dest, @Nullable Object entry) {
            if (entry == null) {
                dest.writeInt(ENTRY_NULL);
            } else if (entry instanceof StateDump.Skipped) {
                dest.writeInt(ENTRY_SKIPPED);
            } else if (entry instanceof StateDump.Value) {
                dest.writeInt(ENTRY_WRAPPED);
                writeEntry(dest, ((StateDump.Value) entry).getValue());
            } else {
                dest.writeInt(ENTRY_VALUE);
                dest.writeSerializable(entry.getClass());
                ParcelValues.write(dest, entry, entry.getClass());
            }
        }

        @Nullable
        private static Object readEntry(Parcel in) {
            switch (in.readInt()) {
                case ENTRY_SKIPPED:
                    return StateDump.Skipped.INSTANCE;
                case ENTRY_WRAPPED:
                    return new StateDump.Value(readEntry(in));
                case ENTRY_VALUE: {
                    Class<?> valueClass = (Class<?>) in.readSerializable();
                    return ParcelValues.read(in, valueClass);
                }
                case ENTRY_NULL:
                default:
                    return null;
            }
        }

        /**
         * One layer of a saved layer list: the layer and the snapshot of its own values.
         */
        public static class ListItem implements Parcelable {
            public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
                @Override
                public ListItem createFromParcel(Parcel source) {
                    return new ListItem(source);
                }

                @Override
                public ListItem[] newArray(int size) {
                    return new ListItem[size];
                }
            };

            @NonNull
            private Settings layerSettings;
            @Nullable
            private final SaveState state;

            public ListItem(@NonNull Settings layerSettings) {
                this.layerSettings = layerSettings;
                this.state = layerSettings.P();
            }

            protected ListItem(Parcel in) {
                layerSettings = in.readParcelable(ListItem.class.getClassLoader());
                state = in.readByte() == 1 ? new SaveState(in) : null;
            }

            /**
             * Puts the layer's own values back.
             */
            public void restoreState() {
                layerSettings.V(state);
            }

            @NonNull
            public Settings getLayerSettings() {
                return layerSettings;
            }

            void initLayerSettings(StateHandler stateHandler) {
                if (layerSettings instanceof AbsStaticLayerReferance) {
                    layerSettings = ((AbsStaticLayerReferance) layerSettings).findSettings(stateHandler);
                } else if (layerSettings instanceof AbsLayerSettings) {
                    ((AbsLayerSettings) layerSettings).attachObservable(stateHandler);
                } else {
                    layerSettings.bindHandler(stateHandler);
                }
                if (state != null) {
                    state.initLayerSettings(stateHandler);
                }
            }

            /**
             * Layers with their own UI are written as a placeholder of their class (as the layer
             * list writes them) and resolved to the editor's live layer on restore.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                Settings written = layerSettings;
                if (written instanceof AbsLayerSettings && !(written instanceof AbsStaticLayerReferance)) {
                    AbsLayerSettings layer = (AbsLayerSettings) written;
                    if (layer.hasUi() || layer.isUiLayer()) {
                        written = new AbsStaticLayerReferance(layer);
                    }
                }
                dest.writeParcelable(written, flags);
                if (state != null) {
                    dest.writeByte((byte) 1);
                    state.writeToParcel(dest, flags);
                } else {
                    dest.writeByte((byte) 0);
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public boolean equals(@Nullable Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof ListItem)) {
                    return false;
                }
                ListItem item = (ListItem) other;
                return layerSettings == item.layerSettings
                        && (state == null ? item.state == null : !state.nonEquals(item.state));
            }

            @Override
            public int hashCode() {
                return System.identityHashCode(layerSettings);
            }
        }
    }
}
