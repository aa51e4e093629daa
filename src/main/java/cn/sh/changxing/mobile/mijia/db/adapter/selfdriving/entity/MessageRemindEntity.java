/*
 * Holds one message reminder: a thread id and a status string. Its setters let SQLiteOperDaoImp
 * fill both fields by reflection when a query returns columns named threadId and
 * messageRemindStatus.
 */
package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity;

/**
 * MessageRemindEntity: 一条消息提醒的消息体
 */
public class MessageRemindEntity {
    /** threadId 消息提醒信息的id */
    private String threadId;
    /** messageRemindStatus 消息提醒的状态 */
    private String messageRemindStatus;

    public String getThreadId() {
        return threadId;
    }

    public String getMessageRemindStatus() {
        return messageRemindStatus;
    }

    public void setMessageRemindStatus(String messageRemindStatus) {
        this.messageRemindStatus = messageRemindStatus;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

}
