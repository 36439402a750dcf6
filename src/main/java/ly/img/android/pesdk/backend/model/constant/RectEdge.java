/*
 * Maps each corner and side midpoint of a MultiRect to its coordinates and to related points on
 * the same rectangle. Every constant reads its x and y from the rectangle's getters. Each constant
 * also fixes a horizontal neighbour, a vertical neighbour and an opposite point. The static arrays
 * group the constants into corners, sides and mixed sets that callers can iterate. Writing a
 * position goes back through the rectangle's own setEdgeCoords.
 */
package ly.img.android.pesdk.backend.model.constant;

import androidx.annotation.Size;

import com.renratro.android.obfuscated.MultiRect;

/**
 * Helper to easily get positions and neighbors of an Edge
 */
public enum RectEdge {
    /**
     * Corner constants take both coordinates from the rectangle's sides. Side constants take one
     * coordinate from rect.centerX() or rect.centerY().
     */
    TOP_LEFT {
        @Override
        public float getPosX(MultiRect rect) {
            return rect.getLeft();
        }

        @Override
        public float getPosY(MultiRect rect) {
            return rect.getTop();
        }

        // For a corner, the horizontal neighbour keeps the same top or bottom and swaps left with
        // right. The vertical neighbour keeps the same left or right and swaps top with bottom,
        // e.g. TOP_LEFT gives TOP_RIGHT and BOTTOM_LEFT.
        @Override
        public RectEdge horizontalNeighborEdge() {
            return TOP_RIGHT;
        }

        @Override
        public RectEdge verticalNeighborEdge() {
            return BOTTOM_LEFT;
        }

        // The opposite point is always the one mirrored through the middle: corners map diagonally
        // (TOP_LEFT and BOTTOM_RIGHT) and sides map across (LEFT and RIGHT).
        @Override
        public RectEdge opposite() {
            return BOTTOM_RIGHT;
        }
    }, TOP {
        @Override
        public float getPosX(MultiRect rect) {
            return rect.centerX();
        }

        @Override
        public float getPosY(MultiRect rect) {
            return rect.getTop();
        }

        // Side constants return other sides from the neighbour methods, not corners. TOP and
        // BOTTOM both give RIGHT horizontally and LEFT vertically, while LEFT and RIGHT both give
        // BOTTOM and TOP.
        @Override
        public RectEdge horizontalNeighborEdge() {
            return RIGHT;
        }

        @Override
        public RectEdge verticalNeighborEdge() {
            return LEFT;
        }

        @Override
        public RectEdge opposite() {
            return BOTTOM;
        }
    }, LEFT {
        @Override
        public float getPosX(MultiRect rect) {
            return rect.getLeft();
        }

        @Override
        public float getPosY(MultiRect rect) {
            return rect.centerY();
        }

        @Override
        public RectEdge horizontalNeighborEdge() {
            return BOTTOM;
        }

        @Override
        public RectEdge verticalNeighborEdge() {
            return TOP;
        }

        @Override
        public RectEdge opposite() {
            return RIGHT;
        }

    }, RIGHT {
        @Override
        public float getPosX(MultiRect rect) {
            return rect.getRight();
        }

        @Override
        public float getPosY(MultiRect rect) {
            return rect.centerY();
        }

        @Override
        public RectEdge horizontalNeighborEdge() {
            return BOTTOM;
        }

        @Override
        public RectEdge verticalNeighborEdge() {
            return TOP;
        }

        @Override
        public RectEdge opposite() {
            return LEFT;
        }
    }, BOTTOM {
        @Override
        public float getPosX(MultiRect rect) {
            return rect.centerX();
        }

        @Override
        public float getPosY(MultiRect rect) {
            return rect.getBottom();
        }

        @Override
        public RectEdge horizontalNeighborEdge() {
            return RIGHT;
        }

        @Override
        public RectEdge verticalNeighborEdge() {
            return LEFT;
        }

        @Override
        public RectEdge opposite() {
            return TOP;
        }
    }, TOP_RIGHT {
        @Override
        public float getPosX(MultiRect rect) {
            return rect.getRight();
        }

        @Override
        public float getPosY(MultiRect rect) {
            return rect.getTop();
        }

        @Override
        public RectEdge horizontalNeighborEdge() {
            return TOP_LEFT;
        }

        @Override
        public RectEdge verticalNeighborEdge() {
            return BOTTOM_RIGHT;
        }

        @Override
        public RectEdge opposite() {
            return BOTTOM_LEFT;
        }
    }, BOTTOM_RIGHT {
        @Override
        public float getPosX(MultiRect rect) {
            return rect.getRight();
        }

        @Override
        public float getPosY(MultiRect rect) {
            return rect.getBottom();
        }

        @Override
        public RectEdge horizontalNeighborEdge() {
            return BOTTOM_LEFT;
        }

        @Override
        public RectEdge verticalNeighborEdge() {
            return TOP_RIGHT;
        }

        @Override
        public RectEdge opposite() {
            return TOP_LEFT;
        }

    }, BOTTOM_LEFT {
        @Override
        public float getPosX(MultiRect rect) {
            return rect.getLeft();
        }

        @Override
        public float getPosY(MultiRect rect) {
            return rect.getBottom();
        }

        @Override
        public RectEdge horizontalNeighborEdge() {
            return BOTTOM_RIGHT;
        }

        @Override
        public RectEdge verticalNeighborEdge() {
            return TOP_LEFT;
        }

        @Override
        public RectEdge opposite() {
            return TOP_RIGHT;
        }

    };
    /**
     * EdgeOrSide array
     */
    public static final RectEdge EDGES[] = {
            TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT,
    };

    /**
     * EDGES above holds only the corners, in the order top-left, top-right, bottom-right,
     * bottom-left, so consecutive entries share a side. SIDES holds the four midpoints.
     */
    public static final RectEdge[] SIDES = {
            TOP, LEFT, RIGHT, BOTTOM
    };

    /**
     * Code that walks this array in order meets every corner before any side.
     */
    public static final RectEdge[] EDGES_AND_SIDES = {
            TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT,
            TOP, LEFT, RIGHT, BOTTOM
    };

    /**
     * Same as EDGES_AND_SIDES without TOP and BOTTOM: it keeps the four corners plus the LEFT and
     * RIGHT midpoints.
     */
    public static final RectEdge[] EDGES_AND_HORIZONTAL_SIDES = {
            TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT,
            LEFT, RIGHT
    };

    /**
     * Allocates a new {x, y} array on each call. If getRight() returns 110 and getTop() returns
     * 20, TOP_RIGHT yields {110, 20}.
     */
    @Size(2)
    public final float[] getPos(MultiRect rect) {
        return new float[]{getPosX(rect), getPosY(rect)};
    }

    /**
     * The rectangle decides how moving this particular point changes its bounds; this enum only
     * passes itself along with the new coordinates.
     */
    public void setPos(MultiRect rect, float posX, float posY) {
        rect.setEdgeCoords(this, posX, posY);
    }

    /**
     * Writes into the caller's array and returns that same array, so it avoids allocating. pos
     * needs at least two slots, or an ArrayIndexOutOfBoundsException is thrown.
     */
    @Size(2)
    public float[] getPos(MultiRect rect, @Size(2) float[] pos) {
        pos[0] = getPosX(rect);
        pos[1] = getPosY(rect);
        return pos;
    }

    public abstract float getPosX(MultiRect rect);

    public abstract float getPosY(MultiRect rect);

    public abstract RectEdge horizontalNeighborEdge();

    public abstract RectEdge verticalNeighborEdge();

    public abstract RectEdge opposite();
}
