package com.braterix.faruckpuzzle.interfacesandclsses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the photos out as a grid collage: as many columns as the square root of the count, rounded
 * up; the cells of a short last row share its whole width. Each photo is centre-cropped to its cell.
 */
public class PuzzleView extends View {
    private final List<Bitmap> photos = new ArrayList<>();
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotos(List<Bitmap> bitmaps) {
        photos.clear();
        photos.addAll(bitmaps);
        invalidate();
    }

    public List<Bitmap> getPhotos() {
        return photos;
    }

    /**
     * Called before the view is drawn into a bitmap. This view draws nothing but the photos (no
     * selection or handles), so there is nothing to hide.
     */
    public void prepareForCapture() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = photos.size();
        if (count == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Columns are the square root of the count, rounded up; rows are enough to hold the rest.
        // For example, 5 photos give 3 columns and 2 rows.
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + cols - 1) / cols;
        // Integer division leaves up to rows - 1 pixels undrawn at the bottom. For example, a
        // height of 1000 over 3 rows gives cells of 333.
        int cellHeight = getHeight() / rows;
        for (int i = 0; i < count; i++) {
            int row = i / cols;
            // Cells in this row: cols, except in a short last row. With 5 photos the second row
            // has 2, each half the width.
            int inRow = Math.min(cols, count - row * cols);
            int cellWidth = getWidth() / inRow;
            int col = i % cols;
            dst.set(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight);
            Bitmap photo = photos.get(i);
            centreCrop(photo.getWidth(), photo.getHeight(), dst.width(), dst.height());
            canvas.drawBitmap(photo, src, dst, null);
        }
    }

    // The largest part of the photo, centred, with the cell's proportions.
    private void centreCrop(int w, int h, int cellW, int cellH) {
        // Compares the two aspect ratios by cross-multiplying in long, so large sizes cannot
        // overflow int. For example, a 4000x3000 photo in a 500x500 cell is wider, so the crop is
        // x 500..3500 of the full height.
        if ((long) w * cellH > (long) h * cellW) {
            int cropW = (int) ((long) h * cellW / cellH);
            src.set((w - cropW) / 2, 0, (w + cropW) / 2, h);
        } else {
            int cropH = (int) ((long) w * cellH / cellW);
            src.set(0, (h - cropH) / 2, w, (h + cropH) / 2);
        }
    }
}
