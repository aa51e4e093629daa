/*
 * Viewed state with codes 1 and 2; value() gives the code and convEnumValue maps a code back.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

public enum SeenFlag {

    SEENED(1),//已查看
    UNSEEN(2); //未查看

    private int mValue;

    private SeenFlag(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    public static SeenFlag convEnumValue(int value) {
        SeenFlag seenFlag = SEENED;
        // Any other code returns SEENED.
        switch (value) {
            case 1:
                seenFlag = SEENED;
                break;
            case 2:
                seenFlag = UNSEEN;
                break;
        }

        return seenFlag;
    }

}
