/*
 * Declares one no-argument callback that an implementer receives when notified.
 */
package cn.sh.changxing.ct.mobile.comm;

public interface IMessageUpDataFinsh {
	void onUPDateFinsh();
}
