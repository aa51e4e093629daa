/*
 * Pairs a contact's name with the list of its numbers; the list is stored by reference and stays
 * null until setPhoneList is called.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.entity;

import java.util.List;

/**
 * 联系人
 */
public class Contact {

    /*联系人姓名*/
    private String contactName;

    /*号码列表*/
    private List<Phone> phoneList;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public List<Phone> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<Phone> phoneList) {
        this.phoneList = phoneList;
    }
}
