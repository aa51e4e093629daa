/*
 * Plain data holder pairing a ChatInfo with its owner, send and read flags, and a Location. It has
 * no logic: each getter returns what its setter last stored, or null or 0 before any set.
 */
package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;

public class ChatInfoEntity {
    
    private ChatInfo chatInfo;
    
    private String promoter; // 聊天信息主人
    /**
     * The flags are plain ints; no allowed values are checked here, so any int is kept as given.
     */
    private int sendFlag; // 发送标志
    private int readerFlag; // 阅读标志
    private Location location;
    
    public ChatInfo getChatInfo() {
        return chatInfo;
    }
    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }
    public Location getLocation() {
        return location;
    }
    public void setLocation(Location location) {
        this.location = location;
    }
    public String getPromoter() {
        return promoter;
    }
    public void setPromoter(String promoter) {
        this.promoter = promoter;
    }
    public int getReaderFlag() {
        return readerFlag;
    }
    public void setReaderFlag(int readerFlag) {
        this.readerFlag = readerFlag;
    }
    public int getSendFlag() {
        return sendFlag;
    }
    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

}
