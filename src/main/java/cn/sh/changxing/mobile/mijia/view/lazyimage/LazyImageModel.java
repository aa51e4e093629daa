package cn.sh.changxing.mobile.mijia.view.lazyimage;

import android.graphics.Bitmap;

/**
 * 内存缓存中的图片及其读入时的尺寸
 */
public class LazyImageModel {
    public Bitmap imageData;
    public int width;
    public int height;

    public LazyImageModel(Bitmap imageData, int width, int height) {
        this.imageData = imageData;
        this.width = width;
        this.height = height;
    }
}
