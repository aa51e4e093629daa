/*
 * Edits either the account user name or the nickname, chosen by the MODIFY_TYPE argument, and then
 * returns to the user info screen. onActivityCreated reads the arguments, initView sets the title,
 * warning and hint for the chosen type, and setControlObject wires the clicks, the request
 * listeners and the text watcher. For a user name, Save sends CheckAccountName, and its success
 * starts SetUserName. For a nickname, Save sends AccountInfo directly. The success callbacks read
 * the edit field again, so the value they store and broadcast is the field's text when the reply
 * arrives.
 */
package cn.sh.changxing.mobile.mijia.fragment.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity.UIFragmentType;
import cn.sh.changxing.mobile.mijia.cloud.login.AccountInfo;
import cn.sh.changxing.mobile.mijia.cloud.login.CheckAccountName;
import cn.sh.changxing.mobile.mijia.cloud.login.SetUserName;
import cn.sh.changxing.mobile.mijia.cloud.mine.entity.ChangeUserNameEntity;
import cn.sh.changxing.mobile.mijia.db.adapter.ChangeUserNameDbAdapter;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.KeyBoardUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

public class UserInfoModifyNicknameFragment extends BaseFragment
		implements View.OnClickListener, CheckAccountName.OnCheckAccountListener ,SetUserName.OnSetUserNameListener,AccountInfo.OnAccountInfoListener
{
	private static MyLogger logger = MyLogger.getLogger(UserInfoModifyNicknameFragment.class.getSimpleName());

	private ImageView mBlank;
	private TextView mCancel;
	private TextView mTitle; 
	private TextView mSave;
	private EditText mNameEdit;
	private TextView mWarning;
	private ImageView mDelete;
	private LoginDataAdapter mLoginDataAdapt;
	private ChangeUserNameDbAdapter mChangeUserNameAdapt;
	private String mNameTxt;
	/**
	 * Holds "1" or "2"; any other value leaves the title and hint unchanged, and Save then does
	 * nothing.
	 */
	private String mModifyType;
	private String mGender;
	private CheckAccountName mCheckAccountHttpReq;
	private SetUserName mSetUserNameReq;
	private AccountInfo mAccountInfoReq;
	/**
	 * Created lazily on first use and reused by every later request.
	 */
	protected DialogLoading mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_info_modify_nickname, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be created with an arguments Bundle, because getString is called on it
		// with no null check.
		Bundle bundle = getArguments();
		mNameTxt = bundle.getString("MODIFY_NAME");
		mModifyType = bundle.getString("MODIFY_TYPE");
		mGender =  bundle.getString("MODIFY_GENDER");
		// initView must run first, because setControlObject attaches listeners to the views that
		// initView finds.
		initView();
		setControlObject();
	}

	private void initView() {
		View view = getView();
		// These adapters are kept for the success callbacks, which write the new name to the login
		// preferences and the change record to the database.
		mLoginDataAdapt = new LoginDataAdapter(mActivity);
		mChangeUserNameAdapt = new ChangeUserNameDbAdapter(mActivity);
		
		mCancel = (TextView) view.findViewById(R.id.modify_nickname_back);
		mTitle = (TextView) view.findViewById(R.id.modify_nickname_title_txt);
		mSave = (TextView) view.findViewById(R.id.modify_nickname_confirm);
		mNameEdit = (EditText) view.findViewById(R.id.modify_nickname_name);
		mWarning = (TextView) view.findViewById(R.id.modify_nickname_warning);
		mDelete = (ImageView) view.findViewById(R.id.modify_nickname_delete);
		mBlank = (ImageView) view.findViewById(R.id.modify_nickname_blank);

		// "1": user name, "2": nickname
		if ("1".equals(mModifyType)) {
			mTitle.setText(mActivity.getResources().getString(R.string.mine_user_username));
			mWarning.setText(mActivity.getResources().getString(R.string.mine_user_warning));
			mNameEdit.setHint(mActivity.getResources().getString(R.string.mine_username_hint));
			mWarning.setVisibility(View.VISIBLE);
			mBlank.setVisibility(View.GONE);
		} else if ("2".equals(mModifyType)) {
			mTitle.setText(mActivity.getResources().getString(R.string.mine_user_nickname));
			mWarning.setText("");
			mNameEdit.setHint(mActivity.getResources().getString(R.string.login_dialog_input_hiht_msg));	
			mWarning.setVisibility(View.GONE);
			mBlank.setVisibility(View.VISIBLE);
		}

		// The text watcher is added later, in setControlObject, so this setText does not trigger
		// it, and the Save state has to be set explicitly here.
		mNameEdit.setText(mNameTxt);
		changeSaveBtEnable();
	}

	private void setControlObject() {
		mCancel.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mDelete.setOnClickListener(this);

		mCheckAccountHttpReq = new CheckAccountName();
		mCheckAccountHttpReq.setReqResultListener(this);
		mSetUserNameReq=new SetUserName();
		mSetUserNameReq.setReqResultListener(this);
		
		mAccountInfoReq = new AccountInfo();
		mAccountInfoReq.setReqResultListener(this);
		

		mNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeSaveBtEnable();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Enables Save only when the trimmed text is non-empty, so "   " keeps Save disabled.
	 */
	private void changeSaveBtEnable() {
		if (StringUtils.isEmpty(mNameEdit.getText().toString().trim())) {
			mSave.setEnabled(false);
		} else {
			mSave.setEnabled(true);
		}
	}
	
	protected void showLoadDialog() {
		if (mProgressDialog == null) {
            mProgressDialog = new DialogLoading(mActivity);
        }
        
        if(!mProgressDialog.isShowing()) {

            mProgressDialog.setMessage(mActivity.getString(R.string.lbs_offline_map_loading_tip) );
            // Cancelable lets the user close the dialog, but the request keeps running and its
            // callback still navigates away, unless the user has left this screen.
            mProgressDialog.setCancelable(true);        
            // Any exception from show is printed and swallowed, so the request that follows is
            // still sent.
            try {
            	mProgressDialog.show();

            } catch(Exception e) {
            	e.printStackTrace();
            }           
        }
	}
	
	protected  void dismissLoadDialog() {
        if(mProgressDialog !=null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
	}

	@Override
	public void onClick(View v) {
		String msg;
		switch (v.getId()) {
		case R.id.modify_nickname_back:
			// The cast on the next line requires the host activity to be a UserInfoActivity.
			KeyBoardUtils.hideKeyBoard(mActivity, mNameEdit);
			mActivity.backToRemoveFragment(UserInfoModifyNicknameFragment.class.getName());
			((UserInfoActivity) mActivity).changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);
			break;
		case R.id.modify_nickname_confirm:

			if ("1".equals(mModifyType)) {
				String nameTxt = mNameEdit.getText().toString().trim();
				// Length is measured after trimming, so "  abcde " has 5 characters and only shows
				// the length toast, while "abcdef" starts the check.
				if(!StringUtils.isEmpty(nameTxt)
						&& nameTxt.length() >= 6) {

					showLoadDialog();
					mCheckAccountHttpReq.startCheckAccountNameReq(nameTxt);
				} else {
					msg = getResources().getString(R.string.login_register_user_name_msg_length);
					Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				}
			} else if("2".equals(mModifyType)) {
				showLoadDialog();
				// Passes an empty string as the first argument, the edited nickname as the second,
				// and the gender from the arguments as the third.
				mAccountInfoReq.startAccountInfo("", mNameEdit.getText().toString().trim(), mGender);
			}
			break;
		case R.id.modify_nickname_delete:
			// Clearing the field fires the watcher, which disables Save.
			mNameEdit.setText("");
			break;
		}
	}

	@Override
	public void onSetUserNameSuccess(String result) {
		logger.d("onSetUserNameSuccess...");
		dismissLoadDialog();
		
		ChangeUserNameEntity changeEntity=new ChangeUserNameEntity();
		changeEntity.setUserkey(mLoginDataAdapt.getAccountKey());
		// Records the change for the current account key with flag 1.
		changeEntity.setChangeFlag(1);
		mChangeUserNameAdapt.updateChangeUserName(changeEntity);
		
		mLoginDataAdapt.setUserName(mNameEdit.getText().toString().trim());
		// Listeners tell the two kinds of edit apart by MODIFY_SUCCESS_TYPE, because the nickname
		// path sends the same action.
		Intent intent=new Intent("cn.sh.cx.mijia.userinfo.modify.name.success");
		intent.putExtra("MODIFY_SUCCESS_TYPE", mModifyType);
		intent.putExtra("MODIFY_SUCCESS_NAME", mNameEdit.getText().toString().trim());
		mActivity.sendBroadcast(intent);
		
		String messsage = mActivity.getResources().getString(R.string.login_user_info_update_success);
		Toast.makeText(mActivity, messsage, Toast.LENGTH_SHORT).show();
		
		if (!isAdded()) {
			return;
		}
		mActivity.backToRemoveFragment(UserInfoModifyNicknameFragment.class.getName());
		((UserInfoActivity) mActivity).changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);
		
	}

	@Override
	public void onSetUserNameFail(ResponseHead resHead) {
		dismissLoadDialog();
		
		String strErr = null;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr =mActivity.getResources().getString(R.string.login_set_user_name_error);
		}
		
		Log.d("AccountInfoFragment", "onSetUserNameFail:"+strErr);
		Toast.makeText(mActivity, strErr,Toast.LENGTH_SHORT).show();
		
		
		if (!isAdded()) {
			return;
		}
		mActivity.backToRemoveFragment(UserInfoModifyNicknameFragment.class.getName());
		((UserInfoActivity) mActivity).changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);
		
	}


	@Override
	public void onCheckAccountSuccess() {
		
		mSetUserNameReq.startSetUserName(mNameEdit.getText().toString().trim());
		
	}

	@Override
	public void onCheckAccountFail(ResponseHead resHead) {
		
		dismissLoadDialog();
		String strErr = null;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr =mActivity.getResources().getString(R.string.login_check_user_name_fail);
		}
		Toast.makeText(mActivity, strErr,Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void onAccountInfoSuccess(String result) {
		dismissLoadDialog();
		
		mLoginDataAdapt.setAccountNickName(mNameEdit.getText().toString().trim());
		Intent intent=new Intent("cn.sh.cx.mijia.userinfo.modify.name.success");
		intent.putExtra("MODIFY_SUCCESS_TYPE", mModifyType);
		intent.putExtra("MODIFY_SUCCESS_NAME", mNameEdit.getText().toString().trim());
		mActivity.sendBroadcast(intent);
		
		String messsage = mActivity.getResources().getString(R.string.login_user_info_update_success);
		Toast.makeText(mActivity, messsage, Toast.LENGTH_SHORT).show();
		
		if (!isAdded()) {
			return;
		}
		mActivity.backToRemoveFragment(UserInfoModifyNicknameFragment.class.getName());
		((UserInfoActivity) mActivity).changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);

		
	}

	@Override
	public void onAccountInfoFail(ResponseHead resHead) {
		dismissLoadDialog();
		
		String strErr = null;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr = mActivity.getResources().getString(R.string.login_user_info_update_error);
		}
		Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
		
		if (!isAdded()) {
			return;
		}
		mActivity.backToRemoveFragment(UserInfoModifyNicknameFragment.class.getName());
		((UserInfoActivity) mActivity).changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);
	}
}
