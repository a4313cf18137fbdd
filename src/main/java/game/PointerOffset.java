/*
 * Tracks the scroll offset of a list of equal-length items laid out vertically or horizontally,
 * and turns pointer presses and drags into scrolling and item picks. configure sets the geometry,
 * poll handles pointer input each frame, update eases offset toward target while not dragging, and
 * drawBar draws the scrollbar and then clips and translates the graphics for the list contents.
 * offset and target are kept between 0 and maxOffset.
 */
package game;

public final class PointerOffset {
    public static PointerOffset instance;

    public int offset;
    public int itemHeight;
    private int count;
    private int left;
    private int top;
    private int width;
    private int height;
    private int margin;
    private boolean vertical;
    private int target;
    private boolean dragging;
    private int lastPointer;
    private int dragDistance;
    private Input input = new Input();

    public final void configure(int count, int itemHeight, int left, int top, int width, int height, boolean vertical, int margin) {
        this.count = count;
        this.itemHeight = itemHeight;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.vertical = vertical;
        this.margin = margin;
        this.target = clamp(this.target);
        this.offset = clamp(this.offset);
    }

    private int viewLength() {
        return this.vertical ? this.height : this.width;
    }

    private int maxOffset() {
        // Scrollable length: 10 items of 30 with margin 0 in a 200 view give 300 - 200 = 100;
        // content shorter than the view gives 0.
        int max = this.count * this.itemHeight + this.margin - viewLength();
        return max < 0 ? 0 : max;
    }

    private int clamp(int value) {
        int max = maxOffset();
        if (value > max) {
            return max;
        }
        return value < 0 ? 0 : value;
    }

    /**
     * Moves target just far enough to show the item starting at position: with target 0, a view of
     * 200 and items of 30, position 180 ends at 210, so target becomes 10.
     */
    public final void scrollTo(int position) {
        if (position < this.target) {
            this.target = position;
        } else if (position + this.itemHeight > this.target + viewLength()) {
            this.target = position + this.itemHeight - viewLength();
        }
        this.target = clamp(this.target);
    }

    public final void drawBar(ScaledGraphics g, int left, int top, int width, int height) {
        int max = maxOffset();
        if (max > 0) {
            int length = this.vertical ? height : width;
            // Thumb size follows the visible share: length 200 and max 100 give 40000 / 300 = 133,
            // and offset 50 places it at (200 - 133) * 50 / 100 = 33.
            int barLength = length * length / (length + max);
            int barPos = (length - barLength) * this.offset / max;
            g.setColor(11184810);
            if (this.vertical) {
                g.fillRect(left + width - 4, top + barPos, 3, barLength);
            } else {
                g.fillRect(left + barPos, top + height - 4, barLength, 3);
            }
        }
        // Later drawing uses content coordinates, clipped to the passed rectangle.
        g.setClip(left, top, width, height);
        if (this.vertical) {
            g.translate(0, -this.offset);
        } else {
            g.translate(-this.offset, 0);
        }
    }

    private int indexAt(int pointer) {
        // Pointer 150 with offset 50 and top 100 gives 100, which is item 3 for items of 30; the
        // itemHeight check guards the division.
        int pos = pointer + this.offset - (this.vertical ? this.top : this.left);
        if (pos < 0 || this.itemHeight <= 0 || pos / this.itemHeight >= this.count) {
            return -1;
        }
        return pos / this.itemHeight;
    }

    public final Input poll() {
        // The same Input object is reset and returned on every call, so callers read it before the
        // next poll.
        this.input.pressed = false;
        this.input.released = false;
        this.input.value = -1;
        int pointer = this.vertical ? MainCanvas.pointerY : MainCanvas.pointerX;
        if (MainCanvas.pointerDown) {
            if (!this.dragging) {
                if (MainCanvas.isPointerInArea(this.left, this.top, this.width, this.height)) {
                    this.dragging = true;
                    this.lastPointer = pointer;
                    this.dragDistance = 0;
                    this.input.pressed = true;
                    this.input.value = indexAt(pointer);
                }
            } else {
                int delta = pointer - this.lastPointer;
                this.lastPointer = pointer;
                this.dragDistance += delta < 0 ? -delta : delta;
                this.offset = clamp(this.offset - delta);
                // Keeps target equal to offset so that update does not ease back after the drag.
                this.target = this.offset;
            }
        } else if (this.dragging) {
            this.dragging = false;
            // Counts as a tap only if total travel stays under a quarter item, 7 pixels for items
            // of 30.
            if (this.dragDistance < this.itemHeight / 4) {
                this.input.released = true;
                this.input.value = indexAt(pointer);
            }
        }
        return this.input;
    }

    public final void update() {
        if (!this.dragging && this.offset != this.target) {
            // Halves the remaining distance each call with a minimum step of 1: moving from 0
            // toward 10, the offset goes 5, 7, 8, 9, 10.
            int step = (this.target - this.offset) / 2;
            if (step == 0) {
                step = this.target > this.offset ? 1 : -1;
            }
            this.offset = clamp(this.offset + step);
        }
    }

    public final void reset() {
        this.offset = 0;
        this.target = 0;
        this.dragging = false;
        this.dragDistance = 0;
    }
}
