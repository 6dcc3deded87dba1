package com.pelvarex.card.app.weight.drag;

/**
 * What a MoveLayout tells about its touches.
 */
public interface DragListener {
    /** A finger went down on it: it is now the selected item. */
    void onDownClick(MoveLayout mainLayout);

    /** It was moved to a new place. */
    void onDrag(MoveLayout mainLayout);

    /** It was held down. */
    void onLongClick(MoveLayout mainLayout);

    /** Its corner handle was dragged, changing its size. */
    void onPointDrag(MoveLayout mainLayout);
}
