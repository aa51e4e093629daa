/*
 * Holds the version check result as a string; ContactUploadConstant names "1" agreement and "2"
 * disagreement.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.entity;

/**
 * MD5版本检查返回体
 */
public class CheckMergeVersionResponse {

    private String verStatus;

    public String getVerStatus() {
        return verStatus;
    }

    public void setVerStatus(String verStatus) {
        this.verStatus = verStatus;
    }

}
