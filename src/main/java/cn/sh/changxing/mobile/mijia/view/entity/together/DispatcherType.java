/*
 * Message direction, send or receive, with codes 1 and 2; value() gives the code and convEnumValue
 * maps a code back.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

public enum DispatcherType {
    
    DISPATHER_TYPE_SEND(1),//发送
    DISPATHER_TYPE_RECEIVE(2); //接受

    private int mValue;

    private DispatcherType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    public static DispatcherType convEnumValue(int value) {
        DispatcherType dispatcherType = DISPATHER_TYPE_SEND;
        // Any other code, such as 0, returns DISPATHER_TYPE_SEND.
        switch (value) {
            case 1:
                dispatcherType = DISPATHER_TYPE_SEND;
                break;
            case 2:
                dispatcherType = DISPATHER_TYPE_RECEIVE;
                break;
        }

        return dispatcherType;
    }

}
