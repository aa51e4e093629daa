/*
 * Pairs a bitmap held in the memory cache with the size bounds used to decode it; all fields are
 * public and mutable.
 */
package cn.sh.changxing.mobile.mijia.view.lazyimage;

import android.graphics.Bitmap;

/**
 * 类描述：内存缓存中的一张图片，以及它被解码时的宽高(0 表示未限定)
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
