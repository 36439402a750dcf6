package com.renratro.android.mediabackup.vault;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.ImglySettings;

import java.util.function.Predicate;

import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.widgets.SeekSlider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user of the photo editor: taps what the screen shows, drags a slider, saves. */
final class EditorUser {

    private EditorUser() {
    }

    /**
     * A tap on the list row (or button) that shows the text or has it as its description; a list that does not
     * show it yet is swiped along, as a user looks for it.
     */
    static void click(Activity activity, String text) throws Exception {
        Predicate<View> shows = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())
                || text.contentEquals(String.valueOf(v.getContentDescription()));
        View view = AppState.await(() -> {
            View found = find(activity.getWindow().getDecorView(), shows);
            if (found == null) swipeLists(activity.getWindow().getDecorView());
            return found;
        });
        Finger.tap(view);
        AppLauncher.follow(activity, 300, null);
    }

    /** A tap on the view with the id. */
    static void click(Activity activity, int id) throws Exception {
        View view = AppState.await(() -> find(activity.getWindow().getDecorView(), v -> v.getId() == id));
        Finger.tap(view);
        AppLauncher.follow(activity, 300, null);
    }

    /** Drags the slider on screen from the middle to the given share of its width. */
    static void slide(Activity activity, float to) throws Exception {
        View slider = AppState.await(() -> find(activity.getWindow().getDecorView(), v -> v instanceof SeekSlider));
        float y = slider.getHeight() / 2f;
        Finger.drag(slider, slider.getWidth() * 0.5f, y, slider.getWidth() * to, y);
        AppLauncher.follow(activity, 300, null);
    }

    /** Swipes each list on screen a half width on; one at its end goes back to its start. */
    private static void swipeLists(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof RecyclerView && view.canScrollHorizontally(-1) && !view.canScrollHorizontally(1)) {
            ((RecyclerView) view).scrollToPosition(0);
        } else if (view instanceof RecyclerView) {
            view.scrollBy(view.getWidth() / 2, 0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            swipeLists(((ViewGroup) view).getChildAt(i));
        }
    }

    static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    static <T> T model(Activity editor, Class<T> modelClass) {
        return ((ImgLyActivity) editor).getStateHandler().getStateModel(modelClass);
    }

    /**
     * The main menu's save; the export asks for the notification permission, the user allows it. Returns the
     * editor's result as the caller gets it, parcelled across as activity results are.
     */
    static Intent save(Activity editor) throws Exception {
        Finger.tap(editor.findViewById(com.renratro.android.obfuscated.R.id.imgly_menu_save));
        AppLauncher.follow(editor, 2000, null, onScreen -> { });
        AppState.await(() -> editor.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Parcel parcel = Parcel.obtain();
        try {
            shadowOf(editor).getResultIntent().writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The settings list of a saved result. */
    static ImglySettings settings(Intent result) {
        result.setExtrasClassLoader(ImglySettings.class.getClassLoader());
        return result.getParcelableExtra(EditorSDKResult.EXTRA_SETTINGS_LIST);
    }
}
