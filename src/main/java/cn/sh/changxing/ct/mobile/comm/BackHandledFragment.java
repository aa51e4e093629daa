package cn.sh.changxing.ct.mobile.comm;

/**
 * 只提供一个可以处理BackPressed事件的抽象子类型FragmentEx
 *
 */
public abstract class BackHandledFragment extends FragmentEx {

    /**
     * 子类实现要最终返回主Activity的onBackPressed事件处理
     */
    public abstract boolean onBackPressed();

}
