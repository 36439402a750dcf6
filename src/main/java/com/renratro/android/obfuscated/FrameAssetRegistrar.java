/*
 * Registers four built-in frame designs by appending FrameConfig entries to the FrameAsset
 * definitions held in the builder's AssetConfig. Each entry has an id, a FrameLayoutConfig and a
 * trailing float. Every layout is made of four FramePartGroups whose drawables come from
 * FrameDrawables through ImageSource.create. A single-image group pairs one drawable with a tile
 * mode, and a side group combines a corner, an edge, a tile mode and a second corner.
 */
package com.renratro.android.obfuscated;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

public final class FrameAssetRegistrar {

    /**
     * Adds four frame designs to the FrameAsset list taken from the builder's AssetConfig. Each
     * layout lists four groups in order: top, left, right, bottom. The side groups give top
     * corner, edge, tile mode, then bottom corner.
     */
    public static void registerFrameAssets(EditorBuilder builder) {
        // All four adds below go into this one definitions map, in the order written.
        AssetDefinitionMap frames = builder.getSettings(AssetConfig.class).m0(FrameAsset.class);
        // The only horizontal layout. Its top and bottom edges repeat their image rather than
        // stretch, and its final argument is 0.075f where the other three use 0.1f.
        frames.add(new FrameConfig("imgly_frame_dia",
                new FrameLayoutConfig(FrameLayoutMode.HorizontalInside, new FramePartGroup(ImageSource.create(FrameDrawables.diaTop), FrameTileMode.Repeat),
                        new FramePartGroup(ImageSource.create(FrameDrawables.diaTopLeft), ImageSource.create(FrameDrawables.diaLeft), FrameTileMode.Stretch, ImageSource.create(FrameDrawables.diaBottomLeft)),
                        new FramePartGroup(ImageSource.create(FrameDrawables.diaTopRight), ImageSource.create(FrameDrawables.diaRight), FrameTileMode.Stretch, ImageSource.create(FrameDrawables.diaBottomRight)),
                        new FramePartGroup(ImageSource.create(FrameDrawables.diaBottom), FrameTileMode.Repeat)), 0.075f));

        // From here on every layout is VerticalInside and every group stretches, so the three
        // remaining frames differ only by id and drawables.
        frames.add(
                new FrameConfig("imgly_frame_art_decor",
                        new FrameLayoutConfig(FrameLayoutMode.VerticalInside, new FramePartGroup(ImageSource.create(FrameDrawables.artDecorTop), FrameTileMode.Stretch),
                                new FramePartGroup(ImageSource.create(FrameDrawables.artDecorTopLeft), ImageSource.create(FrameDrawables.artDecorLeft), FrameTileMode.Stretch, ImageSource.create(FrameDrawables.artDecorBottomLeft)),
                                new FramePartGroup(ImageSource.create(FrameDrawables.artDecorTopRight), ImageSource.create(FrameDrawables.artDecorRight), FrameTileMode.Stretch, ImageSource.create(FrameDrawables.artDecorBottomRight)),
                                new FramePartGroup(ImageSource.create(FrameDrawables.artDecorBottom), FrameTileMode.Stretch)), 0.1f));

        // Same structure as the entry above, using the blackPassepartout drawables instead.
        frames.add(
                new FrameConfig("imgly_frame_black_passepartout",
                        new FrameLayoutConfig(FrameLayoutMode.VerticalInside, new FramePartGroup(ImageSource.create(FrameDrawables.blackPassepartoutTop), FrameTileMode.Stretch),
                                new FramePartGroup(ImageSource.create(FrameDrawables.blackPassepartoutTopLeft), ImageSource.create(FrameDrawables.blackPassepartoutLeft), FrameTileMode.Stretch, ImageSource.create(FrameDrawables.blackPassepartoutBottomLeft)),
                                new FramePartGroup(ImageSource.create(FrameDrawables.blackPassepartoutTopRight), ImageSource.create(FrameDrawables.blackPassepartoutRight), FrameTileMode.Stretch, ImageSource.create(FrameDrawables.blackPassepartoutBottomRight)),
                                new FramePartGroup(ImageSource.create(FrameDrawables.blackPassepartoutBottom), FrameTileMode.Stretch)), 0.1f));

        // Same structure again with the woodPassepartout drawables. Copying this entry for a new
        // frame means supplying eight drawables: top, bottom, left, right and the four corners.
        frames.add(
                new FrameConfig("imgly_frame_wood_passepartout",
                        new FrameLayoutConfig(FrameLayoutMode.VerticalInside, new FramePartGroup(ImageSource.create(FrameDrawables.woodPassepartoutTop), FrameTileMode.Stretch),
                                new FramePartGroup(ImageSource.create(FrameDrawables.woodPassepartoutTopLeft), ImageSource.create(FrameDrawables.woodPassepartoutLeft), FrameTileMode.Stretch, ImageSource.create(FrameDrawables.woodPassepartoutBottomLeft)),
                                new FramePartGroup(ImageSource.create(FrameDrawables.woodPassepartoutTopRight), ImageSource.create(FrameDrawables.woodPassepartoutRight), FrameTileMode.Stretch, ImageSource.create(FrameDrawables.woodPassepartoutBottomRight)),
                                new FramePartGroup(ImageSource.create(FrameDrawables.woodPassepartoutBottom), FrameTileMode.Stretch)), 0.1f));
    }
}
