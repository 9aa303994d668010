package com.braterix.multicollage.layout.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.braterix.faruckpuzzle.interfacesandclsses.PuzzleView;

/**
 * Draws a PuzzleView into a new ARGB_8888 bitmap the size of the view, calling prepareForCapture
 * first.
 */
public class ViewBitmapUtils {
    public static Bitmap captureBitmap(PuzzleView puzzleView){
        puzzleView.prepareForCapture();
        puzzleView.invalidate();
        // If the view has not been laid out, its width or height is 0 and createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(puzzleView.getWidth(), puzzleView.getHeight(), Bitmap.Config.ARGB_8888);
        puzzleView.draw(new Canvas(bitmap));

        return bitmap;
    }
}
