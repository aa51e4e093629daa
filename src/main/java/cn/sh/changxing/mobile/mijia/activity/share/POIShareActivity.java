/*
 * Lets the user pick phone contacts and bound cars as recipients for sharing a point of interest.
 * It sends that selection to a share service and texts any numbers the service reports as unsent.
 * On first creation an AsyncTask reads the device contacts into mDatas off the main thread. Its
 * onPostExecute then hands the rows to the adapter and fetches the car list, whose bound cars are
 * put in front under a header row. Clicks, select-all and getShareObjectList all read mDatas,
 * where type 1 marks a car, 2 a contact and 3 a header. After a successful share, unsent numbers
 * appear in a dialog whose confirm button returns to onClick to send SMS and record them in the
 * sent box.
 */
package cn.sh.changxing.mobile.mijia.activity.share;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarList;
import cn.sh.changxing.mobile.mijia.cloud.share.SharePosition;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareRequest;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareResponse;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.ShareObject;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.SharePhoneNumItem;
import cn.sh.changxing.mobile.mijia.dialog.share.ShareSendMessageDialog;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.CharConvertUtil;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.IllegalClickUtil;
import cn.sh.changxing.mobile.mijia.view.lbs.SideBar;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.ContactAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.ContactEntity;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.DataMode;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own click, list-item and share-response listener, and it is also passed to
 * the send dialog, so that dialog's confirm click arrives in onClick.
 */
public class POIShareActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SharePosition.OnRespReceiveListener {
    /**
     * Rows in display order: an optional car header and cars, then a contact header and contacts.
     * It starts empty, so onCreate loads data unless a saved list was restored.
     */
    private List<DataMode> mDatas = new ArrayList<>();
    /**
     * Sorted device contacts, saved and restored together with mDatas.
     */
    private List<ContactEntity> mContacts;
    /**
     * Rows for bound cars only, with a header row at index 0 when there is at least one.
     */
    private List<DataMode> mCars;
    private static MyLogger logger = MyLogger.getLogger("ContactsPickFragment");
    private ImageButton mReturnButton;
    private TextView mTitle;
    private TextView mSelectAll;
    private TextView mConfirm;
    private ListView mContactListView;
    private ContactAdapter mContactAdapter;
    private SideBar mIndexbar;
    private AsyncTry mAnsy;
    private GetMyCarList mGetMyCarList;
    private PoiInfoEx mPoiInfo;
    private SharePosition httpLogic;
    private ShareSendMessageDialog mSendMessageDialog;
    /**
     * Numbers the server reported as unsent. They are saved across recreation only while the send
     * dialog is showing.
     */
    private List<SharePhoneNumItem> sendList;
    /**
     * Last share response. The dialog's confirm click prefers its data over the restored sendList
     * and mMessageContent, and it is null after recreation.
     */
    private PositionShareResponse shareResponse;
    private String mMessageContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lbs_share_user_select);
        // The intent must carry a PoiInfoEx under "share_info", because doPositionShare reads its
        // address and location without checks.
        mPoiInfo = (PoiInfoEx) getIntent().getExtras().getSerializable("share_info");
        if (savedInstanceState != null) {
            mDatas = savedInstanceState.getParcelableArrayList("mDatas");
            mContacts = savedInstanceState.getParcelableArrayList("mContacts");
            sendList = savedInstanceState.getParcelableArrayList("sendList");
            mMessageContent = savedInstanceState.getString("messageContent");
        }
        getControlObjects();
        setControlObjects();
        // A restored non-empty list skips reloading. A restored unsent list means the dialog was
        // open when state was saved, so it is shown again.
        if (mDatas != null && mDatas.size() > 0) {
            mContactAdapter.setContacts(mDatas, mContacts);
            if (sendList != null && sendList.size() > 0) {
                showSendTipDialog();
            }
        } else {
            // GetMyCarList must exist before the task starts, because the task's onPostExecute
            // calls getMyCarList, which uses it. The load dialog shown here stays up until the car
            // request succeeds or fails.
            mGetMyCarList = new GetMyCarList();
            showLoadDialog();
            mAnsy = new AsyncTry();
            mAnsy.execute(new String[]{"initContact"});
        }
    }

    /**
     * Must run before setControlObjects, which registers listeners on the views found here.
     */
    private void getControlObjects() {
        mContactListView = (ListView) findViewById(R.id.share_user_contact_listview);
        mContactListView.setOnItemClickListener(this);

        mIndexbar = (SideBar) findViewById(R.id.indexbar);
        mContactAdapter = new ContactAdapter(this);
        mContactListView.setAdapter(mContactAdapter);
        mIndexbar.setListView(mContactListView);
        mReturnButton = (ImageButton) findViewById(R.id.fragment_contact_pick_title_back);
        mTitle = (TextView) findViewById(R.id.fragment_contact_pick_title_text);
        mTitle.setText(R.string.share_pick_contacts);
        mSelectAll = (TextView) findViewById(R.id.fragment_contact_pick_selectall);
        mConfirm = (TextView) findViewById(R.id.fragment_contact_pick_confrim);
    }

    private void setControlObjects() {
        mReturnButton.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the select-all label whenever the screen returns to the foreground.
        updateSelectedStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called only after contacts are loaded, so cars are inserted ahead of rows already in mDatas.
     */
    private void getMyCarList() {
        logger.e("--------------getMyCarList----------------------");
        mGetMyCarList.setReqResultListener(new GetMyCarList.OnRespReceiveListener() {

            @Override
            public void onSuccess(List<MyCarInfo> baseInfoList) {
                dismissLoadDialog();
                boolean isHasBindedCar = false;
                if (baseInfoList != null) {
                    int size = baseInfoList.size();
                    if (size > 0) {
                        mCars = new ArrayList<DataMode>();
                        for (int i = 0; i < size; i++) {
                            MyCarInfo item = baseInfoList.get(i);
                            // Only cars with bind flag "1" become rows. Their car number doubles
                            // as the row id, so it has to parse as an int.
                            if (item.getBindFlg().equals("1")) {
                                DataMode carItem = new DataMode();
                                carItem.type = 1;
                                carItem.contact = new ContactEntity(Integer.parseInt(item
                                        .getCarNumber()), item.getCarName(), item.getCarNumber());
                                mCars.add(carItem);
                                isHasBindedCar = true;
                            }
                        }
                        // The header goes in only when a car was added. For example, two bound
                        // cars give [header, car, car], which then precede the contact rows.
                        if (isHasBindedCar) {
                            DataMode carItem = new DataMode();
                            carItem.type = 3;
                            carItem.contact = new ContactEntity(-1, getString(R.string.mycar), "");
                            mCars.add(0, carItem);
                        }
                        // If the list was non-empty but nothing was bound, mCars is empty and this
                        // adds nothing.
                        mDatas.addAll(0, mCars);
                        mContactAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(ResponseHead resHead) {
                dismissLoadDialog();
                showToast(CXApplication.getInstance(),
                        ErrorMessageUtil.getErrorMsg(CXApplication.getInstance(), resHead));
            }

            @Override
            public void onSuccessBindList(List<MyCarInfo> baseInfoList) {
            }
        });
        mGetMyCarList.start(false);
    }

    /**
     * Runs on the background thread. It rebuilds mDatas as a contact header plus one type-2 row
     * per contact, and with no contacts mDatas stays empty.
     */
    private void initContactAsync() {
        mDatas.clear();
        mContacts = getAllContacts();
        if (mContacts != null && mContacts.size() > 0) {
            DataMode headerItem = new DataMode();
            headerItem.type = 3;
            ContactEntity headerEntity = new ContactEntity();
            headerEntity.setName(getString(R.string.share_contact));
            headerItem.contact = headerEntity;
            mDatas.add(headerItem);
            for (ContactEntity entity : mContacts) {
                DataMode contactItem = new DataMode();
                contactItem.type = 2;
                contactItem.contact = entity;
                mDatas.add(contactItem);
            }
        }
        logger.d("获取到了联系人信息" + mDatas.size());
    }

    /**
     * Issues one query over all contacts, then one phone query for each contact flagged as having
     * a number. It returns the contacts sorted by the upper-cased pinyin of their names.
     */
    private List<ContactEntity> getAllContacts() {
        ContentResolver resolver = getContentResolver();
        List<ContactEntity> contacts = new ArrayList<ContactEntity>();
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
            String phone = "";
            // Contacts without a number keep phone "", which formatPone later rejects when the
            // contact is chosen.
            if (cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) == 1) {
                Cursor pc = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + id,
                        null, null);
                // Only the first phone row of a contact is used, even if it has several.
                if (pc != null && pc.moveToNext()) {
                    phone = pc.getString(pc.getColumnIndex(Phone.NUMBER));
                }
                if (pc != null) {
                    pc.close();
                }
            }
            contacts.add(new ContactEntity(id, name, phone));
            logger.i("获取到的联系人信息，name：" + name + "号码:" + phone);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (contacts != null && contacts.size() > 0) {
            Collections.sort(contacts, new Comparator<ContactEntity>() {

                @Override
                public int compare(ContactEntity lhs, ContactEntity rhs) {
                    // If pinyin conversion throws, the pair compares as equal and keeps its
                    // relative order.
                    int i = 0;
                    try {
                        i = CharConvertUtil.getPingYin(lhs.getName()).toUpperCase()
                                .compareTo(CharConvertUtil.getPingYin(rhs.getName()).toUpperCase());
                    } catch (Exception e) {

                    }
                    return i;
                }
            });
        }
        return contacts;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks, as judged by IllegalClickUtil, are dropped.
        if (IllegalClickUtil.isIllegalClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.fragment_contact_pick_title_back:
                onBackPressed();
                break;
            case R.id.fragment_contact_pick_selectall:
                if (mDatas.size() == 0) {
                    // 没有可选联系人，不做任何操作
                } else {
                    mContactAdapter.onSelectAllClicked();
                    updateSelectedStatus();
                }
                break;
            case R.id.fragment_contact_pick_confrim:
                // A null or empty result, meaning nothing selected or every chosen number invalid,
                // gives the same "no contact" toast.
                List<ShareObject> dataList = getShareObjectList();
                if (dataList != null && dataList.size() > 0) {
                    doPositionShare(dataList);
                } else {
                    showToast(CXApplication.getInstance(), R.string.share_position_contact_null);
                }
                break;
            // This is the send dialog's confirm button. It texts each unsent number with the
            // server's message, falling back to the restored fields when there is no response
            // object after recreation.
            case R.id.share_send_dialog_confirm:
                if (shareResponse != null) {
                    sendList = shareResponse.getUnSendPhonList();
                    mMessageContent = shareResponse.getMessageContent();
                }
                if (sendList != null && sendList.size() > 0) {
                    String content = mMessageContent;
                    if (!FileUtils.isTextEmpty(content)) {
                        for (int i = 0; i < sendList.size(); i++) {
                            String address = sendList.get(i).getPhoneNumber();
                            if (!FileUtils.isTextEmpty(address)) {
                                doSend(content, address);
                            }
                        }
                    }
                }
                // The screen closes whether or not any message was sent.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request from the POI, with coordinate format "1" and latitude and longitude as
     * decimal strings. The result comes back through onSuccess or onFail.
     */
    private void doPositionShare(List<ShareObject> dataList) {
        showLoadDialog();
        httpLogic = new SharePosition(this);
        httpLogic.setReqResultListener(this);
        PositionShareRequest request = new PositionShareRequest();
        request.setAddr(mPoiInfo.address);
        request.setCoordinateFormat("1");
        request.setLat(mPoiInfo.location.latitude + "");
        request.setLon(mPoiInfo.location.longitude + "");
        request.setShareObjectList(dataList);
        httpLogic.start(request);
    }

    /**
     * Strips every non-digit and keeps the last 11 digits. For example, "+86 139 1234 5678"
     * becomes "8613912345678" and then "13912345678". Empty input or fewer than 11 digits returns
     * null.
     */
    private String formatPone(String address) {
        if (!FileUtils.isTextEmpty(address)) {
            String phone = address.replaceAll("\\D", "");
            int size = phone.length();
            if (size >= 11) {
                return phone.substring(size - 11);
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are not selectable. The write-back into mDatas assumes adapter positions
        // match mDatas indexes.
        DataMode item = (DataMode) mContactAdapter.getItem(position);
        if (item != null && item.type != 3) {
            item.isSelected = !item.isSelected;
            mDatas.set(position, item);
            logger.d("data " + position + "---selected:" + mDatas.get(position).type);
            mContactAdapter.notifyDataSetChanged();
            updateSelectedStatus();
        }
    }

    /**
     * If unsent numbers exist but the message is empty, no dialog or toast is shown and the screen
     * stays open. Only an empty unsent list counts as full success and closes the screen.
     */
    @Override
    public void onSuccess(PositionShareResponse response) {
        dismissLoadDialog();
        shareResponse = response;
        mMessageContent = response.getMessageContent();
        sendList = response.getUnSendPhonList();
        if (sendList != null && sendList.size() > 0) {
            String content = response.getMessageContent();
            if (!FileUtils.isTextEmpty(content)) {
                showSendTipDialog();
            }
        } else {
            showToast(CXApplication.getInstance(), R.string.share_success_tip);
            onBackPressed();
        }
    }

    @Override
    public void onFail(ResponseHead resHead) {
        dismissLoadDialog();
        // A null head has no server error to translate, so a generic failure text is shown.
        if (resHead != null) {
            showToast(CXApplication.getInstance(),
                    ErrorMessageUtil.getErrorMsg(CXApplication.getInstance(), resHead));
        } else {
            showToast(CXApplication.getInstance(), R.string.share_fail_tip);
        }
    }

    /**
     * Loads contacts in the background. Only the "initContact" command does work; any other yields
     * -1, in which case the adapter is not updated.
     */
    class AsyncTry extends AsyncTask<String, ProgressDialog, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int result = -1;
            if ("initContact".equals(params[0])) {
                initContactAsync();
                result = 1;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case 1:
                    mContactAdapter.setContacts(mDatas, mContacts);
                    break;
                default:
                    break;
            }
            // The car request is made regardless of the result, only after contact rows exist.
            getMyCarList();
        }

    }

    /**
     * Messages longer than 70 characters are split with divideMessage and sent as multipart, so 71
     * characters takes the multipart path. Exceptions are caught per number, so the remaining
     * numbers are still tried, and the sent-box record is written only when the send call did not
     * throw.
     */
    private void doSend(String content, String address) {
        SmsManager sms = SmsManager.getDefault();
        int type = 1;
        if (content.length() > 70) {
            type = 2;
        }
        switch (type) {
            case 1:
                try {
                    sms.sendTextMessage(address, null, content, null, null);
                    writeToDataBase(address, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    ArrayList<String> msgs = sms.divideMessage(content);
                    sms.sendMultipartTextMessage(address, null, msgs, null, null);
                    writeToDataBase(address, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inserts the message into the SMS sent box as already read, so it appears in the messaging
     * history.
     */
    private void writeToDataBase(String phoneNumber, String smsContent) {
        ContentValues values = new ContentValues();
        values.put("date", System.currentTimeMillis());
        values.put("address", phoneNumber);
        values.put("body", smsContent);
        values.put("type", "2"); //type 2：已发送
        values.put("read", "1");
        getContentResolver().insert(Uri.parse("content://sms/sent"), values);
    }

    /**
     * Select-all takes every row. Headers drop out because only types 1 and 2 produce share
     * objects.
     */
    private List<ShareObject> getShareObjectList() {
        List<DataMode> selectDatas = new ArrayList<DataMode>();
        if (mContactAdapter.isSelectAll()) {
            // This aliases mDatas rather than copying it. It is only read here.
            selectDatas = mDatas;
        } else if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                DataMode item = mDatas.get(i);
                if (item.isSelected) {
                    selectDatas.add(item);
                }
            }
        }
        if (selectDatas.size() > 0) {
            List<ShareObject> list = new ArrayList<ShareObject>();
            for (int i = 0; i < selectDatas.size(); i++) {
                DataMode item = selectDatas.get(i);
                if (item.type == 1) {
                    // Cars are shared as kind "1", using their car number as the address.
                    list.add(new ShareObject("1", item.contact.getPhone()));
                } else if (item.type == 2) {
                    // Contacts are shared as kind "2" with the normalized number. An invalid
                    // number triggers a toast naming the contact, and that contact is left out.
                    String phone = formatPone(item.contact.getPhone());
                    logger.d("-------------phone:" + phone);
                    if (phone != null) {
                        list.add(new ShareObject("2", phone));
                    } else {
                        showToast(CXApplication.getInstance(), getString(R.string.share_phone_format_eror, item.contact.getName()));
                    }
                }
            }
            return list;
        }
        // Returns null when nothing was selected.
        return null;
    }

    private void updateSelectedStatus() {
        // The label shows deselect while the adapter reports everything selected, and select-all
        // otherwise, including before the adapter exists.
        if (mContactAdapter != null && mContactAdapter.isSelectAll()) {
            mSelectAll.setText(R.string.favorite_poi_fragment_deselect_all);
        } else {
            mSelectAll.setText(R.string.favorite_poi_fragment_select_all);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The casts rely on both lists being ArrayLists, whether from the field initializer,
        // getAllContacts or the restored Bundle.
        outState.putParcelableArrayList("mDatas", (ArrayList<DataMode>) mDatas);
        outState.putParcelableArrayList("mContacts", (ArrayList<ContactEntity>) mContacts);
        // The unsent list and message are saved only while the dialog is visible, which is what
        // makes onCreate reopen it after recreation.
        if (mSendMessageDialog != null && mSendMessageDialog.isShowing()) {
            outState.putParcelableArrayList("sendList", (ArrayList<SharePhoneNumItem>) sendList);
            outState.putString("messageContent", mMessageContent);
        }
    }

    private void showSendTipDialog() {
        // The activity is passed as the dialog's click listener, so its confirm button is handled
        // in onClick.
        mSendMessageDialog = new ShareSendMessageDialog(this, sendList, this);
        mSendMessageDialog.show();
    }

}
