/*
 * Resolves typefaces by font family and style name, using two caches: loaded families by name, and
 * styled results keyed by family and style. getTypeface checks the styled cache first. On a miss,
 * loadTypeface finds the family through an optional FontDelegate or the assets folder, and
 * applyStyle derives a bold or italic variant from the style text.
 */
package com.renratro.android.obfuscated;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.fullstory.FS;

import java.util.HashMap;
import java.util.Map;

public class TypefaceLoader {
    @Nullable
    public FontDelegate delegate;
    public final AssetManager assets;
    public final FontKey<String> tempKey = new FontKey<>();
    public final Map<FontKey<String>, Typeface> typefaceByKey = new HashMap<>();
    public final Map<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Appended to the family name for the fallback asset path, so "Roboto" becomes
     * "fonts/Roboto.ttf".
     */
    public String fileExtension = ".ttf";

    public TypefaceLoader(Drawable.Callback callback, @Nullable FontDelegate delegate) {
        this.delegate = delegate;
        View view = null;
        // Assets are read from the callback's View context; any other callback only logs a warning
        // and leaves assets null.
        if (callback instanceof View) {
            view = (View) callback;
        } else {
            Log2.warning("LottieDrawable must be inside of a view for images to work.");
            assets = null;
            return;
        }

        assets = view.getContext().getAssets();
    }

    public Typeface getTypeface(String fontFamily, String style) {
        tempKey.set(fontFamily, style);
        // A miss loads the family, which is cached on its own, and then applies the style.
        Typeface typeface = typefaceByKey.get(tempKey);
        if (typeface != null) {
            return typeface;
        }
        Typeface typefaceFamily = loadTypeface(fontFamily);
        typeface = applyStyle(typefaceFamily, style);
        typefaceByKey.put(tempKey, typeface);
        return typeface;
    }

    public void setDelegate(@Nullable FontDelegate delegate) {
        this.delegate = delegate;
    }

    public final Typeface loadTypeface(String fontFamily) {
        Typeface typeface = typefaceCache.get(fontFamily);
        if (typeface != null) {
            return typeface;
        }
        // Sources are tried in order: the delegate's own typeface, then an asset path from the
        // delegate, then the default fonts folder.
        if (delegate != null) {
            typeface = delegate.createTypeface(fontFamily);
        }
        if (delegate != null && typeface == null) {
            final String path = delegate.getFontPath(fontFamily);
            if (path != null) {
                typeface = FS.typefaceCreateFromAsset(assets, path);
            }
        }
        if (typeface == null) {
            typeface = FS.typefaceCreateFromAsset(assets, "fonts/" + fontFamily + fileExtension);
        }
        // Cached by family, so every style of the same family reuses one loaded typeface.
        typefaceCache.put(fontFamily, typeface);
        return typeface;
    }

    public final Typeface applyStyle(Typeface typeface, String style) {
        // Style words are matched case-sensitively as substrings: "Bold Italic" gives BOLD_ITALIC,
        // "SemiBold" gives BOLD, and "bold" or "Regular" gives NORMAL.
        final boolean containsItalic = style.contains("Italic");
        final boolean containsBold = style.contains("Bold");
        int typefaceStyle = Typeface.NORMAL;
        if (containsItalic && containsBold) {
            typefaceStyle = Typeface.BOLD_ITALIC;
        } else if (containsItalic) {
            typefaceStyle = Typeface.ITALIC;
        } else if (containsBold) {
            typefaceStyle = Typeface.BOLD;
        }

        // A typeface already in the requested style is returned unchanged; otherwise a derived one
        // is created.
        if (typeface.getStyle() == typefaceStyle) {
            return typeface;
        } else {
            return FS.typefaceCreateDerived(typeface, typefaceStyle);
        }
    }
}
