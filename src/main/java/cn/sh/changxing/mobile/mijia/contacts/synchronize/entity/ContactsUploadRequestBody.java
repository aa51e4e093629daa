/*
 * Carries a snapshot signature together with the whole contact list; both start as null and change
 * only through their setters, with no checks on either.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.entity;

import java.util.List;

/**
 * 通讯录上传请求体; the download answers with the same body.
 */
public class ContactsUploadRequestBody {

    /*快照签名*/
    private String snapshot;

    /*联系人列表*/
    private List<Contact> contactList;

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }
}
