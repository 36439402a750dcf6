package ly.img.android.pesdk.backend.brush.models;

import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.renratro.android.obfuscated.BrushChunk;
import com.renratro.android.obfuscated.BrushStroke;
import com.renratro.android.obfuscated.RelativeContext;
import com.renratro.android.obfuscated.Revertible;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * What was painted with the brush: its strokes (BrushChunk) in the order they were painted. The
 * brush settings keep it in the history through its saved state (the chunks at that time; a
 * finished chunk does not change, so the chunks themselves are shared).
 */
public class Painting implements Parcelable, Revertible {

    @NonNull
    private final ChunkList paintChunks = new ChunkList();

    public Painting() {
    }

    /**
     * The chunks; lock() the list while reading it from another thread than the one that paints.
     */
    @NonNull
    public ChunkList getPaintChunks() {
        return paintChunks;
    }

    /**
     * Adds a stroke at the top of the painting.
     */
    public void addChunk(@NonNull BrushChunk chunk) {
        paintChunks.lock();
        try {
            paintChunks.add(chunk);
        } finally {
            paintChunks.unlock();
        }
    }

    /**
     * Removes all strokes.
     */
    public void clear() {
        paintChunks.lock();
        try {
            paintChunks.clear();
        } finally {
            paintChunks.unlock();
        }
    }

    /**
     * Same as clear() (the brush panel's "remove all strokes" option).
     */
    public void removeAllStrokes() {
        clear();
    }

    /**
     * Draws all strokes onto the canvas, the image lying where the context says: each stroke's
     * stamps are painted by BrushStroke in white and take the brush colour and its alpha when
     * the stroke's layer is put onto the canvas (BrushStroke.createStrokePaint).
     */
    @WorkerThread
    public void drawTo(@NonNull Canvas canvas, @NonNull RelativeContext relativeContext) {
        List<BrushChunk> chunks;
        paintChunks.lock();
        try {
            chunks = new ArrayList<>(paintChunks);
        } finally {
            paintChunks.unlock();
        }
        for (BrushChunk chunk : chunks) {
            BrushStroke stroke = new BrushStroke(chunk, relativeContext);
            int layer = canvas.saveLayer(null, stroke.createStrokePaint());
            try {
                stroke.drawToCanvas(canvas, 0f);
            } finally {
                canvas.restoreToCount(layer);
            }
        }
    }

    @NonNull
    @Override
    public Object createSavedState() {
        paintChunks.lock();
        try {
            return new ArrayList<>(paintChunks);
        } finally {
            paintChunks.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void revertState(Object savedState) {
        paintChunks.lock();
        try {
            paintChunks.clear();
            if (savedState instanceof List) {
                paintChunks.addAll((List<BrushChunk>) savedState);
            }
        } finally {
            paintChunks.unlock();
        }
    }

    protected Painting(Parcel in) {
        in.readTypedList(paintChunks, BrushChunk.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        paintChunks.lock();
        try {
            dest.writeTypedList(paintChunks);
        } finally {
            paintChunks.unlock();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Painting> CREATOR = new Parcelable.Creator<Painting>() {
        @Override
        public Painting createFromParcel(Parcel in) {
            return new Painting(in);
        }

        @Override
        public Painting[] newArray(int size) {
            return new Painting[size];
        }
    };

    /**
     * The chunk list with the lock its readers and writers share.
     */
    public static class ChunkList extends ArrayList<BrushChunk> {
        private final transient ReentrantLock lock = new ReentrantLock();

        public void lock() {
            lock.lock();
        }

        public void unlock() {
            lock.unlock();
        }
    }
}
