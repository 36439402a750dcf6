package ly.img.android.pesdk.backend.bgremoval;

/**
 * Whether the background of a sticker layer can be removed, as the segmentation of its image
 * found (ImageStickerLayerSettings.backgroundRemovalSupport): not known before the segmentation
 * ran, then YES or NO.
 */
public enum StickerBackgroundRemovalSupport {
  UNKNOWN,
  YES,
  NO
}
