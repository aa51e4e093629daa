package cn.sh.changxing.mobile.mijia.view.entity.together;

/**
 * Kind of a file uploaded from a chat, sent as the upload type code. The codes follow
 * ChatInfoType's photo and sound codes.
 */
public enum UpLoadFileType {

    /**
     * Codes start at 2, so value(), not ordinal(), gives the code sent.
     */
    UPLOAD_TYPE_CHAT_IMAGE(2), //聊天图片
    UPLOAD_TYPE_CHAT_SOUND(3); //聊天语音

    private int mValue;

    private UpLoadFileType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

}
