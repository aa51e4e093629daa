/*
 * Renders each Team as a row showing the user's avatar (loaded by user id), nickname, start and
 * end times, publish time, team info, location address and comment count. A view passed in for
 * reuse is kept; otherwise a new row is inflated. Child views are looked up again on every call
 * because no holder is stored.
 */
package cn.sh.changxing.mobile.mijia.adapter.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Team;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.List;

public class MineJoinMateAdapter extends BaseAdapter {

	private Context mContex;
	private List<Team> mList;
	public MineJoinMateAdapter(Context context, List<Team> list) {
		mContex = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must be non-null; an empty list gives no rows.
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
		View view = null;
		
		if (convertView == null) {
			view = LayoutInflater.from(mContex).inflate(R.layout.list_view_item_fragment_together, parent, false);
		}else{
			view = convertView;
		}
		// The lookups repeat on every bind, including for reused rows.
		LazyImageView userIcon = (LazyImageView) view.findViewById(R.id.im_user_ico);
		TextView userName = (TextView) view.findViewById(R.id.txt_user_info);
		Button  mateButton = (Button) view.findViewById(R.id.btn_together);
		TextView startTime = (TextView) view.findViewById(R.id.txt_mate_begin_time);
		TextView endTime = (TextView) view.findViewById(R.id.txt_mate_end_time);
		TextView postTime= (TextView) view.findViewById(R.id.txt_post_time);
		TextView info= (TextView) view.findViewById(R.id.txt_line_description);
		TextView location = (TextView) view.findViewById(R.id.txt_my_location);
		TextView commentCount = (TextView) view.findViewById(R.id.txt_discuss_count);
		
		// Each Team must have a non-null user here, and a non-null location for the address line
		// below.
		userIcon.loadImageById(mList.get(position).getUser().getUserId(), R.drawable.pic_default, true);
		userName.setText(mList.get(position).getUser().getNickName());
		// Same fixed text on every row, whatever the team's data.
		mateButton.setText(R.string.btn_together_secrecy_message_text);
		startTime.setText(mList.get(position).getStartTime());
		endTime.setText(mList.get(position).getEndTime());
		postTime.setText(mList.get(position).getPublishTime());
		info.setText(mList.get(position).getTeamInfo());
		location.setText(mList.get(position).getLocation().getAddress());
		commentCount.setText(mList.get(position).getCommentCount());
		
		mateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return view;
	}

}
