package ly.img.android.pesdk.ui.activity;

import android.view.LayoutInflater;

import com.renratro.android.obfuscated.StateHandlerOwner;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

/**
 * The interface for the ImgLySdk context. You can save some heavily used items to avoid the
 * lockup with getting them out of the StateHandler.
 *
 */
public interface ImgLyContext extends StateHandlerOwner {

    /**
     * You should call this method to retrieve the same inflate for the same theme. This is need to
     * provide a {@link ImgLyActivity.ImgLyContextWrapper} to the views from this {@link
     * ImgLyContext}
     *
     * @param themeResId the should wrap this {@link ImgLyActivity} in the same themeResId
     * @return retuern and Inflater for this theme
     */
    public LayoutInflater getThemedInflater(int themeResId);

    /**
     * Return the asset config of the current {@link ImgLyActivity} contextWrapper
     *
     * @return the config which was defined for this {@link ImgLyActivity} contextWrapper
     */
    public AssetConfig getConfig();


    /**
     * This return the base inflater for this context. This inflater can not be themed.
     *
     * @return the default base inflater
     */
    public LayoutInflater getBaseLayoutInflater();


    /**
     * You can use this instance context and call methods which changed the theme and will affect
     * child views from the returned instance of this context.
     *
     * @param themeId which theme should be applied
     * @return the new instance of the context
     */
    public ImgLyActivity.ImgLyContextWrapper getContextWrapper(int themeId);
}
