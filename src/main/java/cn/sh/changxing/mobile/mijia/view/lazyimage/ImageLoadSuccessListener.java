package cn.sh.changxing.mobile.mijia.view.lazyimage;

import android.graphics.Bitmap;

/**
 * 图片加载完成的回调
 */
public interface ImageLoadSuccessListener {
    /**
     * 网络图片下载结束(在主线程调用)，path为保存的本地路径，下载失败时该文件不存在
     */
    public void onImageLoadSuccess(String path);

    /**
     * 本地图片读入内存完成(可能在加载线程调用)
     */
    public void onImageLoadLocalSuccess(Bitmap data, String localPath);
}
