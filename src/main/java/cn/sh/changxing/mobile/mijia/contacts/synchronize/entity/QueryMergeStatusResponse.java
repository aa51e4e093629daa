/*
 * Holds the merge state string; the service treats only MERGE_STATUS_FREE as free and any other
 * value as busy.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.entity;

/**
 * 查询合并状态返回体
 */
public class QueryMergeStatusResponse {

    private String mergeState;

    public String getMergeState() {
        return mergeState;
    }

    public void setMergeState(String mergeState) {
        this.mergeState = mergeState;
    }

}
