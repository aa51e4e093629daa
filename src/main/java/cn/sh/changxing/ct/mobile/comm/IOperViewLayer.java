/*
 * FragmentEx calls initComponent and dispose on views implementing this, around its view's
 * lifetime.
 */
package cn.sh.changxing.ct.mobile.comm;

/**
 * View规范化层的统一管理
 */
public interface IOperViewLayer {

    public void initComponent();

    public void dispose();

    public void appearSelf();

    public void hideSelf();

    public boolean isHiding();

}
