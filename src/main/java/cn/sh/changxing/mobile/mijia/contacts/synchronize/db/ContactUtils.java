/*
 * Reads and rewrites the phone's address book through the ContactsContract provider, and builds
 * the data that the sync flow sends and compares. getAllContacts is the common source: it collects
 * each contact that has a phone number, with its numbers and type codes, sorted by the pinyin of
 * the name. getUploadRequestBody pairs that list with the snapshot string kept in the "snapshot"
 * preferences file, which putSnapshotToDB overwrites. getMD5String and updateContacts both use
 * createString, a comma-joined signature of names, numbers and types, to detect changes.
 * updateContacts replaces changed contacts with entries from a merged list.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.Contact;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.ContactsUploadRequestBody;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.Phone;
import cn.sh.changxing.mobile.mijia.utils.CharConvertUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 联系人操作
 */
public class ContactUtils {

    private Context mContext;

    private String LOG_TAG = "ContactUtils";/* 日志标签 */

    public ContactUtils(Context context) {
        mContext = context;
    }

    /**
     * 获取通讯录列表
     * 
     * @return
     */
    public List<Contact> getAllContacts() {
        ContentResolver cr = mContext.getContentResolver();
        List<Contact> contactList = new ArrayList<Contact>();

        // Queries every aggregated contact; those without a phone number are skipped below, so the
        // result holds only contacts flagged as having at least one number.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            Contact contact = new Contact();

            List<Phone> phoneList = new ArrayList<Phone>();

            int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // Keeps the last number read, which is used only by the summary log line.
            String phoneNumber = "";
            int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            Log.i(LOG_TAG, "hasPhone:" + hasPhone);
            if (hasPhone == 1) {
                contact.setContactName(name);
                Log.i(LOG_TAG, "name:" + name);

                Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null,
                        null);
                if (phones != null) {
                    while (phones.moveToNext()) {
                        phoneNumber = phones.getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // 获取号码备注
                        String remark = phones.getString(phones
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        // 封装号码和备注
                        Phone mPhone = new Phone();
                        // The remark is the Phone.TYPE column read as a string, so it holds a
                        // numeric type code, and updateContacts writes it back into that same
                        // column.
                        mPhone.setPhone(phoneNumber);
                        mPhone.setRemark(remark);
                        // 将号码和备注放入集合
                        phoneList.add(mPhone);

                        Log.i(LOG_TAG, "phone:" + phoneNumber + "-----remark:" + remark);

                    }
                }
                if (phones != null) {
                    phones.close();
                }
                // A contact whose phone query returns no rows is still added, with an empty phone
                // list.
                contact.setPhoneList(phoneList);

                contactList.add(contact);
                Log.i(LOG_TAG, "获取到的联系人信息，name：" + name + "号码:" + phoneNumber);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // 将列表按照联系人姓名字母顺序排序
        if (contactList != null && contactList.size() > 0) {
            // Collections.sort is stable, so contacts whose pinyin is equal keep the provider's
            // query order.
            Collections.sort(contactList, new Comparator<Contact>() {

                @Override
                public int compare(Contact lhs, Contact rhs) {
                    // If pinyin conversion or upper-casing throws, temp stays 0 and the pair
                    // counts as equal.
                    int temp = 0;
                    try {
                        // 获取联系人姓名的全拼并进行大写转换
                        String pingyin1 = CharConvertUtil.getPingYin(lhs.getContactName()).toUpperCase();
                        // 获取另一联系人姓名的全拼并进行大写转换
                        String pingyin2 = CharConvertUtil.getPingYin(rhs.getContactName()).toUpperCase();

                        temp = pingyin1.compareTo(pingyin2);

                    } catch (Exception e) {

                    }
                    return temp;

                }
            });
        }

        return contactList;
    }

    /**
     * 将合并后的通讯录写回手机：有变化或已不在合并结果中的联系人删除，合并结果中手机没有的联系人添加
     */
    public void updateContacts(List<Contact> mergedList) {
        ContentResolver cr = mContext.getContentResolver();
        // Maps each current name to its one-contact signature; when two contacts share a name, the
        // later one in sorted order wins.
        Map<String, String> phoneContacts = new HashMap<String, String>();
        for (Contact contact : getAllContacts()) {
            phoneContacts.put(contact.getContactName(), createString(Collections.singletonList(contact)));
        }
        Set<String> mergedNames = new HashSet<String>();
        List<Contact> insertList = new ArrayList<Contact>();
        Set<String> insertNames = new HashSet<String>();
        for (Contact contact : mergedList) {
            mergedNames.add(contact.getContactName());
            // A merged contact is queued for insertion when its signature differs from the
            // phone's, or when its name is absent, since get then returns null. Example: the phone
            // has Li with 123 type 2, and the merged list has Li with 123 type 2 and 456 type 1.
            // "Li,123,2" differs from "Li,123,2,456,1", so Li is deleted and reinserted.
            if (!createString(Collections.singletonList(contact)).equals(phoneContacts.get(contact.getContactName()))) {
                insertList.add(contact);
                insertNames.add(contact.getContactName());
            }
        }
        // Uses the same has-phone filter as getAllContacts, so contacts without numbers are never
        // deleted here.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1", null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Deletes phone contacts that are missing from the merged list, as well as those about
            // to be reinserted. The delete goes through RawContacts by aggregate id, so every raw
            // contact joined into that aggregate is removed.
            if (!mergedNames.contains(name) || insertNames.contains(name)) {
                cr.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "=?",
                        new String[] { cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)) });
            }
        }
        cursor.close();
        // Insertion runs after the delete pass, so the freshly written contacts, whose names are
        // in insertNames, are not removed by it.
        for (Contact contact : insertList) {
            ContentValues values = new ContentValues();
            // An empty ContentValues creates a raw contact with default columns; the id parsed
            // from the returned URI links the name row and phone rows below.
            long rawContactId = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, values));
            // The same ContentValues object is reused for the name row, while the phone loop
            // starts a fresh one per number so that no name columns carry over.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getContactName());
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
            // Each merged contact needs a non-null phone list here; createString tolerates a null
            // list, but this loop does not.
            for (Phone phone : contact.getPhoneList()) {
                values = new ContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.getPhone());
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone.getRemark());
                cr.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }
    }

    /**
     * 获取上传请求体
     * 
     * @return
     */
    public ContactsUploadRequestBody getUploadRequestBody() {
        ContactsUploadRequestBody requestBody = new ContactsUploadRequestBody();

        /* 获取上次保存到Sharedpreferences的快照 */
        SharedPreferences mShared = mContext.getSharedPreferences("snapshot",
                Context.MODE_PRIVATE);
        // Falls back to the default value when no snapshot has been saved yet, as before the first
        // completed download.
        String snapshot = mShared.getString("snapshot", "");

        requestBody.setSnapshot(snapshot);

        List<Contact> contactsList = new ArrayList<Contact>();
        contactsList = getAllContacts();

        requestBody.setContactList(contactsList);
        return requestBody;
    }

    /**
     * 将新的快照保存到SharePreferences
     */
    public void putSnapshotToDB(String snapshot) {
        SharedPreferences mShared;
        mShared = mContext.getSharedPreferences("snapshot", Context.MODE_PRIVATE);
        // commit writes synchronously, so the next getUploadRequestBody reads the new snapshot.
        mShared.edit().putString("snapshot", snapshot).commit();
    }

    /*获取md5字符串*/
    public String getMD5String(){

        // Hashes the signature of the whole sorted list, so any added, removed or changed name,
        // number or type, or a change in order, changes the hashed string.
        return md5(createString(getAllContacts()));

    }
    /*md5*/
    private String md5(String valuestring) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(valuestring.getBytes("UTF-8"));
            byte messageDigest[] = md.digest();

            StringBuffer HexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // %02x pads each byte to two lowercase hex digits (a byte of 10 gives "0a"), so
                // the 16-byte MD5 digest yields 32 characters.
                HexString.append(String.format("%02x", aMessageDigest));
            }

            Log.i("md5.......", HexString.toString());
            return HexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable, after the stack trace is printed.
        return "";
    }
    /*生成一个未经过MD5处理的原始字符串*/
    private String createString(List<Contact> conatacts) {

        // Appends name, then number and type for each phone, all followed by commas. Phones with a
        // null or empty number are skipped, and a null type is appended as the text "null".
        // Example: Li with 123 type 2, followed by Wang with no phones, gives "Li,123,2,Wang".
        StringBuffer temp = new StringBuffer();
        if (conatacts != null) {

            for (Contact contact : conatacts) {
                temp.append(contact.getContactName()).append(",");
                List<Phone> phoneList = contact.getPhoneList();
                if (phoneList != null) {
                    for (Phone phone : phoneList) {
                        String tempPhone = phone.getPhone();
                        String tempPhoneRemark=phone.getRemark();
                        if (tempPhone != null && !"".equals(tempPhone)) {
                            temp.append(tempPhone).append(",");
                            temp.append(tempPhoneRemark).append(",");
                        }
                    }
                }
            }
            // 去掉末尾的逗号
            if (temp.length() > 0) {
                // Only the final comma is dropped; a null or empty list yields an empty result.
                temp.delete(temp.length() - 1, temp.length());
            }
        }
        
       
        Log.i("md5 string...", temp.toString()); 
       
        return temp.toString();
    }

}
