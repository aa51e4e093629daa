/*
 * Lists the user's opinions, each with its time, text, comment and praise counts, up to three
 * thumbnails and a praise toggle. The praise state comes from the entity's flag ("0" or "1") and
 * is stored on the praise icon's tag. A click sends an OpinionUpvote request carrying the opinion
 * id and praise flag "1" or "2". The adapter is the upvote listener: on success it flips the flag,
 * moves the count by one and refreshes; on failure it shows a toast. Tapping the comment area or a
 * thumbnail opens the detail screen or the picture preview.
 */
package cn.sh.changxing.mobile.mijia.adapter.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteOpinionDetailActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.OpinionUpvote;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionUpvoteReqBodyEntity;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class MineOpinionAdapter extends BaseAdapter implements
		OpinionUpvote.OnOpinionUpvoteListener {
	private static MyLogger logger = MyLogger.getLogger(MineOpinionAdapter.class
			.getSimpleName());

	private Context mContex;
	private List<OpinionEntity> mList;
	/**
	 * Scratch value shared by all rows and overwritten on each getView; the per-row value lives on
	 * the praise icon's tag.
	 */
	private boolean mPraiseFlag = false;
	private OpinionUpvote mOpinionUpvote;

	public MineOpinionAdapter(Context context) {
		this.mContex = context;
		// Starts empty so getCount works before any data is supplied.
		mList = new ArrayList<OpinionEntity>();
		
		mOpinionUpvote = new OpinionUpvote();
		// One request object serves every row; the row position goes out with each request and
		// comes back in the callback.
		mOpinionUpvote.setReqResultListener(this);
	}

	/**
	 * Keeps the caller's list reference as given and redraws all rows.
	 */
	public void updateList(List<OpinionEntity> list) {
		this.mList = list;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		LazyImageView img1 = null;
		LazyImageView img2 = null;
		LazyImageView img3 = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContex).inflate(
					R.layout.item_mine_opinion_list, parent, false);
			img1 = (LazyImageView) view.findViewById(R.id.mine_opinion_pic_1);
			img2 = (LazyImageView) view.findViewById(R.id.mine_opinion_pic_2);
			img3 = (LazyImageView) view.findViewById(R.id.mine_opinion_pic_3);

			/*
			 * 用 View 的 tag 缓存图片控件，回收重用时直接取出。
			 */
			view.setTag(R.id.opinion_list_pic_1, img1);
			view.setTag(R.id.opinion_list_pic_2, img2);
			view.setTag(R.id.opinion_list_pic_3, img3);
		} else {
			view = convertView;

			// 通过view的tag得到ImageView
			img1 = (LazyImageView) view.getTag(R.id.opinion_list_pic_1);
			img2 = (LazyImageView) view.getTag(R.id.opinion_list_pic_2);
			img3 = (LazyImageView) view.getTag(R.id.opinion_list_pic_3);
		}
		
		TextView time = (TextView) view
				.findViewById(R.id.mine_opinion_time);
		TextView info = (TextView) view
				.findViewById(R.id.mine_opinion_info);
		LinearLayout picLayout = (LinearLayout) view
				.findViewById(R.id.mine_opinion_pic_layout);
		TextView commentCount = (TextView) view
				.findViewById(R.id.mine_opinion_comment_count);
		TextView praiseCount = (TextView) view
				.findViewById(R.id.mine_opinion_praise_count);
		final ImageView praiseBt=(ImageView) view.findViewById(R.id.mine_opinion_praise_icon);
		RelativeLayout commentLayout=(RelativeLayout) view.findViewById(R.id.mine_opinion_comment_layout);
		time.setText(DateUtils.computeTime(mList.get(position).getPublishTime()));
		info.setText(mList.get(position).getOpinionInfo());
		commentCount.setText(mList.get(position).getCommendCount());
		praiseCount.setText(mList.get(position).getPraiseCount());
		
		// "0" means not yet praised, so a click should praise (flag true); "1" means already
		// praised, so a click should cancel. Any other flag leaves the value from the previously
		// bound row.
		if("0".equals(mList.get(position).getFlg())){
			praiseBt.setBackgroundResource(R.drawable.pic_sd_opinion_support);
			mPraiseFlag=true;
		}else if("1".equals(mList.get(position).getFlg())){
			praiseBt.setBackgroundResource(R.drawable.pic_sd_opinion_support_yes);
			mPraiseFlag=false;
		}
		
		// The click handler reads this tag at click time, not the shared field, so each row keeps
		// its own state.
		praiseBt.setTag(mPraiseFlag);
		
		//赞
		praiseBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean praiseFlag= (Boolean) praiseBt.getTag();
				// true sends praiseFlg "1" and false sends "2"; the same boolean comes back to
				// onOpinionUpvoteSuccess to choose the count change.
				if(praiseFlag){
					OpinionUpvoteReqBodyEntity reqEntity = new OpinionUpvoteReqBodyEntity();
					reqEntity.setOpinionId(mList.get(position).getOpinionId());
					reqEntity.setPraiseFlg("1");
					mOpinionUpvote.start(position,reqEntity, praiseFlag);
				}else{
					OpinionUpvoteReqBodyEntity reqEntity = new OpinionUpvoteReqBodyEntity();
					reqEntity.setOpinionId(mList.get(position).getOpinionId());
					reqEntity.setPraiseFlg("2");
					mOpinionUpvote.start(position,reqEntity, praiseFlag);
				}
			}
		});
		//评论
		commentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContex, SDRouteOpinionDetailActivity.class);
				// The entity must implement Parcelable, or this cast throws.
				intent.putExtra("OPINION_ENTITY", (Parcelable) mList.get(position));
				
				//指明是从评论数进入详情的
				intent.putExtra("FROM_COMMENT_COUNT", true);
				intent.putExtra("OPINION_POSITION", position);
				
				mContex.startActivity(intent);
			}
		});

		// Every bind resets visibility, because a recycled row still shows the previous row's
		// thumbnails.
		picLayout.setVisibility(View.VISIBLE);
		img1.setVisibility(View.INVISIBLE);
		img2.setVisibility(View.INVISIBLE);
		img3.setVisibility(View.INVISIBLE);

		if (mList.get(position).getOpinionImageList().size() > 0) {
			img1.setVisibility(View.VISIBLE);
			img1.loadImageById(mList.get(position).getOpinionImageList()
					.get(0), R.drawable.pic_default, false);
			img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
					intent.putStringArrayListExtra("IMAGE_LIST",
							getItemPicList(mList.get(position)
									.getOpinionImageList()));
					// Preview indexes here are 1-based: 1, 2 and 3 for the three thumbnails.
					intent.putExtra("IMAGE_INDEX", 1);
					mContex.startActivity(intent);
				}
			});
		} else {
			// With no images the whole picture strip is hidden, so the row collapses.
			picLayout.setVisibility(View.GONE);
		}

		if (mList.get(position).getOpinionImageList().size() > 1) {
			img2.setVisibility(View.VISIBLE);
			img2.loadImageById(mList.get(position).getOpinionImageList()
					.get(1), R.drawable.pic_default, false);
			img2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContex,
							SDRoutePicPreviewActivity.class);
					intent.putStringArrayListExtra(
							"IMAGE_LIST",
							getItemPicList(mList.get(position)
									.getOpinionImageList()));
					intent.putExtra("IMAGE_INDEX", 2);
					mContex.startActivity(intent);
				}
			});
		}
		if (mList.get(position).getOpinionImageList().size() > 2) {
			img3.setVisibility(View.VISIBLE);
			img3.loadImageById(mList.get(position).getOpinionImageList()
					.get(2), R.drawable.pic_default, false);
			img3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContex,
							SDRoutePicPreviewActivity.class);
					intent.putStringArrayListExtra(
							"IMAGE_LIST",
							getItemPicList(mList.get(position)
									.getOpinionImageList()));
					intent.putExtra("IMAGE_INDEX", 3);
					mContex.startActivity(intent);
				}
			});
		}

		return view;
	}

	/**
	 * The parameter shadows the adapter's list field. It maps at most the first three image ids to
	 * cache file paths; for example, 5 ids give 3 paths, matching the three thumbnails.
	 */
	public ArrayList<String> getItemPicList(List<String> mList) {
		ArrayList<String> picPathList = new ArrayList<String>();
		for (int i = 0; i < mList.size(); i++) {
			if (i < 3) {
				picPathList.add(EnvInfo.getInstance().getCacheFilePath(
						mList.get(i)));
			}
		}
		return picPathList;
	}
	/**
	 * 更新数据
	 * @param opinionEntityList
	 */
	public void updateData(List<OpinionEntity> opinionEntityList) {
		// Same effect as updateList: the given list replaces the current one and the rows are
		// redrawn.
		mList = opinionEntityList;
		notifyDataSetChanged();
	}

	@Override
	public void onOpinionUpvoteSuccess(int position, boolean praiseFlag) {
        logger.d("onOpinionUpvoteSuccess...");
        
        // true means a praise was sent: the flag becomes "1" and the count goes up, e.g. "7" to
        // "8". false cancels it: the flag becomes "0" and the count goes down. A non-numeric count
        // makes Integer.valueOf throw.
        if (praiseFlag) {
    		mList.get(position).setFlg("1");
    		mList.get(position).setPraiseCount(String.valueOf(Integer.valueOf(mList.get(position).getPraiseCount()) + 1));
        }else{
    		mList.get(position).setFlg("0");
    		mList.get(position).setPraiseCount(String.valueOf(Integer.valueOf(mList.get(position).getPraiseCount()) - 1));
        }
        
        // Redraws rows so getView re-reads the flag, icon and count for the changed row.
        notifyDataSetChanged();
	}

	@Override
	public void onOpinionUpvoteFail(ResponseHead resHead) {
        String strErr;
        
        // Server error heads are turned into a message; with no head, the generic upvote-failure
        // text is used.
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mContex, resHead);
        }
        else {
            strErr = mContex.getResources().getString(
                    R.string.txt_opinion_upvote_fail);
        }
        
        logger.d("onOpinionUpvoteFail："+strErr);
		Toast.makeText(mContex, strErr, Toast.LENGTH_SHORT).show();
	}
	

}
