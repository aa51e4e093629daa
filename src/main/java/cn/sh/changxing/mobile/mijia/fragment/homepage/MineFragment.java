/*
 * Shows the logged-in user's profile summary and a menu of personal screens. Views are bound once
 * in onActivityCreated; profile data (avatar, nickname, user name, new-version badge) is reloaded
 * from LoginDataAdapter in onResume and whenever the tab is unhidden, because the tab may be
 * hidden and shown again rather than recreated. Each menu row opens its screen through a single
 * onClick that maps view ids to activity classes.
 */
package cn.sh.changxing.mobile.mijia.fragment.homepage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.ContactsSynchronizeActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.MineCollectActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.MineFootprintActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.MineJoinMateActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.MineOpinionActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.MineReleaseMateActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.SettingActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.logic.comm.CircleImageDrawable;
import cn.sh.changxing.mobile.mijia.logic.login.ImageFileLogic;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.VersionUtils;
import cn.sh.changxing.mobile.mijia.utils.image.ImageLoader;
import cn.sh.changxing.module.http.log.MyLogger;

/**
 * 我的(MainActivity的第四个tab，登录后显示): 头像和昵称(进入个人信息)、我的收藏、足迹、热点、结伴、通讯录同步和设置
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	private static MyLogger logger = MyLogger.getLogger(MineFragment.class
			.getSimpleName());

	private RelativeLayout mUserInfoLayout;
	private ImageView mHeadPic;
	private TextView mNickName;
	private TextView mUserName;
	private TextView mCollect;
	private TextView mFootprint;
	private TextView mOpinion;
	private TextView mReleaseMate;
	private TextView mJoinMate;
	private TextView mContactsSync;
	private RelativeLayout mSettingLayout;
	/**
	 * New-version badge on the settings row, toggled in initUserData.
	 */
	private ImageView mVersionTip;

	/**
	 * Source of the avatar path, nickname and user name; built in onActivityCreated.
	 */
	private LoginDataAdapter mLoginDataAdapt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_homepage_mine, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here because onResume follows onActivityCreated, so the adapter is ready for the
		// first reload in initUserData.
		mLoginDataAdapt = new LoginDataAdapter(mActivity);
		getControlObject();
		setControlObject();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 个人信息页面可能修改了头像和昵称，每次显示时重新读取
		initUserData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onResume is not called when a hidden fragment is shown again, so unhiding triggers the
		// same reload.
		if (!hidden) {
			initUserData();
		}
	}

	/**
	 * 获取控件对象
	 */
	private void getControlObject() {
		View view = getView();
		mUserInfoLayout = (RelativeLayout) view
				.findViewById(R.id.mine_user_info_layout);
		mHeadPic = (ImageView) view.findViewById(R.id.mine_head_pic);
		mNickName = (TextView) view.findViewById(R.id.mine_nick_name);
		mUserName = (TextView) view.findViewById(R.id.mine_user_name);
		mCollect = (TextView) view.findViewById(R.id.mine_collect);
		mFootprint = (TextView) view.findViewById(R.id.mine_footprint);
		mOpinion = (TextView) view.findViewById(R.id.mine_opinion);
		mReleaseMate = (TextView) view.findViewById(R.id.mine_release_mate);
		mJoinMate = (TextView) view.findViewById(R.id.mine_join_mate);
		mContactsSync = (TextView) view
				.findViewById(R.id.mine_contacts_synchronize);
		mSettingLayout = (RelativeLayout) view
				.findViewById(R.id.mine_setting_layout);
		mVersionTip = (ImageView) view.findViewById(R.id.mine_setting_version_tip);
	}

	/**
	 * 设置控件对象
	 */
	private void setControlObject() {
		mUserInfoLayout.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mFootprint.setOnClickListener(this);
		mOpinion.setOnClickListener(this);
		mReleaseMate.setOnClickListener(this);
		mJoinMate.setOnClickListener(this);
		mContactsSync.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
	}

	/**
	 * 显示头像、昵称、用户名和新版本提示
	 */
	private void initUserData() {
		// A stored avatar file is decoded with a 200 by 200 target size and drawn as a circle;
		// without one, the not-logged-in placeholder is shown, also drawn as a circle.
		if (ImageFileLogic.checkHeadPicExists()) {
			mHeadPic.setImageDrawable(new CircleImageDrawable(ImageLoader
					.getInstance().decodeThumbBitmapForFile(
							mLoginDataAdapt.getHeadFilePath(), 200, 200, true)));
		} else {
			mHeadPic.setImageDrawable(new CircleImageDrawable(BitmapFactory
					.decodeResource(mActivity.getResources(),
							R.drawable.pic_homepage_menu_account_nologin)));
		}

		String nickName = mLoginDataAdapt.getAccountNickName();
		// When FileUtils.isTextEmpty reports the nickname empty, a placeholder string is shown in
		// place of a blank label.
		if (FileUtils.isTextEmpty(nickName)) {
			mNickName.setText(R.string.mine_nickname_null);
		} else {
			mNickName.setText(nickName);
		}
		// The user name is shown as stored, with no placeholder.
		mUserName.setText(mLoginDataAdapt.getAccountUserName());

		// The badge on the settings row is recomputed on each reload, so it goes away once
		// VersionUtils no longer reports a newer version.
		if (VersionUtils.isHasNewVersion()) {
			mVersionTip.setVisibility(View.VISIBLE);
		} else {
			mVersionTip.setVisibility(View.GONE);
		}
		// Logged after the views are updated; nickName here is the raw stored value, which may be
		// empty.
		logger.d("initUserData nickName:" + nickName);
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to one activity class; the shared startActivity below keeps the launch
		// code in one place.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.mine_user_info_layout:// 个人信息
			target = UserInfoActivity.class;
			break;
		case R.id.mine_collect:// 我的收藏
			target = MineCollectActivity.class;
			break;
		case R.id.mine_footprint:// 我的足迹
			target = MineFootprintActivity.class;
			break;
		case R.id.mine_opinion:// 我的热点
			target = MineOpinionActivity.class;
			break;
		case R.id.mine_release_mate:// 我发布的结伴
			target = MineReleaseMateActivity.class;
			break;
		case R.id.mine_join_mate:// 我加入的结伴
			target = MineJoinMateActivity.class;
			break;
		case R.id.mine_contacts_synchronize:// 通讯录同步
			target = ContactsSynchronizeActivity.class;
			break;
		case R.id.mine_setting_layout:// 设置
			target = SettingActivity.class;
			break;
		default:
			break;
		}
		// Clicks on views not listed leave target null and start nothing.
		if (target != null) {
			startActivity(new Intent(mActivity, target));
		}
	}
}
