/*
 * Changes the account password with two fields, the old password and the new one. Confirm is
 * enabled only while both fields hold 6 to 20 characters. Pressing it checks that neither field is
 * empty, shows a loading dialog and sends SetPassword. A toggle button unmasks the new password
 * only while that field has text. Success returns to the user info screen; failure shows a toast
 * and stays.
 */
package cn.sh.changxing.mobile.mijia.fragment.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity.UIFragmentType;
import cn.sh.changxing.mobile.mijia.cloud.login.SetPassword;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.KeyBoardUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

public class UserInfoModifyPWFragment extends BaseFragment
		implements View.OnClickListener, SetPassword.OnSetPasswordListener {

	private static MyLogger logger = MyLogger.getLogger(UserInfoModifyPWFragment.class.getSimpleName());

	private TextView mBack;
	private TextView mConfirm;
	private ImageButton mShowPw;
	private EditText mOldPWEd;
	private EditText mNewPWEd;
	/**
	 * Tracks whether the new password is shown unmasked, and must match the field's transformation
	 * method and the toggle icon.
	 */
	private boolean mIsShowPW = false;
	private DialogLoading mProgressDialog;

	private SetPassword mSetPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_info_modify_pw, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getControlObject finds the views and creates the request; setControlObject then
		// registers listeners on them; updateShowPWButton sets the toggle's first state, which is
		// unclickable while the new field is empty.
		getControlObject();
		setControlObject();
		updateShowPWButton();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	private void getControlObject(){
		View view = getView();
		// Resets the flag each time the view is set up, matching the masked default of a freshly
		// inflated field.
		mIsShowPW = false;

		mBack = (TextView) view.findViewById(R.id.modify_pw_back);
		mConfirm = (TextView) view.findViewById(R.id.modify_pw_confirm);
		mShowPw = (ImageButton) view.findViewById(R.id.modify_pw_show_pw);
		mOldPWEd = (EditText) view.findViewById(R.id.modify_pw_old_pw_txt);
		mNewPWEd = (EditText) view.findViewById(R.id.modify_pw_new_pw_txt);

		mSetPassword = new SetPassword();
	}

	private void setControlObject(){
		mBack.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mShowPw.setOnClickListener(this);
		mSetPassword.setReqResultListener(this);
		// Starts disabled because the watchers only run when the text is edited.
		mConfirm.setEnabled(false);
		mOldPWEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both bounds are inclusive and the text is not trimmed. Lengths 6 and 20 pass,
				// but 5 or 21 in either field disables Confirm.
				if (mOldPWEd.getText().toString().length() < 6
						|| mOldPWEd.getText().toString().length() > 20
						|| mNewPWEd.getText().toString().length() < 6
						|| mNewPWEd.getText().toString().length() > 20) {
					mConfirm.setEnabled(false);
				} else {
					mConfirm.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mNewPWEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs first, so that emptying the new field masks it again and resets the flag.
				updateShowPWButton();

				if (mOldPWEd.getText().toString().length() < 6
						|| mOldPWEd.getText().toString().length() > 20
						|| mNewPWEd.getText().toString().length() < 6
						|| mNewPWEd.getText().toString().length() > 20) {
					mConfirm.setEnabled(false);
				} else {
					mConfirm.setEnabled(true);
				}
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
	 * Called on every edit of the new field; the icon is not changed here.
	 */
	private void updateShowPWButton() {
		if (StringUtils.isEmpty(mNewPWEd.getText().toString())) {
			mShowPw.setClickable(false);
			mNewPWEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mIsShowPW = false;
		} else {
			mShowPw.setClickable(true);
		}
	}

	protected void showLoadDialog() {
		if (mProgressDialog == null) {
            mProgressDialog = new DialogLoading(mActivity);
        }

        if(!mProgressDialog.isShowing()) {

            mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip) );
            mProgressDialog.setCancelable(true);
            // A failure in show is printed and ignored, so the password request is still sent.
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
		switch (v.getId()) {
		case R.id.modify_pw_back:
			// Hides the keyboard by using the old-password field.
			KeyBoardUtils.hideKeyBoard(mActivity, mOldPWEd);
			mActivity.backToRemoveFragment(UserInfoModifyPWFragment.class.getName());
			((UserInfoActivity) mActivity).changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);
			break;
		case R.id.modify_pw_confirm:
			setPassword();
			break;
		case R.id.modify_pw_show_pw:
			// Switches between plain and masked display and sets the icon that offers the opposite
			// action.
			if (!mIsShowPW) {
				mNewPWEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mShowPw.setImageResource(R.drawable.pic_userinfo_reset_pw_hidden);
				mIsShowPW = true;
			} else {
				mNewPWEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mShowPw.setImageResource(R.drawable.pic_userinfo_reset_pw_show);
				mIsShowPW = false;
			}
			break;
		}
	}

	private void setPassword() {
		// Because && short-circuits, an empty old password shows only its own toast and the new
		// one is not checked. Since Confirm needs at least 6 characters in each field, both checks
		// normally pass.
		if (!checkOldPasswordContent(mOldPWEd.getText().toString())
				&& !checkNewPasswordContent(mNewPWEd.getText().toString())) {
			showLoadDialog();
			mSetPassword.startSetPassword(mOldPWEd.getText().toString(), mNewPWEd.getText().toString());
		}
	}

	// Returns true (and shows a hint) when the password is empty
	public boolean checkOldPasswordContent(String pwd) {
		boolean bCheck = false;

		if ( StringUtils.isEmpty( pwd )) {
			String msgLength = mActivity.getResources().getString(R.string.login_set_old_password_edittext_hint);
			Toast.makeText(mActivity, msgLength, Toast.LENGTH_SHORT).show();
			bCheck = true;
		}

		return bCheck;
	}

	// Returns true (and shows a hint) when the password is empty
	public boolean checkNewPasswordContent(String pwd) {
		boolean bCheck = false;

		if ( StringUtils.isEmpty( pwd )) {
			String msgLength = mActivity.getResources().getString(R.string.login_set_password_edittext_hint);
			Toast.makeText(mActivity, msgLength, Toast.LENGTH_SHORT).show();
			bCheck = true;
		}

		return bCheck;
	}

	@Override
	public void onSetPasswordSuccess() {
		dismissLoadDialog();

		String msg = mActivity.getResources().getString(R.string.login_set_password_success);
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();

		logger.d("onSetPasswordSuccess...");
		mActivity.backToRemoveFragment(UserInfoModifyPWFragment.class.getName());
		((UserInfoActivity) mActivity).changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);
	}

	@Override
	public void onSetPasswordFail(ResponseHead resHead) {
		dismissLoadDialog();

		String strErr;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr = mActivity.getResources().getString(R.string.login_set_password_fail);
		}

		logger.d("onSetPasswordFail..." + strErr);
		Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
	}
}
