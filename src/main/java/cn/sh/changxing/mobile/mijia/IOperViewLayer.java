/*
 * Contract for a view layer that is set up, shown, hidden and disposed.
 */
package cn.sh.changxing.mobile.mijia;

public interface IOperViewLayer 
{
	void initComponent();
	void appearSelf();
	void dispose();
	void hideSelf();
	boolean isHiding();
}
