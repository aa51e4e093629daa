/*
 * Carries the sync type; the service sets it to SYNCTYPE_CONTACT before querying merge state.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.entity;

/**
 * 查询合并状态请求体
 */
public class QueryMergeStatusRequest {

    private String syncType;

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

}
