/*
 * Loads a bitmap into a 2D OpenGL texture through a RenderContext. Subclasses supply createBitmap
 * and recycleBitmap. getOrCreateBitmap builds the bitmap lazily and, the first time, sets the
 * texture size from the bitmap plus padding. uploadBitmap then allocates an id, uploads the image
 * and blank border strips, and releases the bitmap even when an upload call throws. After that,
 * prepareUpload re-sends only the image area whenever uploaded has been cleared. getBlankBitmap
 * caches one-pixel strips in a static map that every instance shares.
 */
package com.renratro.android.obfuscated;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.fullstory.FS;

import java.util.HashMap;

public abstract class BitmapTexture extends BaseTexture
{

    // a bitmap for loading (if already known)
    public Bitmap bitmap;
    /**
     * Starts true, so prepareUpload re-sends the bitmap into an already loaded texture only when
     * some code clears this flag.
     */
    public boolean uploaded = true;
    public boolean dirty = false;
    public boolean opaque = true;
    /**
     * Either 0 or 1, set by the constructor. It offsets the image inside the texture and adds
     * twice its value to each dimension.
     */
    public int padding;
    public boolean retryOnFail = false;
    /**
     * Static, so it counts load attempts across every instance. With retryOnFail set,
     * prepareUpload stops trying once the count passes 100.
     */
    public static int loadAttempts;

    /**
     * Caches one blank strip per combination of isAlpha, config and size, so border uploads reuse
     * bitmaps instead of allocating each time.
     */
    public static HashMap<BitmapKey, Bitmap> blankBitmaps = new HashMap<BitmapKey, Bitmap>();

    /**
     * Reused as the lookup key, so a cache hit allocates nothing. Each call overwrites its fields,
     * so getBlankBitmap calls must not overlap across threads.
     */
    public static BitmapKey sharedKey = new BitmapKey();

    /**
     * Value key for blankBitmaps. equals and hashCode both cover all three fields, so keys with
     * equal values reach the same entry.
     */
    public static class BitmapKey implements Cloneable
    {
        public boolean isAlpha;
        public Bitmap.Config config;
        public int size;

        @Override
        public BitmapKey clone()
        {
            try
            {
                // A shallow copy is enough, because the fields are a boolean, a Bitmap.Config enum
                // constant and an int.
                return (BitmapKey) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                // Cannot happen, because the class implements Cloneable.
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object other)
        {
            if (!(other instanceof BitmapKey))
            {
                return false;
            }
            BitmapKey key = (BitmapKey) other;
            return isAlpha == key.isAlpha && config == key.config && size == key.size;
        }

        @Override
        public int hashCode()
        {
            // Requires a non-null config. Negating for non-alpha keys keeps row and column strips
            // of the same size apart: if x is 7, a column hashes to 7 and a row to -7.
            int x = config.hashCode() ^ size;
            return isAlpha ? x : -x;
        }
    }

    public static Bitmap getBlankBitmap(
            boolean isAlpha,
            Bitmap.Config config,
            int size
    )
    {
        BitmapKey key = sharedKey;
        key.isAlpha = isAlpha;
        key.config = config;
        key.size = size;
        Bitmap bitmap = blankBitmaps.get(key);
        if (bitmap == null)
        {
            // Alpha strips are one pixel wide and size tall, and serve as left and right columns.
            // The others are size wide and one pixel tall, and serve as top and bottom rows.
            bitmap = isAlpha ? Bitmap.createBitmap(1, size, config) : Bitmap.createBitmap(size, 1, config);
            // Stores a clone because sharedKey is overwritten on the next call, which would
            // otherwise change the key of this map entry.
            blankBitmaps.put(key.clone(), bitmap);
        }
        return bitmap;
    }

    public BitmapTexture(boolean withPadding)
    {
        super(null, 0, 0);
        if (withPadding)
        {
            setHasBorder(true);
            padding = 1;
        }
    }

    @Override
    public int getTarget()
    {
        return 3553; // GL_TEXTURE_2D
    }

    @Override
    public int getWidth()
    {
        // A height of -1 means the size has not been set yet, so the bitmap is created just to
        // learn it.
        if (height == -1)
        {
            getOrCreateBitmap();
        }
        return width;
    }

    @Override
    public int getHeight()
    {
        if (height == -1)
        {
            getOrCreateBitmap();
        }
        return height;
    }

    @Override
    public boolean isOpaque()
    {
        return opaque;
    }

    @Override
    public boolean load(RenderContext context)
    {
        // Returns false while the texture is not both loaded and uploaded, for example when
        // context is null or the attempt limit has been passed.
        prepareUpload(context);
        return isReadyToDraw();
    }

    @Override
    public void release()
    {
        super.release();
        if (bitmap != null)
        {
            releaseBitmap();
        }
    }

    public final void releaseBitmap()
    {
        if (bitmap != null)
        {
            // The subclass decides how the bitmap is freed. Nulling the field lets a later
            // getOrCreateBitmap build a fresh one through createBitmap.
            recycleBitmap(bitmap);
            bitmap = null;
        }
    }

    public abstract void recycleBitmap(Bitmap bitmap);

    public final Bitmap getOrCreateBitmap()
    {
        if (bitmap == null)
        {
            bitmap = createBitmap();
            // Example: a 100x50 bitmap with padding 1 gives a 102x52 texture size.
            int width = bitmap.getWidth() + padding * 2;
            int height = bitmap.getHeight() + padding * 2;
            if (this.height == -1)
            {
                // size has not been set yet
                setSize(width, height);
            }
        }
        return bitmap;
    }

    public boolean isReadyToDraw()
    {
        return isLoaded() && uploaded;
    }

    public void setOpaque(boolean isOpaque)
    {
        opaque = isOpaque;
    }

    public abstract Bitmap createBitmap();

    public void prepareUpload(RenderContext context)
    {
        if (!isLoaded())
        {
            // Java groups this as (retryOnFail && ++loadAttempts > 100) || context == null, so the
            // counter only grows when retryOnFail is set.
            if (retryOnFail && ++loadAttempts > 100 || context == null)
            {
                return;
            }
            uploadBitmap(context);
        }
        else if (!uploaded)
        {
            // The texture already exists, so only the image area at (padding, padding) is
            // replaced. The border strips from the first upload stay as they were.
            Bitmap bitmap = getOrCreateBitmap();
            int format = GLUtils.getInternalFormat(bitmap);
            int type = GLUtils.getType(bitmap);
            context.uploadSubImage(
                    this,
                    padding,
                    padding,
                    bitmap,
                    format,
                    type
            );
            // The bitmap is freed after every re-upload, and getOrCreateBitmap recreates it for
            // the next one.
            releaseBitmap();
            uploaded = true;
        }
    }

    public final void uploadBitmap(RenderContext context)
    {
        Bitmap bitmap = getOrCreateBitmap();
        if (bitmap == null || FS.bitmap_isRecycled(bitmap))
        {
            // state is set to -1 before throwing, so the failure stays recorded after the
            // exception.
            state = -1;
            throw new RuntimeException("Texture loadSegmentsFromFile fail, no bitmap:" + bitmap);
        }

        try
        {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // The texture size may exceed the bitmap, and the assertion requires the bitmap to fit
            // inside it.
            int width = getTextureWidth();
            int height = getTextureHeight();
            // Ensure the bitmap fits within the texture bounds
            Assertions.assertTrue(bitmapWidth <= width && bitmapHeight <= height);

            // A new id is allocated and bound before any upload, because every upload call below
            // targets this texture.
            id = context.getIdAllocator().nextId();
            context.bindTexture(this);
            // An exact fit uploads the whole image in one call. Otherwise storage is allocated
            // first, and the image and the strips are then placed into it.
            if (bitmapWidth == width && bitmapHeight == height)
            {
                context.uploadImage(this, bitmap);
            }
            else
            {
                int format = GLUtils.getInternalFormat(bitmap);
                int type = GLUtils.getType(bitmap);
                Bitmap.Config bitmapConfig = bitmap.getConfig();
                context.initializeTexture(this, format, type);
                context.uploadSubImage(
                        this,
                        padding,
                        padding,
                        bitmap,
                        format,
                        type
                );
                // Fill the borders to avoid border artifacts caused by
                // texture filtering. Fill the borders only if we have
                // added padding pixels around the bitmap.
                if (padding > 0)
                {
                    // left border
                    context.uploadSubImage(
                            this,
                            0,
                            0,
                            getBlankBitmap(true, bitmapConfig, height),
                            format,
                            type
                    );
                    // top border
                    context.uploadSubImage(
                            this,
                            0,
                            0,
                            getBlankBitmap(false, bitmapConfig, width),
                            format,
                            type
                    );
                }
                // right border
                if (padding + bitmapWidth < width)
                {
                    // Example: a 100-wide bitmap with padding 1 in a 128-wide texture clears the
                    // column at x=101, since 1+100 < 128.
                    Bitmap rBitmap = getBlankBitmap(true, bitmapConfig, height);
                    context.uploadSubImage(
                            this,
                            padding + bitmapWidth,
                            0,
                            rBitmap,
                            format,
                            type
                    );
                }
                // bottom border
                if (padding + bitmapHeight < height)
                {
                    // The same rule applies vertically: a 50-tall bitmap with padding 1 in a
                    // 64-tall texture clears the row at y=51.
                    Bitmap bBitmap = getBlankBitmap(false, bitmapConfig, width);
                    context.uploadSubImage(
                            this,
                            0,
                            padding + bitmapHeight,
                            bBitmap,
                            format,
                            type
                    );
                }
            }
        }
        finally
        {
            // Runs even if an upload inside the try throws, so the bitmap is not kept after the
            // attempt.
            releaseBitmap();
        }
        // Reached only after every upload succeeded. Only here are state set to 1 and uploaded set
        // to true.
        attachContext(context);
        state = 1;
        uploaded = true;
    }

}
