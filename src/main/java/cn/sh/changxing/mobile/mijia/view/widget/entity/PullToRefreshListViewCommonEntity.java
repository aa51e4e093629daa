package cn.sh.changxing.mobile.mijia.view.widget.entity;

/**
 * 分页列表的公用页码状态：检索逻辑、结果列表画面与RefreshListViewCommon共用，
 * 列表据此决定是否显示“上一页”“下一页”以及显示的页码。
 */
public class PullToRefreshListViewCommonEntity {

    /** 当前页码，从0开始 */
    public static int mCurrentPage = 0;

    /** 当前是否第一页：是则不显示“上一页” */
    public static boolean mIsFirstPage = true;

    /** 当前是否最后一页：是则不显示“下一页” */
    public static boolean mIsLastPage = false;
}
