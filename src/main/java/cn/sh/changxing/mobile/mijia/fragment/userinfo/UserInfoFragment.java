/*
 * Shows the logged-in account's profile (user name, nickname, gender, masked phone and a round
 * head picture) from LoginDataAdapter, and lets the user change each item through fragments hosted
 * by UserInfoActivity or through bottom menu dialogs. A new head picture comes from the camera or
 * from PhotoPickActivity and is handed to the cropping fragment. When the cropping fragment
 * broadcasts its success action, the stored head file is uploaded; the image is then fetched back,
 * saved and redrawn. Gender changes go through an AccountInfo request, and its callbacks update
 * both the views and the stored values. The broadcast receiver is registered in onActivityCreated
 * and unregistered in onDetach, and the temporary camera file is deleted whenever an upload ends.
 */
package cn.sh.changxing.mobile.mijia.fragment.userinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.PhotoPickActivity;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity.UIFragmentType;
import cn.sh.changxing.mobile.mijia.cloud.login.AccountInfo;
import cn.sh.changxing.mobile.mijia.cloud.login.AccountInfo.OnAccountInfoListener;
import cn.sh.changxing.mobile.mijia.cloud.login.UploadImage;
import cn.sh.changxing.mobile.mijia.cloud.login.UploadImage.OnUploadImageListener;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.logic.comm.CircleImageDrawable;
import cn.sh.changxing.mobile.mijia.logic.login.AccountManageLogic;
import cn.sh.changxing.mobile.mijia.logic.login.ImageFileLogic;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.SharePreferUtils;
import cn.sh.changxing.mobile.mijia.utils.image.ImageLoader;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.navisdk.util.common.StringUtils;

import java.io.File;
import java.util.List;

public class UserInfoFragment extends BaseFragment implements OnClickListener, OnUploadImageListener, OnAccountInfoListener
{
	/**
	 * One logger shared by all instances, tagged with the class's simple name.
	 */
	private static MyLogger logger = MyLogger.getLogger(UserInfoFragment.class.getSimpleName());
	
	/**
	 * Cached profile values, filled in initViewData. After initViewData or onHiddenChanged, mPhone
	 * holds the masked form of the number, so later click handling only sees the masked value.
	 */
	private String mAccountName = "";
	private String mNickName = "";
	private String mGender = "";
	private String mPhone = "";

    // 头像临时文件路径
	public static String TEMP_PHOTO_FILE_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/userInfoCache/";
    /**
     * Base path without an extension. getFilePath appends ".jpg", and its folder is created on
     * demand when the head picture is tapped.
     */
    public static String TEMP_PHOTO_FILE_PATH = Environment.getExternalStorageDirectory() + "/userInfoCache/photo_temp_userInfo";
    /**
     * Matched in onActivityResult to pick out the album picker's result.
     */
    private final int REQUESTCODE_SELECT_PIC = 1;
    private final int IMAGE_VIEW_SIZE = 100;
    
	private TextView mUserNameTv;
	private TextView mNickNameTv;
	private TextView mPhoneTv;
	private TextView mGenderTv;
	private ImageView mHeadPic;
	private TextView mExit;
	private ImageButton mBack;
	private RelativeLayout mUserNameLayout;
	private RelativeLayout mNickNameLayout;
	private RelativeLayout mGenderLayout;
	private RelativeLayout mPhoneLayout;
	private RelativeLayout mChangePwLayout;
	/**
	 * Created in getControlObject, registered in registBroadCast and unregistered in onDetach, so
	 * those calls must stay paired.
	 */
	private ModifySuccessReceiver mReceiver;

	private ImageView userNamePointer;
    private LoginDataAdapter mLoginDataAdapt;
    private UploadImage mUploadImage;
    /**
     * Created lazily by showLoadDialog and reused afterwards.
     */
    private DialogLoading mProgressDialog;
	private String mUploadPath;
	/**
	 * Reports back to this fragment through OnAccountInfoListener once setControlObject has wired
	 * it.
	 */
	private AccountInfo mAccountInfoReq;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // ShareSDK is initialised here so that the logout branch of onClick can look up the
        // third-party platform.
        ShareSDK.initSDK(mActivity);
        // The order matters: getControlObject creates the views, mReceiver and mLoginDataAdapt
        // that the next three calls use.
        getControlObject();
        setControlObject();
        registBroadCast();
        initViewData();
    }
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // A temp jpeg only appears after the camera has written to it. Each resume while that file
	    // exists therefore opens the cropping fragment, which is why the file is deleted before a
	    // new pick and after every upload result.
	    if(checkCameraOk())
	    {
    	    //进入裁剪
            Bundle bundle = new Bundle();
            bundle.putString("filePath", getFilePath());
            ((UserInfoActivity) mActivity)
                    .changeFragment(
                            UIFragmentType.FRAGMENT_TYPE_CUTTING_PIC,
                            bundle);
	    }
	}
	
	@Override
    public void onDetach() {
        logger.d("onDetach has been called...");
        super.onDetach();
        // Unregisters the receiver registered in onActivityCreated. The detach must follow exactly
        // one registration.
        mActivity.unregisterReceiver(mReceiver);
    }
	
	private void updatHeadPhoto()
	{
	    // The loading dialog stays up until onUploadImageFail, onGetImageSuccess or onGetImageFail
	    // dismisses it.
	    showLoadDialog();
	    mUploadPath = mLoginDataAdapt.getHeadFilePath();
        String tspUploadUrl = getResources().getString(R.string.url_tsp_local) + getResources().getString(R.string.url_uploadheadpic);
        // The upload URL is the local TSP base string followed by the upload path string. The
        // result arrives through the OnUploadImageListener callbacks below.
        mUploadImage.startUploadImage(tspUploadUrl, mUploadPath);
	}
	
	/**
	 * Must run after the view exists, because it reads getView().
	 */
	private void getControlObject() {
		View view = getView();
		mUserNameTv = (TextView) view.findViewById(R.id.user_info_username_txt);
		mNickNameTv = (TextView) view.findViewById(R.id.user_info_nickname_txt);
		mGenderTv = (TextView)view.findViewById(R.id.user_info_gender_txt);
		mPhoneTv = (TextView) view.findViewById(R.id.user_info_phone_txt);
		mHeadPic = (ImageView) view.findViewById(R.id.user_info_head_photo);
		mBack = (ImageButton) view.findViewById(R.id.user_info_back);
		mExit = (TextView) view.findViewById(R.id.user_info_exit);
		mUserNameLayout = (RelativeLayout) view.findViewById(R.id.user_info_username_layout);
		userNamePointer = (ImageView) view.findViewById(R.id.user_info_username_bt);
		mNickNameLayout = (RelativeLayout) view.findViewById(R.id.user_info_nickname_layout);
		mGenderLayout = (RelativeLayout)view.findViewById(R.id.user_info_gender_layout);
		mPhoneLayout = (RelativeLayout) view.findViewById(R.id.user_info_phone_layout);
		mChangePwLayout = (RelativeLayout)view.findViewById(R.id.user_info_update_pw_layout);
		
		mLoginDataAdapt = new LoginDataAdapter(mActivity);
		mReceiver = new ModifySuccessReceiver();
		
		// 填写用户名
        if(StringUtils.isEmpty(mLoginDataAdapt.getAccountUserName())){
        	mUserNameTv.setText(R.string.login_register_name_null);
        	userNamePointer.setVisibility(View.VISIBLE);
        	mUserNameLayout.setEnabled(true);
        } else{
        	mUserNameLayout.setEnabled(false);
        	userNamePointer.setVisibility(View.INVISIBLE);
        }
	}
	
	private void setControlObject()
	{
		mBack.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mHeadPic.setOnClickListener(this);
		mUserNameLayout.setOnClickListener(this);
		mNickNameLayout.setOnClickListener(this);
		mGenderLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		mChangePwLayout.setOnClickListener(this);
		
		// Both request objects report results to this fragment, so the callbacks run against the
		// views found above.
		mUploadImage = new UploadImage();
	    mUploadImage.setReqResultListener(this);
	    mAccountInfoReq = new AccountInfo();
	    mAccountInfoReq.setReqResultListener(this);
	}
	
	private void registBroadCast()
	{
        IntentFilter filter = new IntentFilter();
        // Sent when the user name or nickname has been changed; the receiver tells the two apart
        // by an extra.
        filter.addAction("cn.sh.cx.mijia.userinfo.modify.name.success");
        // Sent once the cropped head picture is ready, and triggers the upload.
        filter.addAction("cn.sh.cx.mijia.user.head.pic.cut.success");
        mActivity.registerReceiver(mReceiver, filter);
	}
	
	private void initViewData()
	{
		// Draws the saved head picture if one exists, otherwise the default account icon; either
		// way it is wrapped in a CircleImageDrawable.
		if(ImageFileLogic.checkHeadPicExists())
		{
			//先现实本地头像信息
	        mHeadPic.setImageDrawable(new CircleImageDrawable(ImageLoader.getInstance().decodeThumbBitmapForFile(mLoginDataAdapt.getHeadFilePath(), 200, 200, true)));
		} 
		else
    	{
            mHeadPic.setImageDrawable(new CircleImageDrawable(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.pic_homepage_menu_account_nologin)));
    	}
        
        mUserNameTv.setText(mLoginDataAdapt.getAccountUserName());
	    mNickNameTv.setText(mLoginDataAdapt.getAccountNickName());
	    mGenderTv.setText(genderShowValue(mLoginDataAdapt.getAccountGender()));
	    mAccountName = mLoginDataAdapt.getAccountUserName();
	    mNickName = mLoginDataAdapt.getAccountNickName();
	    // mGender must not be null, because genderShowValue and the modify bundles rely on it.
	    mGender = mLoginDataAdapt.getAccountGender();
	    mPhone = mLoginDataAdapt.getAccountPhone();
	    
	    // Masks only 11-character numbers. For example, "13812345678" becomes "138" + "*****" +
	    // "678", since substring(8) keeps the last three characters. Any other length is shown as
	    // is.
	    if (!FileUtils.isTextEmpty(mPhone) && mPhone.length() == 11) {
            mPhone = mPhone.substring(0, 3) + "*****" + mPhone.substring(8);
        }
        mPhoneTv.setText(mPhone);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// Rereads the phone whether the fragment is being hidden or shown, so a number bound in
		// another fragment is picked up. The text view is only updated when the fragment becomes
		// visible.
		super.onHiddenChanged(hidden);
		
		mPhone = mLoginDataAdapt.getAccountPhone();
		if (!FileUtils.isTextEmpty(mPhone) && mPhone.length() == 11) {
            mPhone = mPhone.substring(0, 3) + "*****" + mPhone.substring(8);
        }
		if(!hidden)
			mPhoneTv.setText(mPhone);
	}
	
	/**
	 * Handles the two actions registered in registBroadCast while this fragment is attached.
	 */
	class ModifySuccessReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if("cn.sh.cx.mijia.userinfo.modify.name.success".equals(action))
			{
				String type = intent.getStringExtra("MODIFY_SUCCESS_TYPE");
				String name = intent.getStringExtra("MODIFY_SUCCESS_NAME");
				// Type "1" updates the user name view and "2" the nickname view, matching the
				// MODIFY_TYPE values this fragment sends. Any other type is ignored.
				if("1".equals(type))
					mUserNameTv.setText(name);
				else if("2".equals(type))
					mNickNameTv.setText(name);
			}
			else if("cn.sh.cx.mijia.user.head.pic.cut.success".equals(action))
			{
			    // The cropped result is expected at the stored head file path, which
			    // updatHeadPhoto reads.
			    updatHeadPhoto(); //更新头像
			}
		}
	}

	/**
	 * Returns true when the temp camera jpeg exists. Any exception while checking is printed and
	 * treated as no file.
	 */
	private boolean checkCameraOk()
	{
	    boolean isExist = false;
	    File fileName = null;
        try
        {
            fileName = new File(getFilePath());
            if (fileName.exists())
                isExist = true;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isExist;
	}
	
	/**
	 * Maps "1" to the man string and "2" to the woman string; any other value gives an empty
	 * string. gender must not be null, because equals is called on it.
	 */
	public String genderShowValue(String gender){
        String genderValue = "";
        if (gender.equals("1")) {
            genderValue = mActivity.getResources().getString(R.string.man);
        } else if(gender.equals("2")){
            genderValue = mActivity.getResources().getString(R.string.woman);
        }
        return genderValue;
    }
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.user_info_back:
				mActivity.onBackPressed();
				break;
			case R.id.user_info_head_photo:
	            // The folder must exist before the camera app can write the temp jpeg into it.
	            File path = new File(TEMP_PHOTO_FILE_FOLDER_PATH);
	            if (!path.exists())
	            {
	                path.mkdirs();
	            }
	            // Deletes any earlier capture first so that onResume does not open cropping with a
	            // stale photo.
	            removeLocalPic();	
	            SelectPicMenuDialog selectPicDialog = new SelectPicMenuDialog(mActivity, R.style.Translucent_NoTitle);
	            selectPicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            // A fresh LayoutParams with a wrap_content height, together with bottom gravity,
	            // makes the menu sit at the bottom of the screen.
	            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	            params.height = LayoutParams.WRAP_CONTENT;
	            selectPicDialog.getWindow().setAttributes(params);
	            selectPicDialog.getWindow().setGravity(Gravity.BOTTOM);
	            selectPicDialog.show();
				break;
			case R.id.user_info_username_layout:
				// This matches the enabled state set in getControlObject, so the edit screen only
				// opens while the account has no user name.
				if (StringUtils.isEmpty(mLoginDataAdapt.getAccountUserName())) {
					Bundle nameBundle = new Bundle();
					nameBundle.putString("MODIFY_NAME", mAccountName);
					// Type "1" marks a user-name edit. The same fragment type serves both edits,
					// and the type value is later echoed in the success broadcast.
					nameBundle.putString("MODIFY_TYPE", "1");
					nameBundle.putString("MODIFY_GENDER", mGender);
					((UserInfoActivity) mActivity).changeFragment(
							UIFragmentType.FRAGMENT_TYPE_MODIFY_NICKNAME,
							nameBundle);
				}
				break;
			case R.id.user_info_nickname_layout:
				Bundle nickBundle = new Bundle();
				nickBundle.putString("MODIFY_NAME", mNickName);
				// Type "2" marks a nickname edit, and the current nickname is passed as the
				// starting text.
				nickBundle.putString("MODIFY_TYPE", "2");
				nickBundle.putString("MODIFY_GENDER", mGender);
				((UserInfoActivity) mActivity).changeFragment(
						UIFragmentType.FRAGMENT_TYPE_MODIFY_NICKNAME,
						nickBundle);
				break;
			case R.id.user_info_gender_layout:
			    // Reuses the picture menu layout, with its first two buttons relabelled as man and
			    // woman.
			    SelectGenderMenuDialog selectGenderDialog = new SelectGenderMenuDialog(mActivity, R.style.Translucent_NoTitle);
                selectGenderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams genderParams = new WindowManager.LayoutParams();
                genderParams.height = LayoutParams.WRAP_CONTENT;
                selectGenderDialog.getWindow().setAttributes(genderParams);
                selectGenderDialog.getWindow().setGravity(Gravity.BOTTOM);
                selectGenderDialog.show();
				break;
			case R.id.user_info_phone_layout:
				// With no phone, the user goes to binding; otherwise the masked number is passed
				// to the display fragment.
				if (FileUtils.isTextEmpty(mPhone)) { // 手机号为空，进入绑定页面
					((UserInfoActivity) mActivity).changeFragment(
							UIFragmentType.FRAGMENT_TYPE_BIND_PHONE); // 绑定
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("phoneNum", mPhone);
                    ((UserInfoActivity) mActivity).changeFragment(
                            UIFragmentType.FRAGMENT_TYPE_SHOW_PHONE,
                            bundle); // 用户手机显示界面
                }
				break;
			case R.id.user_info_update_pw_layout:
			    // The flag is true when mPhone is empty, so the else branch handles accounts
			    // without a phone by opening binding with NEED_SET_PW.
			    boolean isBindPhone = StringUtils.isEmpty(mPhone);
				if (!isBindPhone) { // 如果绑定了手机
					((UserInfoActivity) mActivity).changeFragment(
							UIFragmentType.FRAGMENT_TYPE_MODIFY_PW);
				} else { // 如果没有绑定手机，则设置密码
					Bundle bundle = new Bundle();
					bundle.putBoolean("NEED_SET_PW", true);
					((UserInfoActivity) mActivity)
							.changeFragment(
									UIFragmentType.FRAGMENT_TYPE_BIND_PHONE,
									bundle);
				}
				break;
			case R.id.user_info_exit:
			    // Logs out, finishes this activity and starts MainActivity flagged FROM_LOGOUT.
			    // For a third-party login, it also removes the ShareSDK account of the platform
			    // name stored in preferences.
			    AccountManageLogic.getInstance(mActivity).accountLogout();
			    
			    ((UserInfoActivity)mActivity).finish();
			    Intent intent = new Intent(mActivity, MainActivity.class);
			    intent.putExtra("FROM_LOGOUT", true);
			    if (SharePreferUtils.getBooleanPrefer("is_third_login", false)) {
			        Platform platForm = ShareSDK.getPlatform(SharePreferUtils.getStringPrefer("platform", ""));
                    platForm.removeAccount(true);
                }
			    startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Bottom menu offering camera capture or an album pick. Every click, cancel included,
	 * dismisses it.
	 */
	public class SelectPicMenuDialog extends Dialog implements OnClickListener
    {
        private TextView takeButton, selectButton, cancelButton;

        public SelectPicMenuDialog(Context context, int them)
        {
            super(context, them);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_opinion_select_pic_menu);
            takeButton = (TextView) findViewById(R.id.select_pic_menu_take_a_pic);
            selectButton = (TextView) findViewById(R.id.select_pic_menu_select_from_album);
            cancelButton = (TextView) findViewById(R.id.select_pic_menu_cancel);

            takeButton.setOnClickListener(this);
            selectButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.select_pic_menu_take_a_pic:
                    // The capture result is not returned here; onResume notices the written file
                    // instead.
                    openCamera();
                    break;
                case R.id.select_pic_menu_select_from_album:
                    Intent pickIntent = new Intent(mActivity,
                            PhotoPickActivity.class);
                    // The limit of 1 is why onActivityResult only reads the first path.
                    pickIntent.putExtra("count_limit", 1);
                    // Uses the fragment's startActivityForResult, so the result reaches this
                    // fragment's onActivityResult.
                    startActivityForResult(pickIntent, REQUESTCODE_SELECT_PIC);
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }
	
	/**
	 * Bottom menu for choosing gender. A choice sends the request immediately, and cancel only
	 * dismisses.
	 */
	public class SelectGenderMenuDialog extends Dialog implements OnClickListener
    {
        private Context mContext;
        private TextView manButton, womanButton, cancelButton;

        public SelectGenderMenuDialog(Context context, int them)
        {
            super(context, them);
            mContext = context;
            
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_opinion_select_pic_menu);
            
            manButton = (TextView) findViewById(R.id.select_pic_menu_take_a_pic);
            womanButton = (TextView) findViewById(R.id.select_pic_menu_select_from_album);
            cancelButton = (TextView) findViewById(R.id.select_pic_menu_cancel);
            
            manButton.setText(mContext.getResources().getString(R.string.man));
            womanButton.setText(mContext.getResources().getString(R.string.woman));
            
            manButton.setOnClickListener(this);
            womanButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.select_pic_menu_take_a_pic:
                    // The fields are set before the request because onAccountInfoSuccess reads
                    // mGender and mNickName. The current nickname is resent together with an empty
                    // first argument.
                    mGender = "1";
                    mNickName = mNickNameTv.getText().toString().trim();
                    mAccountInfoReq.startAccountInfo("", mNickName, mGender);
                    break;
                case R.id.select_pic_menu_select_from_album:
                    // Same as the man case, but with gender "2".
                    mGender = "2";
                    mNickName = mNickNameTv.getText().toString().trim();
                    mAccountInfoReq.startAccountInfo("", mNickName, mGender);
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取本地图片地址
        if (requestCode == REQUESTCODE_SELECT_PIC)
        {
            if (data != null)
            {
                @SuppressWarnings("unchecked")
                List<String> temList = (List<String>) data
                        .getSerializableExtra("path_list");
                if (temList != null)
                {
                    //进入裁剪
                    Bundle bundle = new Bundle();
                    // Only the first path is used; the count limit of 1 set in SelectPicMenuDialog
                    // keeps the list to one entry.
                    bundle.putString("filePath", temList.get(0));
                    ((UserInfoActivity) mActivity)
                            .changeFragment(
                                    UIFragmentType.FRAGMENT_TYPE_CUTTING_PIC,
                                    bundle);
                }
                else
                {
                    logger.d("select pic list is null....");
                }
            }
            else
            {
                logger.d("get intent data is null....");
            }
        }
    }
    
    private void openCamera()
    {
        // Asks the camera app to write its output to the temp jpeg through EXTRA_OUTPUT. It is
        // started without a result, so the onResume file check detects the capture.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(getFilePath());
        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivity(intent);
    }
    
    private String getFilePath()
    {
        // For example, a TEMP_PHOTO_FILE_PATH ending in "/userInfoCache/photo_temp_userInfo" gives
        // "/userInfoCache/photo_temp_userInfo.jpg" under external storage.
        String path = TEMP_PHOTO_FILE_PATH + ".jpg";
        return path;
    }
    
    public static int getImageViewSize(Context context, int viewSize)
    {
        // context must be an Activity, or the cast fails.
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float desity = displayMetrics.density;
        // Converts a dp size to pixels using the screen density. For example, 100 at a density of
        // 2.0 gives 200 pixels, and the fraction is truncated.
        return (int) (desity * viewSize);
    }
    
    /**
     * Deletes the temp camera jpeg if present, so a later onResume does not start cropping again.
     * Any exception is only printed.
     */
    private void removeLocalPic()
    {
        File fileName = null;
        try
        {
            fileName = new File(getFilePath());
            if (fileName.exists())
                fileName.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    protected void showLoadDialog()
    {
        if(mProgressDialog == null)
        {
            mProgressDialog = new DialogLoading(mActivity);
        }
        // Message and cancelability are set only when the dialog is not already showing. show is
        // wrapped in a try block so that a failure to show is printed rather than thrown.
        if (!mProgressDialog.isShowing())
        {
            mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            try {
            	mProgressDialog.show();
            } catch(Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    protected void dismissLoadDialog()
    {
        // Safe to call before the dialog was ever created, or when it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onUploadImageSuccess()
    {
        logger.d("onUploadImageSuccess..");
        // After the upload succeeds, the picture is downloaded again from the server. The loading
        // dialog stays up until that second request ends.
        String tspGetUrl = mActivity.getResources().getString(R.string.url_tsp_local) + mActivity.getResources().getString(R.string.url_downheadpic);
        mUploadImage.startGetImage(tspGetUrl);
    }

    @Override
    public void onUploadImageFail(ResponseHead resHead)
    {
        // The temp file is removed on failure too, so onResume does not reopen cropping.
        dismissLoadDialog();
        removeLocalPic();
        String strErr = null;
        if (resHead != null)
        {
            // Uses the server's error text when a response head exists, otherwise a generic update
            // error string.
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        }
        else
        {
            strErr = mActivity.getResources().getString(R.string.login_user_info_update_image_error);
        }
        logger.d("onUploadImageFail:" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetImageSuccess(Bitmap bitmap)
    {
        logger.d("onGetImageSuccess...");
        dismissLoadDialog();
        // Deletes the temp capture, writes the downloaded bitmap over the stored head file, then
        // redraws from that file as a 200 by 200 circle.
        removeLocalPic();
        ImageFileLogic.saveBitmap(bitmap, mLoginDataAdapt.getHeadFilePath());
        mHeadPic.setImageDrawable(new CircleImageDrawable(ImageLoader.getInstance().decodeThumbBitmapForFile(mLoginDataAdapt.getHeadFilePath(), 200, 200, true)));
        mHeadPic.invalidate();
    }

    @Override
    public void onGetImageFail()
    {
        dismissLoadDialog();
        removeLocalPic();
        // The download failed after a successful upload, so the stored head file is not replaced
        // and the old picture stays on screen.
        String strErr = mActivity.getResources().getString(R.string.login_user_info_update_image_error);
        logger.d("onGetImageFail:" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
        
    }

    @Override
    public void onAccountInfoSuccess(String result)
    {
        // Shows and stores the nickname and gender set by SelectGenderMenuDialog just before the
        // request, so the screen and LoginDataAdapter agree.
        mNickNameTv.setText(mNickName);
        mGenderTv.setText(genderShowValue(mGender));
        mLoginDataAdapt.setAccountNickName(mNickName);
        mLoginDataAdapt.setAccountGender(mGender);
        
        String messsage = mActivity.getResources().getString(R.string.login_user_info_update_success);
        Toast.makeText(mActivity, messsage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAccountInfoFail(ResponseHead resHead)
    {
        String strErr = null;
        if (resHead != null)
        {
            // On failure, the views and stored values are left as they were; only a toast with the
            // server or generic error is shown.
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        }
        else
        { // 请求服务器时出错
            strErr = mActivity.getResources().getString(R.string.login_user_info_update_error);
        }
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }
}
