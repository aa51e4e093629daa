/*
 * Fills the rows of a list of carpool teams the user published. Each row shows the start, end and
 * publish times, the info text, comment count, address and member count, up to three team
 * pictures, and a strip of member portraits. Tapping a picture opens SDRoutePicPreviewActivity
 * with the cache paths of the first three pictures and the 1-based index of the tapped one.
 * Tapping a portrait passes that member to the listener set through setReqResultListener. The
 * three picture views are cached on each row through keyed tags; every other view is looked up on
 * each bind.
 */
package cn.sh.changxing.mobile.mijia.adapter.mine;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的拼车列表adapter
 */
public class MineReleaseMateAdapter extends BaseAdapter {
	private Context mContex;
	private List<Team> mList;
	// 点击用户头像点击事件
	private IOnClickMemberUserListener mIOnClickMemberUserListener;

	public MineReleaseMateAdapter(Context context, List<Team> data) {
		this.mContex = context;
		// The list is held by reference, so the caller's later changes appear after
		// notifyDataSetChanged. It must be non-null, since getCount calls size on it.
		this.mList = data;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LazyImageView img_1;
		LazyImageView img_2;
		LazyImageView img_3;
		// A new row stores its three picture views as tags keyed by their own IDs, and a recycled
		// row reads them back. This saves three findViewById calls per bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContex).inflate(R.layout.item_mine_release_mate_list, parent, false);

			img_1 = (LazyImageView) convertView.findViewById(R.id.mine_mate_pic_1);
			img_2 = (LazyImageView) convertView.findViewById(R.id.mine_mate_pic_2);
			img_3 = (LazyImageView) convertView.findViewById(R.id.mine_mate_pic_3);

			convertView.setTag(R.id.mine_mate_pic_1, img_1);
			convertView.setTag(R.id.mine_mate_pic_2, img_2);
			convertView.setTag(R.id.mine_mate_pic_3, img_3);
		} else {
			img_1 = (LazyImageView) convertView.getTag(R.id.mine_mate_pic_1);
			img_2 = (LazyImageView) convertView.getTag(R.id.mine_mate_pic_2);
			img_3 = (LazyImageView) convertView.getTag(R.id.mine_mate_pic_3);
		}
		// Declared final so the click listeners created below can read this row's team.
		final Team myPublishTeamEntitym = mList.get(position);
		
		TextView tv1 = (TextView) convertView.findViewById(R.id.mine_mate_start_date);
		TextView tv2 = (TextView) convertView.findViewById(R.id.mine_mate_end_date);
		TextView tv3 = (TextView) convertView.findViewById(R.id.mine_mate_time);
		TextView tv4 = (TextView) convertView.findViewById(R.id.mine_mate_info);
		TextView tv5 = (TextView) convertView.findViewById(R.id.mine_mate_comment_count);
		TextView tv6 = (TextView) convertView.findViewById(R.id.mine_mate_location_txt);
		TextView tv7 = (TextView) convertView.findViewById(R.id.mine_mate_user_count);
		TextView tv8 = (TextView) convertView.findViewById(R.id.mine_mate_no_user);
		LinearLayout myLayout = (LinearLayout) convertView.findViewById(R.id.ll_mate_user_image);
		HorizontalScrollView myPicLayout = (HorizontalScrollView) convertView.findViewById(R.id.hsv_mine_mate_user_pic_layout);
		
		// The address is shown as it is, so a "%" in it is displayed literally.
		String addres = myPublishTeamEntitym.getLocation().getAddress();
		tv6.setText(addres);
		
		tv1.setText(DateUtils.getMateTime(myPublishTeamEntitym.getStartTime()));
		tv2.setText(DateUtils.getMateTime(myPublishTeamEntitym.getEndTime()));
		tv3.setText(DateUtils.computeTime(myPublishTeamEntitym.getPublishTime()));
		tv4.setText(myPublishTeamEntitym.getTeamInfo());
		tv5.setText(myPublishTeamEntitym.getCommentCount());
		
		int memberCount = myPublishTeamEntitym.getMemberList().size();
		// The resource string is used as a format pattern, and the member count is its only
		// argument.
		String resUserCountStr = this.mContex.getResources().getString(R.string.txt_member_count_text);
		String memberListSize = String.format(resUserCountStr, memberCount);
		tv7.setText(memberListSize);
		
		// The picture layout and all three pictures are reset first, because a recycled row may
		// still show a previous team's pictures. Each picture is shown again below only if this
		// team has it.
		final LinearLayout picLayout = (LinearLayout) convertView.findViewById(R.id.mine_mate_pic_layout);
		picLayout.setVisibility(View.VISIBLE);
		img_1.setVisibility(View.INVISIBLE);
		img_2.setVisibility(View.INVISIBLE);
		img_3.setVisibility(View.INVISIBLE);
		
		// No pictures hides the whole layout. Otherwise as many views are shown as there are
		// pictures, up to three. Example: two pictures show img_1 and img_2, while img_3 stays
		// invisible.
		if (myPublishTeamEntitym.getTeamImageList().size() > 0) {
			img_1.setVisibility(View.VISIBLE);
			img_1.loadImageById(myPublishTeamEntitym.getTeamImageList().get(0), R.drawable.pic_default, false);
			img_1.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
					// The preview receives at most three paths, built by getItemPicList from the
					// team's picture IDs.
					intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(myPublishTeamEntitym.getTeamImageList()));
					// IMAGE_INDEX is 1-based: the first, second and third pictures send 1, 2 and
					// 3.
					intent.putExtra("IMAGE_INDEX", 1);
					mContex.startActivity(intent);
				}
			});
		} else {
			picLayout.setVisibility(View.GONE);
		}
		
		if (myPublishTeamEntitym.getTeamImageList().size() > 1) {
			img_2.setVisibility(View.VISIBLE);
			img_2.loadImageById(myPublishTeamEntitym.getTeamImageList().get(1), R.drawable.pic_default, false);
			img_2.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
					intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(myPublishTeamEntitym.getTeamImageList()));
					intent.putExtra("IMAGE_INDEX", 2);
					mContex.startActivity(intent);
				}
			});
		}
		if (myPublishTeamEntitym.getTeamImageList().size() > 2) {
			img_3.setVisibility(View.VISIBLE);
			img_3.loadImageById(myPublishTeamEntitym.getTeamImageList().get(2), R.drawable.pic_default, false);
			img_3.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
					intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(myPublishTeamEntitym.getTeamImageList()));
					intent.putExtra("IMAGE_INDEX", 3);
					mContex.startActivity(intent);
				}
			});
		}
		
		// With no members, the no-member text takes the place of the portrait strip.
		if (0 == mList.get(position).getMemberList().size()) {
			tv8.setVisibility(View.VISIBLE);
			myPicLayout.setVisibility(View.GONE);
		} else {
			tv8.setVisibility(View.GONE);
			myPicLayout.setVisibility(View.VISIBLE);
			
			List<UserInfo> memberList = myPublishTeamEntitym.getMemberList();
			// Portrait width and height come from dimension resources, so they are already in
			// pixels for this screen.
			int with = (int) mContex.getResources().getDimension(R.dimen.head_pic_width_in_list_34);
			int height = (int) mContex.getResources().getDimension(R.dimen.head_pic_height_in_list_34);
			
			// The portrait strip is emptied and rebuilt on each bind, since a recycled row may
			// still hold another team's portraits.
			myLayout.removeAllViews();
			for(final UserInfo userInfo : memberList) {
				LazyImageView userPortrait = new LazyImageView(mContex);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(with, height);
				// setMargins takes raw pixels, so these margins are not scaled by screen density
				// the way the size above is.
				lp.setMargins(8, 15, 8, 15); 
				userPortrait.setLayoutParams(lp);
				userPortrait.loadImageById(userInfo.getUserId(), R.drawable.pic_default, true);
				userPortrait.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// Taps do nothing until a listener is set. The field is read at tap time,
						// so a listener set after binding still gets them.
						if (null != mIOnClickMemberUserListener) {
							mIOnClickMemberUserListener.onClickUserInfoIco(userInfo);
						}
					}
				});
				myLayout.addView(userPortrait);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Maps only the first three picture IDs to cache file paths through EnvInfo, matching the
	 * three picture views. Example: five IDs give three paths, and an empty list gives an empty
	 * result.
	 */
	public ArrayList<String> getItemPicList(List<String> picList) {
		ArrayList<String> picPathList = new ArrayList<String>();
		
		// 整理路径
		for (int i=0; i<picList.size(); i++) {
			if (i < 3) {
				picPathList.add(EnvInfo.getInstance().getCacheFilePath(picList.get(i)));
			}
		}
		return picPathList;
	}

	/**
	 * Callback for a tap on a member portrait; it receives that member's UserInfo.
	 */
	public interface IOnClickMemberUserListener {
		public void onClickUserInfoIco(UserInfo userInfo);
	}

	/**
	 * Replaces any earlier listener; passing null turns off portrait taps.
	 */
	public void setReqResultListener(IOnClickMemberUserListener listener) {
		this.mIOnClickMemberUserListener = listener;
	}
}
