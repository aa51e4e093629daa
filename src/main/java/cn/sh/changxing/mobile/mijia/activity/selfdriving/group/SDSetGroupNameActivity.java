/*
 * Edits a group's name. The text field is filled from the GroupInfo in the launching intent, and a
 * text watcher keeps Save enabled only while the field has content. Save, or the keyboard's send
 * action, trims the text and checks that it is not empty. It then shows a progress dialog and
 * sends SetGroupNameHttp, with this activity receiving the reply. Success returns the trimmed name
 * under "groupName" with RESULT_OK and finishes. Failure closes the dialog and shows a toast.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.view.ClearEditText;
import cn.sh.changxing.mobile.mijia.cloud.together.http.SetGroupNameHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SetGroupNameRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.dialog.ContentNoTitleDialog;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

public class SDSetGroupNameActivity extends BaseActivity implements
        View.OnClickListener, TextView.OnEditorActionListener, SetGroupNameHttp.IOnRespReceiveSetGroupNameListener {
    private ClearEditText mETGroupName;
    private ContentNoTitleDialog mContentNoTitleDialog;
    private GroupInfo mGroupInfo;
    private Button mBtnCancel, mBtnSave;
    private static MyLogger logger = MyLogger.getLogger(SDSetGroupNameActivity.class
            .getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_set_group_name);

        Intent intent = getIntent();
        // The intent must carry extras with "groupInfo"; every later step reads the group id and
        // name from it.
        mGroupInfo = intent.getExtras().getParcelable("groupInfo");
        mBtnCancel = (Button)findViewById(R.id.btn_set_group_name_cancel);
        mBtnSave = (Button)findViewById(R.id.btn_set_group_name_save);
        mETGroupName = (ClearEditText)findViewById(R.id.ed_set_group_name);
        mBtnCancel.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mETGroupName.setOnEditorActionListener(this);
        mETGroupName.addTextChangedListener(mTextWatcher);
        setGrouopNameForEditTextView(mGroupInfo.getGroupName());
        // 更新保存按钮状态
        updateSaveStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_group_name_cancel:
                // Leaves without setting a result here.
                onBackPressed();
                break;
            case R.id.btn_set_group_name_save:
                String grpoupName = mETGroupName.getText().toString().trim();
                setGroupName(grpoupName);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handledFlag = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String groupName = mETGroupName.getText().toString().trim();
            setGroupName(groupName);
            handledFlag = true;
        }
        return handledFlag;
    }

    private void setGrouopNameForEditTextView(String grpName) {
        boolean groupNameIsNull = getGroupName(mGroupInfo.getGroupName());
        if (!groupNameIsNull) {
            mETGroupName.setText(mGroupInfo.getGroupName());
        }
    }

    /**
     * Returns true when the name is null or empty, despite the getter-style name.
     */
    private boolean getGroupName(String groupName) {
        return TextUtils.isEmpty(groupName);
    }

    private void showSetGroupNameDialog() {
        mContentNoTitleDialog = new ContentNoTitleDialog(this);
        mContentNoTitleDialog.setContent(getResources().getString(
                R.string.txt_setting_group_name));
        mContentNoTitleDialog.show();
    }

    /**
     * Precondition: the dialog was created by showSetGroupNameDialog. Both response callbacks run
     * only after that, since the request is sent right after the dialog is shown.
     */
    private void closeSetGroupNameDialog() {
        if (mContentNoTitleDialog.isShowing()) {
            mContentNoTitleDialog.dismiss();
        }
    }

    /**
     * Example: "  Team  " becomes "Team" and is sent. A field holding only spaces becomes "" after
     * trimming, so no dialog appears and no request is made.
     */
    private void setGroupName(String groupName) {
        boolean isNull = getGroupName(groupName);
        if (!isNull) {
            showSetGroupNameDialog();
            setGroupName(mGroupInfo.getGroupId(), groupName);
        }
    }

    private void setGroupName(String groupId, String groupName) {

        SetGroupNameHttp setGroupNameHttp = new SetGroupNameHttp(this);
        setGroupNameHttp.setReqResultListener(this);
        SetGroupNameRequest requestInfo = new SetGroupNameRequest();
        // The group id is taken from mGroupInfo.
        requestInfo.setGroupId(mGroupInfo.getGroupId());
        requestInfo.setGroupName(groupName);
        setGroupNameHttp.start(requestInfo);
    }

    @Override
    public void onSuccessSetGroupName(String code) {
        logger.i("设置群名称成功");
        // The returned name is re-read from the field and trimmed in the same way as the value
        // that was sent.
        String groupName = getGroupName();
        Intent resIntent = new Intent();
        resIntent.putExtra("groupName", groupName);
        setResult(RESULT_OK, resIntent);
        closeSetGroupNameDialog();
        finish();
    }

    @Override
    public void onFailSetGroupName(ResponseHead resHead) {
        closeSetGroupNameDialog();
        // Used only when the server gave no response head; otherwise the text comes from
        // ErrorMessageUtil.
        String strErr = "设置群名称失败";
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
        }
        logger.d("onFailSetGroupName:" + strErr);
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }

    private String getGroupName() {
        return mETGroupName.getText().toString().trim();
    }

    /**
     * Uses the untrimmed text; trimming happens only when the name is sent.
     */
    private void updateSaveStatus() {
        String groupName = mETGroupName.getText().toString();
        if (FileUtils.isTextEmpty(groupName)) {
            mBtnSave.setEnabled(false);
        } else {
            mBtnSave.setEnabled(true);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the setText in onCreate, so Save tracks the field's
            // current content.
            updateSaveStatus();
        }
    };
}
