// Stand-in for the ink renderer's canvas view behind IViewHelper (com.pengen.pengencore), which no
// package registry serves: a plain Android View that keeps, draws, saves and loads the strokes.
package com.pengen.pengencore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Called from the UI thread, the pen stream thread and page worker threads: the shapes are
 * guarded by one lock and the view is redrawn with postInvalidate. The .vg file is text:
 * "VG 1", then per stroke "S command color alpha width count" and count lines "x y pressure",
 * per inserted image "I path".
 */
class InkCanvasView extends View implements IViewHelper {

    /** Pen coordinates per page unit: the pen grid spans ten times the page size. */
    static final float COORDS_PER_UNIT = 10f;

    /** A stroke (points x, y, pressure in pen coordinates) or an inserted image. */
    static class Shape {
        String command;
        int color;
        int alpha;
        float width;
        final ArrayList<int[]> points = new ArrayList<>();
        String imagePath;
        Bitmap image;
        boolean selected;
    }

    private final Object lock = new Object();
    private ArrayList<Shape> shapes = new ArrayList<>();
    private Shape current;
    private boolean recording = false;
    private final ArrayList<ArrayList<Shape>> undoList = new ArrayList<>();
    private final ArrayList<ArrayList<Shape>> redoList = new ArrayList<>();

    private String command = "tubes";
    private int lineColor = Color.BLACK;
    private int lineAlpha = 255;
    private float lineWidth = 1f;

    private Bitmap background;
    private float pageWidth;
    private float pageHeight;
    private float scale = 1f;

    InkCanvasView(Context context) {
        super(context);
    }

    @Override
    public void resetDocument(String backgroundPath, float pageWidth, float pageHeight, float f0, float scale,
            boolean live, boolean landscape) {
        Bitmap bg = loadBackground(backgroundPath);
        synchronized (lock) {
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.scale = scale;
            this.background = bg;
        }
        postInvalidate();
    }

    /** The background is an asset path; a file path is tried next. Null when neither loads. */
    private Bitmap loadBackground(String path) {
        if (path == null) {
            return null;
        }
        try {
            InputStream in = getContext().getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
        }
    }

    @Override
    public void setCommand(String command) {
        synchronized (lock) {
            this.command = command;
        }
    }

    @Override
    public void setLineColor(int color) {
        synchronized (lock) {
            lineColor = color;
        }
    }

    @Override
    public void setLineAlpha(int alpha) {
        synchronized (lock) {
            lineAlpha = alpha;
        }
    }

    @Override
    public void setLineWidth(float width) {
        synchronized (lock) {
            lineWidth = width;
        }
    }

    @Override
    public void setStrokeWidth(int width) {
        synchronized (lock) {
            lineWidth = width;
        }
    }

    private Shape newStroke() {
        Shape s = new Shape();
        s.command = command;
        s.color = lineColor;
        s.alpha = lineAlpha;
        s.width = lineWidth;
        return s;
    }

    @Override
    public void beginCoord() {
        synchronized (lock) {
            current = newStroke();
        }
    }

    /** The caller has already shifted y for a flipped page; the points are kept as given. */
    @Override
    public void dragCoord(int x, int y, int pressure, boolean flipped) {
        synchronized (lock) {
            if (current == null) {
                current = newStroke();
            }
            current.points.add(new int[] { x, y, pressure });
        }
        postInvalidate();
    }

    @Override
    public void endCoord() {
        synchronized (lock) {
            Shape s = current;
            current = null;
            if (s == null || s.points.isEmpty()) {
                return;
            }
            if ("erase".equals(s.command)) {
                erase(s);
            } else if ("select".equals(s.command)) {
                select(s);
            } else {
                record();
                shapes.add(s);
            }
        }
        postInvalidate();
    }

    /** Removes every stroke that passes within the eraser's width of a point of the eraser's path. */
    private void erase(Shape eraser) {
        float radius = Math.max(eraser.width, 1f) * COORDS_PER_UNIT;
        ArrayList<Shape> kept = new ArrayList<>();
        for (Shape s : shapes) {
            if (s.imagePath != null || !touches(s, eraser, radius)) {
                kept.add(s);
            }
        }
        if (kept.size() != shapes.size()) {
            record();
            shapes = kept;
        }
    }

    private static boolean touches(Shape s, Shape eraser, float radius) {
        for (int i = 0; i < s.points.size(); i++) {
            int[] a = s.points.get(i);
            int[] b = s.points.get(Math.max(i - 1, 0));
            for (int[] e : eraser.points) {
                // Distance from e to the segment a-b.
                float vx = b[0] - a[0], vy = b[1] - a[1];
                float len = vx * vx + vy * vy;
                float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((e[0] - a[0]) * vx + (e[1] - a[1]) * vy) / len));
                float dx = a[0] + t * vx - e[0];
                float dy = a[1] + t * vy - e[1];
                if (dx * dx + dy * dy <= radius * radius) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Selects the strokes that lie wholly inside the bounds of the selector's path. */
    private void select(Shape lasso) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (int[] p : lasso.points) {
            left = Math.min(left, p[0]);
            top = Math.min(top, p[1]);
            right = Math.max(right, p[0]);
            bottom = Math.max(bottom, p[1]);
        }
        for (Shape s : shapes) {
            boolean inside = s.imagePath == null;
            for (int[] p : s.points) {
                inside &= p[0] >= left && p[0] <= right && p[1] >= top && p[1] <= bottom;
            }
            s.selected = inside;
        }
    }

    /** The stand-in has no pan or zoom gestures to switch. */
    @Override
    public void setGestureEnabled(boolean enabled) {
    }

    @Override
    public void regenAll() {
        postInvalidate();
    }

    @Override
    public void clearShapes() {
        synchronized (lock) {
            if (!shapes.isEmpty()) {
                record();
                shapes = new ArrayList<>();
            }
            current = null;
        }
        postInvalidate();
    }

    /** Adds the file's shapes to the drawing. False when the file cannot be read. */
    @Override
    public boolean loadFromFile(String vgPath) {
        ArrayList<Shape> loaded = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(vgPath));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("I ")) {
                        Shape s = new Shape();
                        s.imagePath = line.substring(2);
                        loaded.add(s);
                    } else if (line.startsWith("S ")) {
                        String[] f = line.split(" ");
                        Shape s = new Shape();
                        s.command = f[1];
                        s.color = Integer.parseInt(f[2]);
                        s.alpha = Integer.parseInt(f[3]);
                        s.width = Float.parseFloat(f[4]);
                        int count = Integer.parseInt(f[5]);
                        for (int i = 0; i < count; i++) {
                            String[] p = reader.readLine().split(" ");
                            s.points.add(new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]),
                                    Integer.parseInt(p[2]) });
                        }
                        loaded.add(s);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        synchronized (lock) {
            shapes.addAll(loaded);
        }
        postInvalidate();
        return true;
    }

    @Override
    public boolean saveToFile(String vgPath) {
        return write(new File(vgPath));
    }

    @Override
    public boolean saveToAutoSaveFile(long pageAddress, String vgPath) {
        return write(new File(new File(vgPath).getParentFile(), pageAddress + ".tmp"));
    }

    private boolean write(File file) {
        ArrayList<Shape> list;
        synchronized (lock) {
            list = new ArrayList<>(shapes);
        }
        file.getParentFile().mkdirs();
        try {
            Writer w = new FileWriter(file);
            try {
                w.write("VG 1\n");
                for (Shape s : list) {
                    if (s.imagePath != null) {
                        w.write("I " + s.imagePath + "\n");
                        continue;
                    }
                    w.write("S " + s.command + " " + s.color + " " + s.alpha + " " + s.width + " "
                            + s.points.size() + "\n");
                    for (int[] p : s.points) {
                        w.write(p[0] + " " + p[1] + " " + p[2] + "\n");
                    }
                }
            } finally {
                w.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts a new history; it is kept in memory, not in undoDir. */
    @Override
    public void startUndoRecord(String undoDir) {
        synchronized (lock) {
            recording = true;
            undoList.clear();
            redoList.clear();
        }
    }

    /** Keeps the drawing as it is before a change. Call with the lock held. */
    private void record() {
        if (recording) {
            undoList.add(new ArrayList<>(shapes));
            redoList.clear();
        }
    }

    @Override
    public boolean canUndo() {
        synchronized (lock) {
            return !undoList.isEmpty();
        }
    }

    @Override
    public void undo() {
        synchronized (lock) {
            if (undoList.isEmpty()) {
                return;
            }
            redoList.add(shapes);
            shapes = undoList.remove(undoList.size() - 1);
        }
        postInvalidate();
    }

    @Override
    public boolean canRedo() {
        synchronized (lock) {
            return !redoList.isEmpty();
        }
    }

    @Override
    public void redo() {
        synchronized (lock) {
            if (redoList.isEmpty()) {
                return;
            }
            undoList.add(shapes);
            shapes = redoList.remove(redoList.size() - 1);
        }
        postInvalidate();
    }

    /** The image is drawn fitted into the page at its top left corner. */
    @Override
    public void insertImageFromFile(String imagePath) {
        Shape s = new Shape();
        s.imagePath = imagePath;
        synchronized (lock) {
            record();
            shapes.add(s);
        }
    }

    @Override
    public void onPause() {
        detach(null);
        synchronized (lock) {
            background = null;
            for (Shape s : shapes) {
                s.image = null;
            }
        }
    }

    private void detach(ViewGroup host) {
        ViewGroup parent = host != null ? host : (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public Bitmap closeWithThumbnail(ViewGroup host, String vgPath, boolean includeBackground) {
        synchronized (lock) {
            shapes = new ArrayList<>();
        }
        // A page that was never drawn has no file yet and renders empty.
        loadFromFile(vgPath);
        Bitmap bmp = null;
        synchronized (lock) {
            int width = Math.round(pageWidth * scale);
            int height = Math.round(pageHeight * scale);
            if (width > 0 && height > 0) {
                bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                render(new Canvas(bmp), scale, includeBackground);
            }
        }
        detach(host);
        return bmp;
    }

    @Override
    public boolean closeWithSVG(ViewGroup host, String vgPath, String svgPath) {
        synchronized (lock) {
            shapes = new ArrayList<>();
        }
        loadFromFile(vgPath);
        ArrayList<Shape> list;
        float w, h;
        synchronized (lock) {
            list = new ArrayList<>(shapes);
            w = pageWidth;
            h = pageHeight;
        }
        boolean result;
        try {
            File out = new File(svgPath);
            out.getParentFile().mkdirs();
            Writer writer = new FileWriter(out);
            try {
                writer.write(String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
                        + " width=\"%.1f\" height=\"%.1f\" viewBox=\"0 0 %.1f %.1f\">\n"
                        + "<rect width=\"100%%\" height=\"100%%\" fill=\"white\"/>\n", w, h, w, h));
                for (Shape s : list) {
                    if (s.imagePath != null) {
                        String mime = s.imagePath.toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
                        byte[] data = Files.readAllBytes(new File(s.imagePath).toPath());
                        writer.write(String.format(Locale.US, "<image x=\"0\" y=\"0\" width=\"%.1f\" height=\"%.1f\""
                                + " preserveAspectRatio=\"xMinYMin meet\" xlink:href=\"data:%s;base64,%s\"/>\n",
                                w, h, mime, Base64.encodeToString(data, Base64.NO_WRAP)));
                        continue;
                    }
                    StringBuilder points = new StringBuilder();
                    for (int[] p : s.points) {
                        points.append(String.format(Locale.US, "%.1f,%.1f ", p[0] / COORDS_PER_UNIT, p[1] / COORDS_PER_UNIT));
                    }
                    writer.write(String.format(Locale.US, "<polyline fill=\"none\" stroke=\"#%06X\" stroke-opacity=\"%.2f\""
                            + " stroke-width=\"%.1f\" stroke-linecap=\"round\" stroke-linejoin=\"round\" points=\"%s\"/>\n",
                            s.color & 0xFFFFFF, s.alpha / 255f, s.width, points.toString().trim()));
                }
                writer.write("</svg>\n");
            } finally {
                writer.close();
            }
            result = true;
        } catch (IOException e) {
            result = false;
        }
        detach(host);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (lock) {
            if (pageWidth <= 0 || pageHeight <= 0) {
                return;
            }
            float s = Math.min(getWidth() / pageWidth, getHeight() / pageHeight);
            if (s > 0) {
                render(canvas, s, true);
            }
        }
    }

    /** Draws the page at s pixels per page unit. Call with the lock held. */
    private void render(Canvas canvas, float s, boolean withBackground) {
        RectF page = new RectF(0, 0, pageWidth * s, pageHeight * s);
        Paint fill = new Paint();
        fill.setColor(Color.WHITE);
        canvas.drawRect(page, fill);
        if (withBackground && background != null) {
            canvas.drawBitmap(background, null, page, null);
        }
        for (Shape shape : shapes) {
            if (shape.imagePath != null) {
                if (shape.image == null) {
                    shape.image = BitmapFactory.decodeFile(shape.imagePath);
                }
                if (shape.image != null) {
                    float fit = Math.min(page.width() / shape.image.getWidth(), page.height() / shape.image.getHeight());
                    canvas.drawBitmap(shape.image, null,
                            new RectF(0, 0, shape.image.getWidth() * fit, shape.image.getHeight() * fit), null);
                }
            } else {
                drawStroke(canvas, shape, s);
            }
        }
        if (current != null) {
            drawStroke(canvas, current, s);
        }
    }

    private void drawStroke(Canvas canvas, Shape shape, float s) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float width = Math.max(shape.width * s, 1f);
        if ("erase".equals(shape.command) || "select".equals(shape.command)) {
            // The eraser's and the selector's own path, shown only while it is drawn.
            paint.setColor(Color.GRAY);
            width = 1f;
        } else {
            paint.setColor((shape.alpha << 24) | (shape.color & 0xFFFFFF));
        }
        Path path = new Path();
        for (int i = 0; i < shape.points.size(); i++) {
            int[] p = shape.points.get(i);
            float x = p[0] / COORDS_PER_UNIT * s;
            float y = p[1] / COORDS_PER_UNIT * s;
            if (i == 0) {
                path.moveTo(x, y);
            }
            path.lineTo(x, y);
        }
        if (shape.selected) {
            Paint mark = new Paint(paint);
            mark.setColor(0x6633B5E5);
            mark.setStrokeWidth(width + 6f);
            canvas.drawPath(path, mark);
        }
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }
}
