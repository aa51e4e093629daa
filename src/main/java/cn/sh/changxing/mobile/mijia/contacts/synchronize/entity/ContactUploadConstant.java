package cn.sh.changxing.mobile.mijia.contacts.synchronize.entity;

/**
 * 通讯录上传相关常量
 */
public class ContactUploadConstant {
    /* 合并同步状态检查结果合并空闲 */
    public static final String MERGE_STATUS_FREE = "1";
    /* 合并同步状态检查结果合并忙 */
    public static final String MERGE_STATUS_BUSY = "2";
    /* 版本检查结果不同步 */
    public static final String VERSION_STATUS_DISAGREEMENT = "2";
    /* 版本检查结果同步 */
    public static final String VERSION_STATUS_AGREEMENT = "1";
    /* 同步方式通讯录 */
    public static final String SYNCTYPE_CONTACT = "1";

    /* 上传通讯录通知广播 */
    public static final String BT_UPLOAD_STATUS = "cn.sh.cx.mobile.contacts.synchronize.upload.status";

    /* 上传通讯录失败广播 */
    public static final String BT_UPLOAD_FAIL = "cn.sh.cx.mobile.contacts.synchronize.fail";
}
