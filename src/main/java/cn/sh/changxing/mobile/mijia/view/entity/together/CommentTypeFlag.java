/*
 * Comment actions (publish, reply, report) with codes 0 to 2; value() gives the code and
 * convEnumValue maps a code back.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

public enum CommentTypeFlag {

    COMMENT_TYPE_RELEASE(0),//发表
    COMMENT_TYPE_REPLY(1),//回复
    COMMENT_TYPE_REPORT(2); //举报

    private int mValue;

    private CommentTypeFlag(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    public static CommentTypeFlag convEnumValue(int value) {
        CommentTypeFlag commentTypeFlag = COMMENT_TYPE_RELEASE;
        // Unmatched codes, such as 3 or -1, fall back to COMMENT_TYPE_RELEASE, the same constant
        // that code 0 gives.
        switch (value) {
            case 0:
                commentTypeFlag = COMMENT_TYPE_RELEASE;
                break;
            case 1:
                commentTypeFlag = COMMENT_TYPE_REPLY;
                break;
            case 2:
                commentTypeFlag = COMMENT_TYPE_REPORT;
                break;
        }

        return commentTypeFlag;
    }

}
