package com.renratro.android.obfuscated;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * A tool panel registered by tool id (e.g. "imgly_tool_adjustment"); UiStateMenu creates the
 * panel from it when the tool is opened.
 */
public class ToolPanelEntry extends PanelData {
    /**
     * The panel class; it needs a public (StateHandler) constructor.
     */
    @NonNull
    public final Class<? extends AbstractToolPanel> a;

    public ToolPanelEntry(@NonNull String id, @NonNull Class<? extends AbstractToolPanel> panelClass) {
        super(id);
        this.a = panelClass;
    }

    /**
     * Creates a new panel for the given state handler. Returns null when the panel class cannot be
     * instantiated or a class it needs is missing; an exception thrown by the panel's constructor
     * is passed on.
     */
    @Nullable
    public AbstractToolPanel createToolPanel(@NonNull StateHandler stateHandler) {
        try {
            return a.getConstructor(StateHandler.class).newInstance(stateHandler);
        } catch (InvocationTargetException e) {
            // A class missing inside the panel's constructor also means the tool is not included.
            if (e.getCause() instanceof LinkageError) {
                return null;
            }
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
