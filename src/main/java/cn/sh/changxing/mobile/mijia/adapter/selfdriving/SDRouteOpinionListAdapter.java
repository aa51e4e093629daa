/*
 * Binds route opinions to list rows showing the author's avatar and nickname, relative publish
 * time, text, comment and praise counts and up to three thumbnails, and routes each row's taps to
 * the profile, detail and picture-preview screens. Praise taps all go through one shared
 * OpinionUpvote whose listener is this adapter. It is started with the row position and the row's
 * praise state, and on success the callback flips that entity's flg and adjusts its count in the
 * same list getView reads, then redraws. Click handlers read mList by position when tapped, so
 * they see whatever list updateData last installed.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteOpinionDetailActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.OpinionUpvote;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionUpvoteReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class SDRouteOpinionListAdapter extends BaseAdapter implements OpinionUpvote.OnOpinionUpvoteListener {
    private static MyLogger logger = MyLogger.getLogger(SDRouteOpinionListAdapter.class.getSimpleName());
    
    /**
     * Used for inflating rows, reading resources, showing toasts and starting every activity
     * launched from the click handlers.
     */
    private Context mContex;
    
    /**
     * Backing list indexed by row position in getView, in every click handler and in the upvote
     * success callback; updateData swaps the reference.
     */
    private List<OpinionEntity> mList;
    
    /**
     * One requester shared by all rows; each request carries its row position so the result can be
     * applied to the right entity.
     */
    private OpinionUpvote mOpinionUpvote;
    
    /**
     * Scratch value rewritten during each getView: true when the row's flg is "0" (a tap should
     * praise), false when it is "1" (a tap should withdraw).
     */
    private boolean mPraiseFlag= false;

    
    /**
     * Registers this adapter as the result listener once, before any row can start a request.
     */
    public SDRouteOpinionListAdapter(Context context, List<OpinionEntity> list) {
       this.mContex = context;
       this.mList = list;
       mOpinionUpvote = new OpinionUpvote();
       mOpinionUpvote.setReqResultListener(this);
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
        LazyImageView userHead;
        LazyImageView img1;
        LazyImageView img2;
        LazyImageView img3;
        // A fresh row caches its four image views in tags keyed by their own ids, so a recycled
        // row fetches them without searching the tree again; the remaining views are looked up on
        // every call.
        if (convertView == null) {
            view = LayoutInflater.from(mContex).inflate(R.layout.item_sd_route_opinion_list, parent, false);
            userHead = (LazyImageView) view.findViewById(R.id.opinion_list_user_imag);
            img1 = (LazyImageView) view.findViewById(R.id.opinion_list_pic_1);
            img2 = (LazyImageView) view.findViewById(R.id.opinion_list_pic_2);
            img3 = (LazyImageView) view.findViewById(R.id.opinion_list_pic_3);
            view.setTag(R.id.opinion_list_user_imag, userHead);
            view.setTag(R.id.opinion_list_pic_1, img1);
            view.setTag(R.id.opinion_list_pic_2, img2);
            view.setTag(R.id.opinion_list_pic_3, img3);

        } else {
            view = convertView;
            userHead = (LazyImageView) view.getTag(R.id.opinion_list_user_imag);
            img1 = (LazyImageView) view.getTag(R.id.opinion_list_pic_1);
            img2 = (LazyImageView) view.getTag(R.id.opinion_list_pic_2);
            img3 = (LazyImageView) view.getTag(R.id.opinion_list_pic_3);

        }
      
        TextView userName = (TextView) view.findViewById(R.id.opinion_list_user_name);
        TextView time = (TextView) view.findViewById(R.id.opinion_list_user_time);
        TextView info = (TextView) view.findViewById(R.id.opinion_list_info);
        TextView commentCount = (TextView) view.findViewById(R.id.opinion_list_comment_count);
        LinearLayout picLayout = (LinearLayout) view.findViewById(R.id.opinion_list_pic_layout);
        ImageView praiseBt = (ImageView) view.findViewById(R.id.opinion_list_praise_icon);
        TextView praiseCount = (TextView) view.findViewById(R.id.opinion_list_praise_count);
        RelativeLayout commentLayout  = (RelativeLayout) view.findViewById(R.id.opinion_list_comment_layout);
        
        final LinearLayout praiseLayout = (LinearLayout) view.findViewById(R.id.opinion_list__praise_layout);
        
       
        // The avatar is loaded by the author's user id, with the logged-out account picture as
        // placeholder.
        userHead.loadImageById(mList.get(position).getUser().getUserId(), R.drawable.pic_homepage_menu_account_nologin, true);
        userName.setText(mList.get(position).getUser().getNickName());
        // DateUtils.computeTime turns the raw publish time into the text shown.
        time.setText(DateUtils.computeTime(mList.get(position).getPublishTime()));
        info.setText(mList.get(position).getOpinionInfo());
        commentCount.setText(mList.get(position).getCommendCount());
        praiseCount.setText(mList.get(position).getPraiseCount());
        
        // flg picks the icon family (unpraised or praised) and status picks enabled or disabled:
        // only status "4" leaves the praise area tappable, with dark gray count text instead of
        // silver.
        if("0".equals(mList.get(position).getFlg())){
            if("4".equals(mList.get(position).getStatus())){
                praiseBt.setImageResource(R.drawable.pic_sd_opinion_support);
                praiseCount.setTextColor(mContex.getResources().getColor(R.color.line_dark_gray));
                praiseLayout.setEnabled(true);
            }else{
                praiseBt.setImageResource(R.drawable.pic_sd_opinion_support_disable);
                praiseCount.setTextColor(mContex.getResources().getColor(R.color.silver));
                praiseLayout.setEnabled(false);
            }
           
            mPraiseFlag= true;
        }else if("1".equals(mList.get(position).getFlg())){
            if("4".equals(mList.get(position).getStatus())){
                praiseBt.setImageResource(R.drawable.pic_sd_opinion_support_yes);
                praiseCount.setTextColor(mContex.getResources().getColor(R.color.line_dark_gray));
                praiseLayout.setEnabled(true);
            }else{
                praiseBt.setImageResource(R.drawable.pic_sd_opinion_support_disable_yes);
                praiseCount.setTextColor(mContex.getResources().getColor(R.color.silver));
                praiseLayout.setEnabled(false);
            }
            
            mPraiseFlag = false;
        }
        
        userHead.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                UserInfo cUser = CXApplication.getInstance().getCurrLoginUserInfo();
                // The author is compared with the logged-in user through equals. Your own avatar
                // opens MainActivity with FROM_SIGN_IN set; anyone else's is passed as a
                // Parcelable to the member profile screen.
                if (cUser != null && cUser.equals(mList.get(position).getUser())) {
                    Intent mineIntent = new Intent(mContex, MainActivity.class);
                    mineIntent.putExtra("FROM_SIGN_IN", true);
                    mContex.startActivity(mineIntent);                            
                } else {
                    Intent intent=new Intent(mContex, MemberUserInfoShowActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("userInfo", mList.get(position).getUser());
                    intent.putExtras(bundle);
                    mContex.startActivity(intent);
                }
           }
        });
        
        
       
        
        // The flag is copied into this row's tag because the shared field is overwritten as soon
        // as the next row is bound.
        praiseLayout.setTag(mPraiseFlag);
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Example: flg "0" gives tag true and sends praiseFlg "1"; flg "1" gives tag false
                // and sends "2". The same boolean is handed back to onOpinionUpvoteSuccess, which
                // decides which way to move the count.
                boolean praiseFlag = (Boolean) praiseLayout.getTag();
                if(praiseFlag){
                    OpinionUpvoteReqBodyEntity reqEntity = new OpinionUpvoteReqBodyEntity();
                    reqEntity.setOpinionId(mList.get(position).getOpinionId());
                    reqEntity.setPraiseFlg("1");
                    mOpinionUpvote.start(position,reqEntity,praiseFlag);
                    
                }else{
                    OpinionUpvoteReqBodyEntity reqEntity = new OpinionUpvoteReqBodyEntity();
                    reqEntity.setOpinionId(mList.get(position).getOpinionId());
                    reqEntity.setPraiseFlg("2");
                    mOpinionUpvote.start(position,reqEntity,praiseFlag);
                }
            }
        });
        
        commentLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the opinion detail with the entity cast to Parcelable, the
                // FROM_COMMENT_COUNT marker and the row position.
                Intent intent = new Intent(mContex, SDRouteOpinionDetailActivity.class);
                intent.putExtra("OPINION_ENTITY", (Parcelable) mList.get(position));
                intent.putExtra("FROM_COMMENT_COUNT", true);
                intent.putExtra("OPINION_POSITION",position);
                mContex.startActivity(intent);
            }
        });
        
      
        
        // Reset first, because a recycled row still carries the previous opinion's visibility.
        picLayout.setVisibility(View.VISIBLE);
        img1.setVisibility(View.INVISIBLE);
        img2.setVisibility(View.INVISIBLE);
        img3.setVisibility(View.INVISIBLE);
       
        
      
            // Each thumbnail appears only if the list has that many entries. For example, two
            // images show img1 and img2 and leave img3 invisible, while zero images hide the whole
            // strip.
            if(mList.get(position).getOpinionImageList().size()>0){
                img1.setVisibility(View.VISIBLE);
                img1.loadImageById(mList.get(position).getOpinionImageList().get(0),R.drawable.pic_default,false);
                img1.setOnClickListener(new View.OnClickListener() {
    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
                        // The preview gets the full image list mapped to cache paths and a 1-based
                        // index of the tapped thumbnail.
                        intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(mList.get(position).getOpinionImageList()));
                        intent.putExtra("IMAGE_INDEX", 1);
                        mContex.startActivity(intent);
                    }
                });
            }else picLayout.setVisibility(View.GONE);
            if(mList.get(position).getOpinionImageList().size()>1){
                img2.setVisibility(View.VISIBLE);
                img2.loadImageById(mList.get(position).getOpinionImageList().get(1),R.drawable.pic_default,false);
                img2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
                        intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(mList.get(position).getOpinionImageList()));
                        intent.putExtra("IMAGE_INDEX", 2);
                        mContex.startActivity(intent);
                    }
                });
            }
            if(mList.get(position).getOpinionImageList().size()>2){
                img3.setVisibility(View.VISIBLE);
                img3.loadImageById(mList.get(position).getOpinionImageList().get(2),R.drawable.pic_default,false);
                img3.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
                        intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(mList.get(position).getOpinionImageList()));
                        intent.putExtra("IMAGE_INDEX", 3);
                        mContex.startActivity(intent);
                    }
                });
            }
        
       
      
        
        return view;
    }
    
    
    /**
     * Replaces the list reference rather than copying it, then asks the view to rebind every
     * visible row.
     */
    public void updateData(List<OpinionEntity> opinionEntityList) {
       this.mList = opinionEntityList;
       logger.d("sssssssssssssssssss-----------------------");
           // Logs every image id of every opinion, so the cost grows with the total number of
           // images.
           for (int i=0; i<opinionEntityList.size();i++) {
            for (int j=0; j<opinionEntityList.get(i).getOpinionImageList().size();j++) {
                logger.d("i = "+i+"----j = "+j+"------id = "+opinionEntityList.get(i).getOpinionImageList().get(j));
            }
        }
       logger.d("eeeeeeeeeeeeeeeeeee-----------------------");
       notifyDataSetChanged();
    }
    
    
  
    public ArrayList<String> getItemPicList(List<String> picList){
        ArrayList<String> picPathList = new ArrayList<String>();
        // Maps each image id to its cache file path, keeping input order; an empty input gives an
        // empty list.
        for (String picPath : picList) {
            picPathList.add(EnvInfo.getInstance().getCacheFilePath(picPath));
        }
        return picPathList;
    }
    
    
    /**
     * 观点点赞成功，更新list
     */
    @Override
    public void onOpinionUpvoteSuccess(int position, boolean praiseFlag) {
        logger.d("onOpinionUpvoteSuccess...");
        // The count is kept as a string and parsed to adjust it. For example, praising turns "12"
        // into "13" and sets flg "1", while withdrawing turns "13" into "12" and sets flg "0".
        if(praiseFlag){
            mList.get(position).setFlg("1");
            mList.get(position).setPraiseCount(String.valueOf(Integer.valueOf(mList.get(position).getPraiseCount())+1));
            
        }else{
            mList.get(position).setFlg("0");
            mList.get(position).setPraiseCount(String.valueOf(Integer.valueOf(mList.get(position).getPraiseCount())-1));
        }
        // The redraw rebuilds the row from the updated entity, which also refreshes the praise tag
        // for the next tap.
        this.notifyDataSetChanged();
    }
    
    /**
     * 观点点赞失败
     */
    @Override
    public void onOpinionUpvoteFail(ResponseHead resHead) {
        String strErr;
        // A response head gives the server's mapped error text; without one, a generic
        // upvote-failure string is used. The row's state is left unchanged.
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mContex, resHead);
        } else {
            strErr = mContex.getResources().getString(R.string.txt_opinion_upvote_fail);
        }
        logger.d("onOpinionUpvoteFail："+strErr);
        Toast.makeText(mContex, strErr, Toast.LENGTH_SHORT).show();
    }
    
}
