package ly.img.android.pesdk.backend.model.state.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renratro.android.obfuscated.EditorBuilder;
import com.renratro.android.obfuscated.EditorState;
import com.renratro.android.obfuscated.ImglySettings;
import com.renratro.android.obfuscated.ParcelValues;
import com.renratro.android.obfuscated.PesdkRuntime;
import com.renratro.android.obfuscated.SdkAccessors;
import com.renratro.android.obfuscated.StateHandlerOwner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The state of one editor session: it holds every state model (one per class, created on first
 * use, or taken over from the settings list the editor was started with), fires the models'
 * events to the subscribed objects (models, views, the activity) through their event tables, and
 * records which events have fired so late subscribers can catch up.
 */
public class StateHandler extends EditorBuilder implements EditorState {

    /**
     * Told of events by name, on the main thread.
     */
    public interface Callback {
        /**
         * @param immediately true when delivered right as the event fired (it fired on the main
         *                    thread), false when it was posted there from another thread
         */
        void onStateChanged(String event, boolean immediately);
    }

    /**
     * No editor is reachable from the context.
     */
    public static class StateHandlerNotFoundException extends Exception {
        public StateHandlerNotFoundException(String message) {
            super(message);
        }
    }

    @Nullable
    private final IMGLYProduct product;
    private final ImglyEventDispatcher dispatcher;
    private final CallbackRegistry callbacks = new CallbackRegistry();

    private final Map<Class<?>, StateObservable> models = new ConcurrentHashMap<>();
    private final List<StateObservable> modelOrder = Collections.synchronizedList(new ArrayList<>());
    /**
     * Settings taken over from the settings list, not yet asked for.
     */
    private final HashMap<Class<?>, Settings<?>> adopted = new HashMap<>();

    private final Object createLock = new Object();
    private final HashMap<Class<?>, StateObservable> creating = new HashMap<>();
    private final ArrayList<StateObservable> pendingSubscriptions = new ArrayList<>();
    private int creationDepth = 0;

    private final Set<String> firedEvents = ConcurrentHashMap.newKeySet();
    private volatile boolean listeningModelsCreated = false;
    private final Object eventLock = new Object();
    private final Set<DelayedCall> delayedCalls = new HashSet<>();

    @NonNull
    private final Context context;
    @Nullable
    private WeakReference<Activity> activityRef;
    private volatile boolean released = false;

    /**
     * An editor state without settings and product (for views in the layout editor).
     */
    public StateHandler(@NonNull Context context) {
        this(context, null, new ImglySettings());
    }

    /**
     * An editor state for the settings list and the product it names.
     */
    public StateHandler(@NonNull Context context, @NonNull ImglySettings settingsList) {
        this(context, settingsList.getProduct(), settingsList);
    }

    public StateHandler(@NonNull Context context, @Nullable IMGLYProduct product, @NonNull ImglySettings settingsList) {
        Context app = context.getApplicationContext();
        // The application context is kept, so a handler retained across a configuration change
        // does not hold on to the old activity; the activity is bound through L(Activity).
        this.context = app != null ? app : context;
        this.product = product;
        PesdkRuntime.setContext(context);
        for (Settings<?> settings : settingsList.getSettingsList()) {
            adopted.put(settings.getClass(), settings);
        }
        dispatcher = new ImglyEventDispatcher(this);
        ImglyEventDispatcher.registerSettings(this);
    }

    /**
     * The editor state of the context: from the context, or the one it wraps, that owns an
     * editor (the editor activity and its context wrappers).
     */
    @NonNull
    public static StateHandler n(@NonNull Context context) throws StateHandlerNotFoundException {
        Context current = context;
        while (current != null) {
            if (current instanceof StateHandlerOwner) {
                StateHandler stateHandler = ((StateHandlerOwner) current).getStateHandler();
                if (stateHandler != null) {
                    return stateHandler;
                }
            }
            if (!(current instanceof ContextWrapper)) {
                break;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            current = base != current ? base : null;
        }
        throw new StateHandlerNotFoundException("No editor StateHandler in " + context);
    }

    @NonNull
    public static StateHandler findInViewContext(@NonNull Context context) throws StateHandlerNotFoundException {
        return n(context);
    }

    @Nullable
    @Override
    public IMGLYProduct getProduct() {
        return product;
    }

    // ---- models ----------------------------------------------------------------------------

    /**
     * The model of the class. On first use it is taken from the settings list (or created through
     * its no-argument constructor), bound to this editor, set up ({@link ImglyState#J},
     * {@link Settings#L}) and subscribed to the events of its class's table. While it is set up
     * it is already returned to the same thread, so models that ask for each other work.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getStateModel(@NonNull Class<T> modelClass) {
        Object model = models.get(modelClass);
        if (model != null) {
            return (T) model;
        }
        List<StateObservable> subscribeNow = null;
        synchronized (createLock) {
            model = models.get(modelClass);
            if (model == null) {
                model = creating.get(modelClass);
            }
            if (model == null) {
                creationDepth++;
                try {
                    model = createModel(modelClass);
                } finally {
                    creationDepth--;
                    if (creationDepth == 0 && !pendingSubscriptions.isEmpty()) {
                        subscribeNow = new ArrayList<>(pendingSubscriptions);
                        pendingSubscriptions.clear();
                    }
                }
            }
        }
        // Subscribing outside the lock: an initial call may run long or ask for more models.
        if (subscribeNow != null) {
            for (StateObservable subscribed : subscribeNow) {
                dispatcher.subscribe(subscribed);
            }
        }
        return (T) model;
    }

    @SuppressWarnings("rawtypes")
    private StateObservable createModel(Class<?> modelClass) {
        StateObservable model = takeAdopted(modelClass);
        if (model == null) {
            try {
                model = (StateObservable) ParcelValues.instantiate(modelClass).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Can't create the state model " + modelClass.getName(), e);
            }
        }
        creating.put(modelClass, model);
        try {
            model.bindHandler(this);
            if (model instanceof Settings) {
                ((Settings) model).updateLockStates();
            }
            if (model instanceof ImglyState) {
                ((ImglyState) model).J(this);
            }
            if (model instanceof Settings) {
                Settings settings = (Settings) model;
                settings.L();
                if (settings.S() && settings.T()) {
                    settings.saveInitState();
                }
            }
            models.put(modelClass, model);
            if (model.getClass() != modelClass) {
                models.putIfAbsent(model.getClass(), model);
            }
            modelOrder.add(model);
        } finally {
            creating.remove(modelClass);
        }
        pendingSubscriptions.add(model);
        return model;
    }

    @Nullable
    private Settings<?> takeAdopted(Class<?> modelClass) {
        Settings<?> settings = adopted.remove(modelClass);
        if (settings == null) {
            Iterator<Map.Entry<Class<?>, Settings<?>>> iterator = adopted.entrySet().iterator();
            while (iterator.hasNext()) {
                Settings<?> candidate = iterator.next().getValue();
                if (modelClass.isInstance(candidate)) {
                    iterator.remove();
                    return candidate;
                }
            }
        }
        return settings;
    }

    @NonNull
    @Override
    public <T> T find(@NonNull Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    @NonNull
    public <T> T u(@NonNull Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    @NonNull
    public <T> T C(@NonNull Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    @NonNull
    public <T> T p(@NonNull Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    @NonNull
    /**
     * New layer settings of the class made with the given asset (its one-argument constructor), bound to this
     * editor; not yet in the layer list.
     */
    public <T extends AbsLayerSettings> T j(@NonNull Class<T> layerClass, @NonNull Object asset) {
        for (java.lang.reflect.Constructor<?> constructor : layerClass.getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(asset)) {
                try {
                    T layer = layerClass.cast(constructor.newInstance(asset));
                    layer.attachObservable(this);
                    return layer;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(layerClass.getName() + " has no constructor for " + asset.getClass().getName());
    }

    public <T> T getSettings(@NonNull Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    @NonNull
    public <T> T getSettingsModel(@NonNull Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    @NonNull
    public <T> T get(@NonNull Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    /**
     * For Kotlin: {@code stateHandler[LoadSettings::class]}.
     */
    @NonNull
    public <T> T get(@NonNull KClass<T> modelClass) {
        return getStateModel(JvmClassMappingKt.getJavaClass(modelClass));
    }

    @NonNull
    public <T> T getStateModel(@NonNull KClass<T> modelClass) {
        return get(modelClass);
    }

    @NonNull
    public <T> T M(@NonNull KClass<T> modelClass) {
        return get(modelClass);
    }

    /**
     * The model of the named class if that class is part of this build and is a {@code type};
     * null otherwise.
     */
    @Nullable
    public <T> T getSettingsByName(@NonNull String className, @NonNull Class<T> type) {
        Class<?> modelClass;
        try {
            modelClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        Object model = getStateModel(modelClass);
        return type.isInstance(model) ? type.cast(model) : null;
    }

    // ---- events ----------------------------------------------------------------------------

    /**
     * Fires the event: records it as fired, runs the calls of the subscribed objects' tables
     * (each on its thread) and tells the callbacks on the main thread. Nothing is fired once the
     * editor is released.
     */
    public void dispatchEvent(@NonNull String event) {
        if (released) {
            return;
        }
        createListeningModels();
        if (firedEvents.add(event)) {
            synchronized (eventLock) {
                dispatcher.enableEvent(event, true);
            }
        }
        dispatcher.getChannel(event).fire();
        if (ThreadUtils.isMainThread()) {
            callbacks.dispatch(event, true);
        } else {
            ThreadUtils.postToMainThread(() -> callbacks.dispatch(event, false));
        }
    }

    /**
     * The state models that listen to events (their class has an event table) must exist to hear
     * them; they are created when the first event fires. One created while another model is set
     * up subscribes right after it and catches up on what fired meanwhile through its table's
     * initial call.
     */
    private void createListeningModels() {
        if (listeningModelsCreated) {
            return;
        }
        listeningModelsCreated = true;
        for (Class<?> listenerClass : new ArrayList<>(SdkAccessors.map.keySet())) {
            if (StateObservable.class.isAssignableFrom(listenerClass)
                    && !Modifier.isAbstract(listenerClass.getModifiers())) {
                getStateModel(listenerClass);
            }
        }
    }

    /**
     * True once the event has fired in this editor.
     */
    @Override
    public boolean hasState(@NonNull String event) {
        return firedEvents.contains(event);
    }

    /**
     * Subscribes the object to the events its class's table names (the activity, views, panels);
     * the table's initial call catches it up at once.
     */
    public void registerEventListener(@NonNull Object listener) {
        dispatcher.subscribe(listener);
    }

    public void F(@NonNull Object listener) {
        registerEventListener(listener);
    }

    public void unregisterEventListener(@NonNull Object listener) {
        dispatcher.unsubscribe(listener);
    }

    public void Q(@NonNull Object listener) {
        unregisterEventListener(listener);
    }

    /**
     * Tells the callback of the given events, or of every event when none are given.
     */
    public void addCallback(@NonNull Callback callback, @NonNull String... events) {
        callbacks.register(callback, events);
    }

    public void removeCallback(@NonNull Callback callback) {
        callbacks.unregister(callback);
    }

    @Override
    public void addDelayedCall(int delayMs, @NonNull Object target, @NonNull CallbackAction action) {
        DelayedCall call = new DelayedCall(target, action);
        synchronized (delayedCalls) {
            if (!delayedCalls.add(call)) {
                return;
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            synchronized (delayedCalls) {
                delayedCalls.remove(call);
            }
            if (!released) {
                action.invoke(this, target);
            }
        }, delayMs);
    }

    private static final class DelayedCall {
        final Object target;
        final CallbackAction action;

        DelayedCall(Object target, CallbackAction action) {
            this.target = target;
            this.action = action;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof DelayedCall
                    && ((DelayedCall) other).target == target
                    && ((DelayedCall) other).action.equals(action);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(target) * 31 + action.hashCode();
        }
    }

    // ---- session ---------------------------------------------------------------------------

    /**
     * Whether the edit differs from how it started: something to undo on the history level, or a
     * settings model whose values differ from the start state the history keeps of it.
     */
    @SuppressWarnings("rawtypes")
    public boolean hasChanges(int level) {
        HistoryState history = getStateModel(HistoryState.class);
        if (history.canUndo(level)) {
            return true;
        }
        for (Map.Entry<Class<? extends Settings>, Settings.SaveState> entry
                : new ArrayList<>(history.baseState.states.entrySet())) {
            StateObservable model = models.get(entry.getKey());
            if (model instanceof Settings && entry.getValue() != null) {
                Settings settings = (Settings) model;
                if (settings.S() && settings.P().nonEquals(entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A settings list with a copy of every settings model of this editor (and of those taken over
     * but not used), for the result and the saved activity state.
     */
    @NonNull
    public ImglySettings createSettingsListDump() {
        ImglySettings dump = new ImglySettings(product);
        ArrayList<Settings<?>> all = new ArrayList<>();
        synchronized (modelOrder) {
            for (StateObservable model : modelOrder) {
                if (model instanceof Settings) {
                    all.add((Settings<?>) model);
                }
            }
        }
        synchronized (createLock) {
            all.addAll(adopted.values());
        }
        for (Settings<?> settings : all) {
            dump.put(copyOf(settings));
        }
        return dump;
    }

    @NonNull
    public ImglySettings l() {
        return createSettingsListDump();
    }

    private static Settings<?> copyOf(Settings<?> settings) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(settings, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(settings.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Binds the (new) activity of this editor; it also becomes the context views get.
     */
    @MainThread
    public void L(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
        PesdkRuntime.setContext(activity);
    }

    /**
     * Lets go of the activity before the editor is retained across a configuration change.
     */
    public void h() {
        activityRef = null;
    }

    /**
     * The editor's activity while it is bound, else the application context.
     */
    @NonNull
    public Context r() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        return activity != null ? activity : context;
    }

    /**
     * Ends the session: no more events are fired and pending delayed calls are dropped. The
     * models stay readable.
     */
    public void release() {
        released = true;
        synchronized (delayedCalls) {
            delayedCalls.clear();
        }
        activityRef = null;
    }

    public boolean isReleased() {
        return released;
    }
}
