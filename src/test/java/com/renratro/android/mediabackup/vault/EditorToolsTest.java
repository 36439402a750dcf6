/*
 * Drives the photo editor as a user would, through EditorUser's taps, slides and save, on the host
 * test runner. Each test writes a JPEG of a given size to the host media store, starts a plain
 * activity, opens the editor on the photo through the app's launcher, uses one tool and saves.
 * Assertions read one of three things: the settings list carried in the saved result intent, the
 * decoded output JPEG or its EXIF, or the editor's live state models in the middle of a session.
 * Every test but the last opens the editor through openEditor; the last builds its own settings
 * list to force a crop ratio. The helpers saved and layer pull the output image and the n-th layer
 * of a class from a result.
 */
package com.renratro.android.mediabackup.vault;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.BrushChunk;
import com.renratro.android.obfuscated.ImageEditorLauncher;
import com.renratro.android.obfuscated.ImglySettings;
import com.renratro.android.obfuscated.PesdkUtils;
import com.renratro.android.obfuscated.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.BrushSettings;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.FocusSettings;
import ly.img.android.pesdk.backend.model.state.FrameSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;

import static com.renratro.android.mediabackup.vault.EditorUser.click;
import static com.renratro.android.mediabackup.vault.EditorUser.model;
import static com.renratro.android.mediabackup.vault.EditorUser.save;
import static com.renratro.android.mediabackup.vault.EditorUser.settings;
import static com.renratro.android.mediabackup.vault.EditorUser.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each tool of the photo editor's main menu: opened from the menu, one value changed, saved. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorToolsTest {

    /**
     * The application the runner sets up; its getString turns the editor's resource ids into the
     * on-screen labels that EditorUser.click looks for.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void cropAndRotateGiveTheSavedJpegTheNewSize() throws Exception {
        // Worked sizes: a 320 by 240 photo cropped to 16:9 keeps its full width, giving 320 by
        // 180, and the right turn swaps the sides, giving the 180 by 320 asserted below.
        Activity editor = openEditor(320, 240);
        click(editor, app.getString(R.string.imgly_tool_name_transform));
        click(editor, "16 : 9");
        click(editor, app.getString(R.string.imgly_transform_rotate_right));
        click(editor, R.id.imgly_panel_accept);
        Intent result = save(editor);

        BufferedImage saved = saved(result);
        assertEquals(180, saved.getWidth());
        assertEquals(320, saved.getHeight());
        // The saved settings list keeps the choices as well as the pixels, so the aspect id and
        // the 90 degree rotation are checked on their own.
        TransformSettings transform = settings(result).getSettingsModel(TransformSettings.class);
        assertEquals("imgly_crop_16_9", transform.getAspect().getId());
        assertEquals(90, transform.getRotation());
    }

    @Test
    public void aFilterIsInTheSavedSettings() throws Exception {
        Activity editor = openEditor(320, 240);
        // The filter is picked by its label on screen, while the saved FilterSettings names it by
        // id.
        click(editor, app.getString(R.string.editor_tool_filter));
        click(editor, "Blues");
        click(editor, R.id.imgly_panel_accept);

        assertEquals("imgly_lut_blues", settings(save(editor)).getSettingsModel(FilterSettings.class).getFilter().getId());
    }

    @Test
    public void theTwelveAdjustmentsAreOnThePanelAndGammaIsSaved() throws Exception {
        Activity editor = openEditor(320, 240);
        click(editor, app.getString(R.string.editor_tool_adjust));
        // Counted through the adapter, not the views on screen, so adjustments scrolled out of
        // sight still count toward the twelve.
        assertEquals(12, ((RecyclerView) editor.findViewById(R.id.imgly_adjust_option_list)).getAdapter().getItemCount());
        click(editor, app.getString(R.string.editor_adjust_gamma));
        // Drags from the slider's middle to 80 percent of its width; only the direction of the
        // change is checked, as a gamma above 1.1.
        slide(editor, 0.8f);
        click(editor, R.id.imgly_adjust_accept);

        assertTrue(settings(save(editor)).getSettingsModel(ColorAdjustmentSettings.class).getGamma() > 1.1f);
    }

    @Test
    public void theFocusModeIsSaved() throws Exception {
        Activity editor = openEditor(320, 240);
        click(editor, app.getString(R.string.editor_tool_focus));
        click(editor, app.getString(R.string.imgly_focus_name_radial));
        // The slide's value is not asserted; only the radial mode is.
        slide(editor, 0.8f);
        click(editor, R.id.imgly_panel_accept);

        FocusSettings focus = settings(save(editor)).getSettingsModel(FocusSettings.class);
        assertEquals(FocusSettings.MODE.RADIAL, focus.getFocusMode());
    }

    @Test
    public void aTextAndATextDesignAreSaved() throws Exception {
        Activity editor = openEditor(320, 240);
        // The input is filled with setText rather than key events; each text then needs two
        // accepts, one for the input and one for the text options, before the next tool's label
        // can be found.
        click(editor, app.getString(R.string.editor_tool_text));
        ((EditText) editor.findViewById(R.id.imgly_text_input)).setText("Hello");
        click(editor, R.id.imgly_text_accept);
        click(editor, R.id.imgly_text_options_accept);
        // The text design tool's label comes from the text design module's own resources rather
        // than the app's R.
        click(editor, app.getString(ly.img.android.pesdk.ui.text_design.R.string.pesdk_textDesign_title_name));
        ((EditText) editor.findViewById(R.id.imgly_text_input)).setText("Hi");
        click(editor, "Typewriter");
        click(editor, R.id.imgly_text_accept);
        click(editor, R.id.imgly_text_options_accept);

        LayerListSettings layers = settings(save(editor)).getSettingsModel(LayerListSettings.class);
        // Both layers are TextLayerSettings, so layer tells them apart by index: 0 is the plain
        // text, 1 the design.
        TextLayerSettings text = layer(layers, TextLayerSettings.class, 0);
        assertEquals("Hello", text.getStickerConfig().getText());
        TextLayerSettings design = layer(layers, TextLayerSettings.class, 1);
        assertEquals("Hi", design.getStickerConfig().getText());
        assertEquals("imgly_text_design_typewriter", design.getStickerConfig().getStyle().getId());
    }

    @Test
    public void aStickerIsSavedWithItsBackgroundRemoval() throws Exception {
        Activity editor = openEditor(320, 240);
        click(editor, app.getString(R.string.editor_tool_sticker));
        // Category, then the sticker in it, then the option on the sticker's panel; click swipes
        // lists along until each label is on screen.
        click(editor, "Shapes");
        click(editor, "Circle");
        click(editor, "Remove background");
        click(editor, R.id.imgly_sticker_options_accept);

        LayerListSettings layers = settings(save(editor)).getSettingsModel(LayerListSettings.class);
        ImageStickerLayerSettings sticker = layer(layers, ImageStickerLayerSettings.class, 0);
        assertEquals("imgly_sticker_shapes_circle", sticker.getStickerConfigValue().getId());
        assertTrue(sticker.getRemoveBackground());
    }

    @Test
    public void aDotAndAStrokeDrawnOnThePhotoAreSavedWithTheBrushSize() throws Exception {
        Activity editor = openEditor(320, 240);
        click(editor, app.getString(R.string.editor_tool_brush));
        click(editor, "Size");
        slide(editor, 0.9f);
        // a dot, a moment later a stroke from left to right across the middle of the photo
        View photo = editor.findViewById(R.id.imgly_gl_ground);
        Finger.tap(photo);
        // Lets time pass between the tap and the drag, so that they reach the editor as two
        // gestures: the dot and the stroke.
        AppLauncher.follow(editor, 300, null);
        // x is a tenth of the photo view's width and y its middle; the drag visits 2x to 8x, seven
        // points, which is where the 0.2 and 0.8 checked below come from.
        float x = photo.getWidth() / 10f, y = photo.getHeight() / 2f;
        Finger.drag(photo, 2 * x, y, 3 * x, y, 4 * x, y, 5 * x, y, 6 * x, y, 7 * x, y, 8 * x, y);
        // the slider put away, the tool's Undo takes the drawing off (the dot, a tap, makes no step of its own),
        // Redo puts it back
        click(editor, "Size");
        click(editor, "Undo");
        // Read from the editor's live state, not from a saved result, since Undo and Redo act
        // before any save.
        assertEquals(0, model(editor, BrushSettings.class).getPainting().getPaintChunks().size());
        click(editor, "Redo");
        assertEquals(2, model(editor, BrushSettings.class).getPainting().getPaintChunks().size());
        click(editor, R.id.imgly_panel_accept);

        BrushSettings brush = settings(save(editor)).getSettingsModel(BrushSettings.class);
        // Only that the size moved away from 0.05 is checked, not what it moved to.
        assertNotEquals(0.05f, brush.getBrushSize(), 0.001f);
        assertEquals(2, brush.getPainting().getPaintChunks().size());
        // the stroke's points are relative to the photo, on it, from left to right
        BrushChunk.PointList stroke = brush.getPainting().getPaintChunks().get(1).getPoints();
        assertEquals(7, stroke.size());
        float[] first = stroke.getPoint(0), last = stroke.getPoint(6);
        // Worked: the first point at 2x of a width of 10x is 0.2, the last at 8x is 0.8, and the
        // half height is 0.5, each within 0.01.
        assertEquals(0.2f, first[0], 0.01f);
        assertEquals(0.8f, last[0], 0.01f);
        assertEquals(0.5f, last[1], 0.01f);
    }

    @Test
    public void cancelAndBackLeaveTheFrameToolAndAFrameAndItsWidthAreSaved() throws Exception {
        Activity editor = openEditor(320, 240);
        // without a frame the frame tool opens on the frame list: Cancel goes back to the frame
        // options, Back leaves them
        click(editor, app.getString(R.string.editor_tool_frame));
        click(editor, R.id.imgly_panel_cancel);
        editor.onBackPressed();
        // The main menu's id shows the frame tool was left entirely, not just its list.
        assertEquals("imgly_tool_mainmenu", model(editor, UiStateMenu.class).getCurrentTool().getId());
        // Cancel in the options takes off the frame picked in the list
        click(editor, app.getString(R.string.editor_tool_frame));
        click(editor, "Dia");
        click(editor, R.id.imgly_panel_accept);
        // This Cancel is in the frame options, after the frame was accepted in the list; the live
        // FrameSettings shows it was taken off again.
        click(editor, R.id.imgly_panel_cancel);
        assertEquals("imgly_frame_none", model(editor, FrameSettings.class).getFrameConfig().getId());
        click(editor, app.getString(R.string.editor_tool_frame));
        click(editor, "Dia");
        click(editor, R.id.imgly_panel_accept);
        click(editor, "Width");
        // The width slider goes to 90 percent; it is checked only as a frame scale above 0.15.
        slide(editor, 0.9f);
        click(editor, R.id.imgly_panel_accept);

        FrameSettings frame = settings(save(editor)).getSettingsModel(FrameSettings.class);
        assertEquals("imgly_frame_dia", frame.getFrameConfig().getId());
        assertTrue(frame.getFrameScale() > 0.15f);
    }

    @Test
    public void cancelInTheFrameListTakesThePickedFrameBackOff() throws Exception {
        Activity editor = openEditor(320, 240);
        click(editor, app.getString(R.string.editor_tool_frame));
        click(editor, "Dia");
        click(editor, R.id.imgly_panel_cancel);
        assertEquals("imgly_frame_none", model(editor, FrameSettings.class).getFrameConfig().getId());
    }

    @Test
    public void anOverlayAndItsBlendModeAreSaved() throws Exception {
        Activity editor = openEditor(320, 240);
        click(editor, app.getString(R.string.editor_tool_overlay));
        click(editor, "Paper");
        // The blend mode is picked by its label and saved as the BlendMode enum.
        click(editor, "Multiply");
        click(editor, R.id.imgly_panel_accept);

        OverlaySettings overlay = settings(save(editor)).getSettingsModel(OverlaySettings.class);
        assertEquals("imgly_overlay_paper", overlay.getOverlayId());
        assertEquals(BlendMode.MULTIPLY, overlay.getBlendMode());
    }

    @Test
    public void undoAndRedoGoBackOverTwoTools() throws Exception {
        Activity editor = openEditor(320, 240);
        click(editor, app.getString(R.string.editor_tool_adjust));
        click(editor, app.getString(R.string.editor_adjust_brightness));
        slide(editor, 0.7f);
        click(editor, R.id.imgly_adjust_accept);
        // Kept so that undo and redo can be compared against it exactly, with a delta of 0.
        float brightness = model(editor, ColorAdjustmentSettings.class).getBrightness();
        assertTrue(brightness > 0f);
        click(editor, app.getString(R.string.editor_tool_filter));
        click(editor, "Blues");
        click(editor, R.id.imgly_panel_accept);

        // The quick option list's first child acts as Undo and its second as Redo.
        ViewGroup undoRedo = editor.findViewById(R.id.imgly_menu_quick_option_list);
        // The first Undo takes back the later step, the filter, and leaves the brightness.
        undoRedo.getChildAt(0).performClick();
        assertEquals("imgly_filter_none", model(editor, FilterSettings.class).getFilter().getId());
        assertEquals(brightness, model(editor, ColorAdjustmentSettings.class).getBrightness(), 0f);
        // The second Undo goes back over the adjust tool, to brightness 0.
        undoRedo.getChildAt(0).performClick();
        assertEquals(0f, model(editor, ColorAdjustmentSettings.class).getBrightness(), 0f);
        // A single Redo brings back only the brightness; the filter step stays undone, so the save
        // holds the brightness and no filter.
        undoRedo.getChildAt(1).performClick();
        assertEquals(brightness, model(editor, ColorAdjustmentSettings.class).getBrightness(), 0f);

        ImglySettings saved = settings(save(editor));
        assertEquals(brightness, saved.getSettingsModel(ColorAdjustmentSettings.class).getBrightness(), 0f);
        assertEquals("imgly_filter_none", saved.getSettingsModel(FilterSettings.class).getFilter().getId());
    }

    @Test
    public void theSavedJpegKeepsTheSourcesExifDateAndOrientation() throws Exception {
        // upright: the host's Bitmap (no native graphics on Arm) has no pixels for a photo turned by a matrix
        File photo = putPhoto(320, 240);
        // Two different EXIF times and a normal orientation go into the source before the editor
        // opens it, so each tag can be told apart in the output.
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:07 10:11:12");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        Activity editor = openEditor(photo);
        click(editor, app.getString(R.string.editor_tool_adjust));
        click(editor, app.getString(R.string.editor_adjust_brightness));
        slide(editor, 0.7f);
        click(editor, R.id.imgly_adjust_accept);

        File saved = new File(new EditorSDKResult(save(editor)).getResultUri().getPath());
        ExifInterface savedExif = new ExifInterface(saved);
        assertEquals("2024:05:06 07:08:09", savedExif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
        assertEquals("2024:05:07 10:11:12", savedExif.getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals(ExifInterface.ORIENTATION_NORMAL,
                savedExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED));
        // A width of 320 shows the output was neither turned nor cropped.
        assertEquals(320, ImageIO.read(saved).getWidth());
    }

    @Test
    public void aCropRatioThePhotoCannotMeetOpensTheTransformToolAndIsApplied() throws Exception {
        // the launcher's settings list, but 16:9 is the only crop and the tool comes up when the photo is not 16:9
        Activity host = host();
        PesdkUtils.enableEditor();
        // A PESDK settings list built by hand instead of through ImageEditorLauncher.launch, so
        // that its crop ratios can be narrowed.
        ImglySettings list = new ImglySettings(IMGLYProduct.PESDK);
        // 240 by 320, a portrait photo that no 16:9 crop fits.
        list.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(putPhoto(240, 320)));
        // The launcher is used here only to make the output file.
        list.getSettingsModel(SaveSettings.class).setOutputUri(Uri.fromFile(new ImageEditorLauncher(host).createOutputFile()));
        list.getSettingsModel(UiConfigTheme.class).setTheme(R.style.EditorTheme);
        UiConfigAspect aspects = list.getSettingsModel(UiConfigAspect.class);
        // The aspect list is emptied and then given 16:9 alone, so the forced crop has one ratio
        // to apply.
        aspects.Y().clear();
        aspects.Y().add(new CropAspectItem("imgly_crop_16_9"));
        // The forced-crop mode named for showing the tool on an unmatched crop, so the transform
        // tool should come up when the editor starts.
        aspects.s = UiConfigAspect.ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED;
        new PhotoEditorBuilder(host).setSettingsList(list).startForResult(host, 1);
        // The first follow waits for the editor activity; the second gives it time to bring up the
        // tool.
        Activity editor = AppLauncher.follow(host, 2000, PhotoEditorActivity.class);
        AppLauncher.follow(editor, 1000, null);

        // An accept button on screen means a tool panel opened without a tap.
        assertTrue(editor.findViewById(R.id.imgly_panel_accept) != null);
        click(editor, R.id.imgly_panel_accept);
        BufferedImage saved = saved(save(editor));
        // Worked: the width of 240 is kept and the height becomes 240 × 9 / 16 = 135.
        assertEquals(240, saved.getWidth());
        assertEquals(135, saved.getHeight());
    }

    private Activity openEditor(int width, int height) throws Exception {
        // Every photo is written under the same name, stamped with the current time.
        return openEditor(putPhoto(width, height));
    }

    private Activity openEditor(File photo) throws Exception {
        Activity host = host();
        // The editor is started by the app's own launcher from the host activity, and follow hands
        // back the PhotoEditorActivity it starts.
        new ImageEditorLauncher(host).launch(Uri.fromFile(photo));
        return AppLauncher.follow(host, 2000, PhotoEditorActivity.class);
    }

    /** A plain activity of the app's process that opens the editor. */
    private Activity host() throws Exception {
        // The permission to read images is granted before the host activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return AppLauncher.start(new Intent(app, Activity.class)).get();
    }

    private static File putPhoto(int width, int height) throws Exception {
        return HostMediaStore.putPhoto("IMG_0001.jpg", System.currentTimeMillis(), width, height);
    }

    private static BufferedImage saved(Intent result) throws Exception {
        // Reads the result URI's path as a local file, which holds only for a file URI.
        return ImageIO.read(new File(new EditorSDKResult(result).getResultUri().getPath()));
    }

    /** The index-th layer of the class, bottom first. */
    private static <T extends AbsLayerSettings> T layer(LayerListSettings layers, Class<T> layerClass, int index) {
        // Worked: for layers [text Hello, sticker, text Hi], the class TextLayerSettings with
        // index 1 keeps the two texts, skips Hello and returns Hi; with too few layers of the
        // class, the AssertionError names the class.
        return layers.getLayerList().stream().filter(layerClass::isInstance).map(layerClass::cast)
                .skip(index).findFirst().orElseThrow(() -> new AssertionError("no " + layerClass.getSimpleName()));
    }
}
