/*
 * Read state of a chat message, with each constant paired with an integer code; value() gives the
 * code and convEnumValue maps a code back.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

public enum ChatInfoReadFlag {

    CHAT_READED(1),//已读
    CHAT_UNREAD(2); //未读

    private int mValue;

    private ChatInfoReadFlag(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    public static ChatInfoReadFlag convEnumValue(int value) {
        ChatInfoReadFlag chatInfoReadFlag = CHAT_READED;
        // Codes other than 1 and 2 fall back to CHAT_READED; for example, 0 returns CHAT_READED.
        switch (value) {
            case 1:
                chatInfoReadFlag = CHAT_READED;
                break;
            case 2:
                chatInfoReadFlag = CHAT_UNREAD;
                break;
        }

        return chatInfoReadFlag;
    }

}
