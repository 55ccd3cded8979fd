// Stand-in for the ink renderer's IViewHelper (com.pengen.pengencore), which no package registry serves.
// Only the members the app calls. The stand-in behind it is InkCanvasView (see ViewFactory).
package com.pengen.pengencore;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

/**
 * A canvas that draws a page background and the pen strokes given to it, keeps them, saves and
 * loads them as the page's .vg file, keeps undo and redo, and renders a page off screen.
 * Pen coordinates are in tenths of the page units given to resetDocument.
 */
public interface IViewHelper {

    /**
     * Sets the page: background asset (or file) path and page size in page units. f0 is 0 at
     * every caller. scale is the thumbnail scale (page units to pixels) used off screen.
     */
    void resetDocument(String background, float pageWidth, float pageHeight, float f0, float scale,
            boolean live, boolean landscape);

    /** "tubes" (pen), "splines" (highlighter, brush), "erase" or "select". */
    void setCommand(String command);

    void setLineColor(int color);

    void setLineAlpha(int alpha);

    void setLineWidth(float width);

    void setStrokeWidth(int width);

    void beginCoord();

    void dragCoord(int x, int y, int pressure, boolean flipped);

    void endCoord();

    void setGestureEnabled(boolean enabled);

    void regenAll();

    void clearShapes();

    boolean loadFromFile(String vgPath);

    boolean saveToFile(String vgPath);

    /** Writes the drawing to "<pageAddress>.tmp" beside vgPath. */
    boolean saveToAutoSaveFile(long pageAddress, String vgPath);

    void startUndoRecord(String undoDir);

    boolean canUndo();

    void undo();

    boolean canRedo();

    void redo();

    void insertImageFromFile(String imagePath);

    void setOnTouchListener(View.OnTouchListener listener);

    /** Releases the canvas and takes it out of its host. */
    void onPause();

    /** Renders the .vg file off screen at the set scale and takes the canvas out of host. */
    Bitmap closeWithThumbnail(ViewGroup host, String vgPath, boolean includeBackground);

    /** Writes the .vg file's strokes as an SVG file and takes the canvas out of host. */
    boolean closeWithSVG(ViewGroup host, String vgPath, String svgPath);
}
