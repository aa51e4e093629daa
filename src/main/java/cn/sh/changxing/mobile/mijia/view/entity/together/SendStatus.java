/*
 * Delivery state of a sent message (delivered, failed or sending) with codes 1 to 3; value() gives
 * the code and convEnumValue maps a code back.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

public enum SendStatus {

    SUCCESS(1),//已送达
    FAIL(2),//发送失败
    SENDING(3); //发送中

    private int mValue;

    private SendStatus(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    public static SendStatus convEnumValue(int value) {
        SendStatus sendStatus = SUCCESS;
        switch (value) {
            case 1:
                sendStatus = SUCCESS;
                break;
            case 2:
                sendStatus = FAIL;
                break;
            case 3:
                sendStatus = SENDING;
                break;
            // Unknown codes, such as 0, are read as SUCCESS, the same as the initial value.
            default:
                sendStatus = SUCCESS;
                break;
        }

        return sendStatus;
    }

}
