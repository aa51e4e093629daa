/*
 * Holds the sync type and an MD5 string for the version check request, with plain getters and
 * setters and no validation.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.entity;

/**
 * MD5版本检查请求体
 */
public class CheckMergeVersionRequest {

    private String syncType;

    private String md5;

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
