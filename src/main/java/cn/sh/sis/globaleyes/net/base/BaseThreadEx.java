/*
 * Abstract thread base holding an exception listener and two cleanup helpers for subclasses to
 * call when a run ends. clearObject empties collections and maps in place, so every other holder
 * of the same object sees it empty.
 */
package cn.sh.sis.globaleyes.net.base;

/**
 * 线程基类：运行中出现异常时通知监听者，结束时清理持有的对象
 */
public abstract class BaseThreadEx extends Thread {

    /**
     * 线程运行异常的监听接口
     */
    public interface OnRunExceptionListner {
        void onRunException(Exception e);
    }

    protected OnRunExceptionListner mOnRunExceptionListner;

    protected void clearOnRunExceptionListner() {
        mOnRunExceptionListner = null;
    }

    /**
     * 清空集合类对象的内容；其它对象无需清理
     */
    protected void clearObject(Object object) {
        // null and every object that is neither a Collection nor a Map fall through both checks
        // and are left unchanged.
        if (object instanceof java.util.Collection) {
            ((java.util.Collection<?>) object).clear();
        } else if (object instanceof java.util.Map) {
            ((java.util.Map<?, ?>) object).clear();
        }
    }
}
