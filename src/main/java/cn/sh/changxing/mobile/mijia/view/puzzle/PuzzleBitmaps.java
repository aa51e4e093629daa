/*
 * Draws images read from file paths into a square grid on a canvas. The image count, capped at
 * PuzzleLayout.MAX_LIMIT, picks a cell scale from PuzzleLayout.size. Each image is stretched to a
 * square with sides of dimension, shrunk by that scale and drawn at the corner PuzzleLayout.offset
 * gives for its index. The Puzzle overloads fill in the count, scale and spacing value before
 * reaching the six-argument form, and createBitmap wraps the same drawing in a new ARGB bitmap
 * sized by the caller.
 */
package cn.sh.changxing.mobile.mijia.view.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 创建网格拼图图像。
 *
 */
public class PuzzleBitmaps {

    /**
     * 网格拼图的核心算法
     *
     * @param canvas 装载画布
     * @param dimension 画布边长
     * @param pathList 装载图片路径的列表
     */
    public static final void Puzzle(Canvas canvas, int dimension, List<String> pathList) {

        // A null list draws nothing.
        if (pathList != null) {
            // The layout is chosen for at most MAX_LIMIT images, and the cell scale follows from
            // that count.
            int parts = Math.min(pathList.size(), PuzzleLayout.MAX_LIMIT);
            float size = PuzzleLayout.size(parts);
            Puzzle(canvas, dimension, pathList, parts, size);
        }
    }

    public static final void Puzzle(Canvas canvas, int dimension, List<String> pathList,
            int parts, float size) {
        // Fills in 0.15F as the spacing value, the same value createBitmap passes.
        Puzzle(canvas, dimension, pathList, parts, size, 0.15F);
    }

    public static final void Puzzle(Canvas canvas, int dimension, List<String> pathList,
            float interval) {

        if (pathList != null) {
            int parts = Math.min(pathList.size(), PuzzleLayout.MAX_LIMIT);
            float size = PuzzleLayout.size(parts);
            Puzzle(canvas, dimension, pathList, parts, size, interval);
        }
    }

    public static final void Puzzle(Canvas canvas, int dimension, List<String> pathList,
            int parts, float size, float interval) {

        if (pathList != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            Matrix matrixJoin = new Matrix();
            // This shared scale is applied after each image's own scaling and is the cell fraction
            // from PuzzleLayout, for example 0.47 for four images.
            matrixJoin.postScale(size, size);

            canvas.save();

            for (int i = 0; i < pathList.size(); i++) {
                // Images that fail to load are skipped, which leaves their cell empty while later
                // images keep the positions of their own indexes.
                Bitmap bitmap = FileUtils.readBitMap(new File(pathList.get(i)), dimension, dimension);
                if (bitmap != null) {
                    Matrix matrix =
                            new Matrix();

                    // Stretches the image to exactly dimension by dimension whatever its aspect
                    // ratio; with dimension 600 and a 1200×800 image the factors are 0.5 and 0.75,
                    // and after the 0.47 cell scale the result is 282×282.
                    matrix.postScale((float) dimension / (float) bitmap.getWidth(),
                            (float) dimension / (float) bitmap.getHeight());

                    // Each translation is undone by the matching restore, so offsets are measured
                    // from the canvas origin rather than adding up.
                    canvas.save();

                    matrix.postConcat(matrixJoin);
                    float[] offset = PuzzleLayout.offset(parts, i, dimension, size);
                    canvas.translate(offset[0], offset[1]);
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    canvas.drawBitmap(newBitmap, 0, 0, paint);
                    canvas.restore();
                }
            }

            canvas.restore();
        }
    }
    /**
     * 创建网格拼图。
     *
     * @param width 装载画布的宽度
     * @param height 画布的高度
     * @param pathList 装载图片路径的列表
     */
    public static final Bitmap createBitmap(int width, int height, List<String> pathList) {
        // Unlike Puzzle, this overload needs a non-null list because it reads the size directly.
        int parts = Math.min(pathList.size(), PuzzleLayout.MAX_LIMIT);
        float size = PuzzleLayout.size(parts);
        return createBitmap(width, height, pathList, parts, size, 0.15F);
    }

    public static final Bitmap createBitmap(int width, int height, List<String> pathList,
            int parts, float size) {
        return createBitmap(width, height, pathList, parts, size, 0.15F);
    }
    
    public static final Bitmap createBitmap(int width, int height, List<String> pathList,
            int parts, float size, float interval) {
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        // The grid is laid out as a square with the shorter side, starting at the top-left corner;
        // on a non-square bitmap the remaining area stays transparent.
        int dimension = Math.min(width, height);
        Puzzle(canvas, dimension, pathList, parts, size, interval);
        return mBitmap;

    }
}
