package cn.sh.changxing.mobile.mijia.view.wheelview;

/**
 * WheelView的数据源
 */
public interface WheelAdapter {

    /**
     * 项目数
     */
    int getItemsCount();

    /**
     * 第index项显示的文字
     */
    String getItem(int index);

    /**
     * 项目文字的最大长度(字符数)，超出部分以省略号显示
     */
    int getMaximumLength();
}
