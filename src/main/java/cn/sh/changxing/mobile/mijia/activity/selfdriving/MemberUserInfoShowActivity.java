/*
 * Shows a team member's profile: nick name, a lazily loaded avatar, and a two-page ViewPager
 * holding a team fragment and a trace fragment. onCreate reads a UserInfo parcel, finds the views,
 * attaches listeners, then builds the pager. Tab labels and pager stay in sync: tapping a label
 * moves the pager, and onPageSelected recolors the labels, swaps the underline and records
 * mCurrentIndex. The chat button opens a private-letter screen for this user and is hidden when
 * the shown user is the logged-in account.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDFragmentPagerAdapter;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.my.SDMyADDInTeamFragment;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.my.SDMyTraceFragment;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;

/**
 * @Description: 队员信息展示Activity
 */
public class MemberUserInfoShowActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView mTeam, mOrbit, mTxtUserName;
	private ImageButton mBack, mChat;
	private ImageView mIvTeamLine, mIvOrbitLine;
	private ViewPager mViewPager;
	/**
	 * Index of the visible page, 0 for team and 1 for trace; set only in onPageSelected and read
	 * by the label clicks.
	 */
	private int mCurrentIndex = 0;
	private UserInfo mUserInfo;
	private LazyImageView mUserIco;

	private static MyLogger logger = MyLogger
			.getLogger(MemberUserInfoShowActivity.class.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_user_info_show);
		Intent intent = getIntent();
		// Must run before getControlObject, which reads the nick name and user id from mUserInfo.
		mUserInfo = (UserInfo) intent.getExtras().getParcelable("userInfo");
		getControlObject();
		setControlObject();
		initPagerView();
	}

	private void getControlObject() {
		mBack = (ImageButton) findViewById(R.id.ib_sd_member_user_info_back);
		mChat = (ImageButton) findViewById(R.id.ib_sd_member_user_info_chat);
		mTeam = (TextView) findViewById(R.id.btn_sd_user_info_team);
		mOrbit = (TextView) findViewById(R.id.btn_sd_user_info_orbit);
		mTxtUserName = (TextView) findViewById(R.id.txt_sd_member_user_info_name);
		mTxtUserName.setText(mUserInfo.getNickName());
		mIvTeamLine = (ImageView) findViewById(R.id.btn_sd_user_info_team_line);
		mIvOrbitLine = (ImageView) findViewById(R.id.btn_sd_user_info_orbit_line);
		mUserIco = (LazyImageView) findViewById(R.id.ib_sd_member_user_info_pic);
		mUserIco.loadImageById(mUserInfo.getUserId(),
				R.drawable.pic_sd_mate_private_letter_item_user_bg, true);
		mViewPager = (ViewPager) findViewById(R.id.vp_activity_sd_member_user_info_viewpager);
	}

	private void setControlObject() {
		mBack.setOnClickListener(this);
		mChat.setOnClickListener(this);
		mTeam.setOnClickListener(this);
		mOrbit.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
	}

	private void initPagerView() {
		ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
		SDMyADDInTeamFragment fragmentTeam = new SDMyADDInTeamFragment();
		// One Bundle instance is shared by both fragments; it uses the key "userinfo", whose case
		// differs from the intent's "userInfo".
		Bundle bundle = getBundle();
		fragmentTeam.setArguments(bundle);
		fragmentList.add(fragmentTeam);
		SDMyTraceFragment fragmentTrace = new SDMyTraceFragment();
		fragmentTrace.setArguments(bundle);
		fragmentList.add(fragmentTrace);
		SDFragmentPagerAdapter mAdapter = new SDFragmentPagerAdapter(
				mFragmentManager, fragmentList);
		mViewPager.setAdapter(mAdapter);
		// With only two pages, this keeps both fragments alive while the user switches between
		// them.
		mViewPager.setOffscreenPageLimit(2);

		// Page 0 styling is set directly here rather than left to onPageSelected, which updates
		// the labels only when the page changes.
		mTeam.setTextColor(getResources().getColor(R.color.dark_green));
		mOrbit.setTextColor(getResources().getColor(R.color.black));
		mIvTeamLine.setVisibility(View.VISIBLE);
		mIvOrbitLine.setVisibility(View.INVISIBLE);

		mViewPager.setCurrentItem(0);
		// Needs mUserInfo and mChat, both set earlier in getControlObject.
		hideChatButton();
	}

	private Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("userinfo", mUserInfo);
		return bundle;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		logger.d("route--current page nunber is: " + index);
		mCurrentIndex = index;
		// Green text and a visible underline mark the selected tab. Any index other than 0 or 1
		// leaves the styling unchanged.
		if (index == 0) {
			mTeam.setTextColor(getResources().getColor(R.color.dark_green));
			mOrbit.setTextColor(getResources().getColor(R.color.black));
			mIvTeamLine.setVisibility(View.VISIBLE);
			mIvOrbitLine.setVisibility(View.INVISIBLE);
		} else if (index == 1) {
			mOrbit.setTextColor(getResources().getColor(R.color.dark_green));
			mTeam.setTextColor(getResources().getColor(R.color.black));
			mIvOrbitLine.setVisibility(View.VISIBLE);
			mIvTeamLine.setVisibility(View.INVISIBLE);
		}
		mViewPager.setCurrentItem(mCurrentIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_sd_member_user_info_back:
			MemberUserInfoShowActivity.this.finish();
			break;
		case R.id.ib_sd_member_user_info_chat:
			Intent intent = new Intent(this, SDPrivateLetterActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("userInfo", mUserInfo);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
		case R.id.btn_sd_user_info_team:
			// Skips the move when this page is already shown; otherwise onPageSelected then
			// updates the styling and the index.
			if (mCurrentIndex != 0) {
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.btn_sd_user_info_orbit:
			if (mCurrentIndex != 1) {
				mViewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}

	private void hideChatButton() {
		// The chat button is hidden when the shown user's id equals the account key stored for the
		// current login, so the user cannot open a private letter to themselves.
		if (mUserInfo.getUserId().equals(getCurrLoginUserId())) {
			mChat.setVisibility(View.GONE);
		} else {
			mChat.setVisibility(View.VISIBLE);
		}
	}

	private String getCurrLoginUserId() {
		// The account key is read again from LoginDataAdapter on each call rather than cached.
		LoginDataAdapter mAdapter = new LoginDataAdapter(
				MemberUserInfoShowActivity.this);
		String currUserId = mAdapter.getAccountKey();
		logger.i("currUserId====" + currUserId);
		return currUserId;
	}
}
