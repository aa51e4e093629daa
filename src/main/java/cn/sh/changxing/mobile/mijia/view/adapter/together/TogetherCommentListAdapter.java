/*
 * Builds the detail screen of one together post as a single list. Row 0 is a header that shows the
 * publisher, route times, description, location, comment count and up to six route images, and
 * each following row shows one comment. Because the header takes position 0, a comment row at
 * position p reads comment p-1, and getCount is the comment count plus one. getView picks one of
 * two layouts by view type, caches the image views in tags keyed by their ids, and then hands off
 * to initMateDetail or initViewItem. Avatar clicks open a profile screen and image clicks open a
 * preview with the paths built by setPicList, while the together and report controls send
 * broadcasts.
 */
package cn.sh.changxing.mobile.mijia.view.adapter.together;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.CommentTypeFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherCommentUIEntity;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class TogetherCommentListAdapter extends BaseAdapter {
    private static final MyLogger logger = MyLogger
            .getLogger(TogetherCommentListAdapter.class.getSimpleName());
    /**
     * Two view types let the ListView keep separate recycle pools, so a header view is never
     * handed back for a comment row. MATE and COMMENT must stay within 0 to TYPE_COUNT-1.
     */
    private static int TYPE_COUNT = 2;
    private static int MATE = 0;
    private static int COMMENT = 1;

    private Context mContex;
    /**
     * Holds the comments shown after the header. updateData replaces it as a whole, and getCount
     * needs it to be non-null.
     */
    private List<TogetherCommentUIEntity> mListData;
    private TogetherUIEntity mTogetherUIEntity;
    /**
     * Holds local cache-file paths for the route images, in the same order as the image ids, and
     * is handed to the preview screen.
     */
    private ArrayList<String> mPicPathList;
    /**
     * Used only to read the stored account key when deciding whether the report icon shows.
     */
    private LoginDataAdapter mLoginDataAdapter;
    private LayoutInflater mInflater;

    public TogetherCommentListAdapter(Context context, List<TogetherCommentUIEntity> listData,
                                      TogetherUIEntity one) {
        this.mContex = context;
        this.mListData = listData;
        this.mTogetherUIEntity = one;
        // The path list must exist before setPicList runs, because that call adds to it.
        mPicPathList = new ArrayList<>();
        mLoginDataAdapter = new LoginDataAdapter(mContex);
        setPicList(mTogetherUIEntity);
        mInflater = LayoutInflater.from(mContex);
    }

    @Override
    public int getCount() {
        // Adds one row for the header. For example, with 3 comments the count is 4, and positions
        // 1 to 3 show comments 0 to 2.
        return mListData.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The index is shifted for the header here, as in initViewItem, so getItem(position)
        // returns comment position-1, and position 0 returns the header entity.
        return position == 0 ? mTogetherUIEntity : mListData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and every other position is a comment.
        return (position != 0) ? COMMENT : MATE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the views for the current type get assigned. The rest stay null, and the matching
        // init method never touches them.
        LazyImageView userHeadImag = null, comHeadImag = null;
        LazyImageView imag1 = null, imag2 = null, imag3 = null;
        LazyImageView imag4 = null, imag5 = null, imag6 = null;

        int viewType = getItemViewType(position);
        View view;
        // A new row is inflated for its type, and each image view is stored as a tag keyed by its
        // own view id, so a recycled row can return it without another lookup.
        if (convertView == null) {
            if (viewType == MATE) {
                view = mInflater.inflate(R.layout.item_sd_route_mate_detail, parent, false);
                userHeadImag = (LazyImageView) view.findViewById(R.id.im_user_ico_detail);
                imag1 = (LazyImageView) view.findViewById(R.id.mate_detail_pic_1);
                imag2 = (LazyImageView) view.findViewById(R.id.mate_detail_pic_2);
                imag3 = (LazyImageView) view.findViewById(R.id.mate_detail_pic_3);
                imag4 = (LazyImageView) view.findViewById(R.id.mate_detail_pic_4);
                imag5 = (LazyImageView) view.findViewById(R.id.mate_detail_pic_5);
                imag6 = (LazyImageView) view.findViewById(R.id.mate_detail_pic_6);
                view.setTag(R.id.im_user_ico_detail, userHeadImag);
                view.setTag(R.id.mate_detail_pic_1, imag1);
                view.setTag(R.id.mate_detail_pic_2, imag2);
                view.setTag(R.id.mate_detail_pic_3, imag3);
                view.setTag(R.id.mate_detail_pic_4, imag4);
                view.setTag(R.id.mate_detail_pic_5, imag5);
                view.setTag(R.id.mate_detail_pic_6, imag6);

            } else {
                view = mInflater.inflate(R.layout.item_sd_route_opinion_common, parent, false);
                comHeadImag = (LazyImageView) view.findViewById(R.id.opinion_common_user_imag);
                view.setTag(R.id.opinion_common_user_imag, comHeadImag);
            }
        } else {
            // A recycled view comes from its own type's pool, so the tags read here are the ones
            // that were set for that layout.
            view = convertView;
            if (viewType == MATE) {
                userHeadImag = (LazyImageView) convertView.getTag(R.id.im_user_ico_detail);
                imag1 = (LazyImageView) convertView.getTag(R.id.mate_detail_pic_1);
                imag2 = (LazyImageView) convertView.getTag(R.id.mate_detail_pic_2);
                imag3 = (LazyImageView) convertView.getTag(R.id.mate_detail_pic_3);
                imag4 = (LazyImageView) convertView.getTag(R.id.mate_detail_pic_4);
                imag5 = (LazyImageView) convertView.getTag(R.id.mate_detail_pic_5);
                imag6 = (LazyImageView) convertView.getTag(R.id.mate_detail_pic_6);
            } else {
                comHeadImag = (LazyImageView) convertView.getTag(R.id.opinion_common_user_imag);
            }
        }

        // The header type is used only at position 0, so the header init always receives the
        // header views, and the comment init always receives the comment avatar.
        if (position == 0) {
            initMateDetail(view, userHeadImag, imag1, imag2, imag3, imag4, imag5, imag6);
        } else {
            initViewItem(position, view, comHeadImag);
        }

        return view;
    }

    private void initMateDetail(View view, LazyImageView userHeadImag, LazyImageView imag1, LazyImageView imag2, LazyImageView imag3,
                                LazyImageView imag4, LazyImageView imag5, LazyImageView imag6) {
        // getPublisher() must be non-null here, as later lines in this method also dereference it.
        // The avatar is loaded by the publisher's user id with a default picture.
        userHeadImag.loadImageById(mTogetherUIEntity.getPublisher().getUserId(), R.drawable.pic_default, true);
        userHeadImag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own avatar opens MainActivity with FROM_SIGN_IN set and returns
                // early. Any other publisher is passed as the parcelable userInfo extra to
                // MemberUserInfoShowActivity, and the match depends on UserInfo.equals.
                UserInfo cUser = CXApplication.getInstance().getCurrLoginUserInfo();
                // 自己登录
                if (cUser != null && cUser.equals(mTogetherUIEntity.getPublisher())) {
                    Intent mineIntent = new Intent(mContex, MainActivity.class);
                    mineIntent.putExtra("FROM_SIGN_IN", true);
                    mContex.startActivity(mineIntent);
                    return;
                }
                Intent intent = new Intent(mContex, MemberUserInfoShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("userInfo", mTogetherUIEntity.getPublisher());
                intent.putExtras(bundle);
                mContex.startActivity(intent);
            }
        });

        TextView publisherName = (TextView) view.findViewById(R.id.txt_user_info_detail);
        Button mBtTogether = (Button) view.findViewById(R.id.btn_together_detail);

        TextView startTime = (TextView) view.findViewById(R.id.mate_detail_begin_time);
        TextView endTime = (TextView) view.findViewById(R.id.mate_detail_end_time);
        TextView postTime = (TextView) view.findViewById(R.id.txt_post_time_detail);
        TextView mateInfo = (TextView) view.findViewById(R.id.txt_line_description_detail);
        TextView commCount = (TextView) view.findViewById(R.id.txt_discuss_count_detail);
        TextView location = (TextView) view.findViewById(R.id.txt_my_location_detail);
        ImageView reportMate = (ImageView) view.findViewById(R.id.iv_mate_report);

        publisherName.setText(mTogetherUIEntity.getPublisher().getNickName());
        // isShowTeam returns an int. A value of 0 hides the together button, and any other value
        // shows it with the text from getTogetherState.
        if (0 == mTogetherUIEntity.isShowTeam()) {
            mBtTogether.setVisibility(View.GONE);
        } else {
            mBtTogether.setText(mTogetherUIEntity.getTogetherState());
            mBtTogether.setVisibility(View.VISIBLE);
        }

        startTime.setText(DateUtils.getMateTime(mTogetherUIEntity.getRouteStartTime()));
        endTime.setText(DateUtils.getMateTime(mTogetherUIEntity.getRouteEndTime()));
        // The publish time is shown as given, without the DateUtils formatting used for the route
        // times.
        postTime.setText(mTogetherUIEntity.getRoutePulishTime());
        mateInfo.setText(mTogetherUIEntity.getRouteDescription());
        // The count comes from the comment list size, with 0 shown for a null list.
        commCount.setText(String.valueOf(mListData == null ? 0 : mListData.size()));
        String addres = mTogetherUIEntity.getMyLoaction().getAddress();
        location.setText(addres);

        // The click is announced as a broadcast with this action, so whichever receiver is
        // registered for that action reacts to it.
        mBtTogether.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go together
                Intent intent = new Intent("cn.sh.cx.mobile.mate.mate.click");
                mContex.sendBroadcast(intent);
            }
        });

        LinearLayout imagLayout1 = (LinearLayout) view.findViewById(R.id.mate_detail_pic_layout_1);
        LinearLayout imagLayout2 = (LinearLayout) view.findViewById(R.id.mate_detail_pic_layout_2);
        // Both image rows are hidden at the start of each bind and shown below only when enough
        // images exist, so rebinding with fewer images leaves no stale row behind.
        imagLayout1.setVisibility(View.GONE);
        imagLayout2.setVisibility(View.GONE);

        /* 自己发布的结伴，就不显示举报链接了 */
        if (CXApplication.isLogin()) {
            // A logged-in user's own post hides the icon. Another user's post shows it only when
            // its status equals "4", and logged-out users always see it.
            if (mLoginDataAdapter.getAccountKey().equals(mTogetherUIEntity.getPublisher().getUserId())) {
                reportMate.setVisibility(View.INVISIBLE);
            } else {
                if (!"4".equals(mTogetherUIEntity.getStatus())) {
                    reportMate.setVisibility(View.INVISIBLE);
                } else {
                    reportMate.setVisibility(View.VISIBLE);
                }
            }
        } else {
            reportMate.setVisibility(View.VISIBLE);
        }

        // Reports are sent as a broadcast with this action, in the same way as the together
        // button.
        reportMate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("cn.sh.cx.mobile.mate.report.click");
                mContex.sendBroadcast(intent);
            }
        });

        // All image listeners share one Intent. Each click writes its own one-based IMAGE_INDEX,
        // from 1 to 6, just before starting the preview, so the preview gets the value from the
        // latest click.
        final Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
        intent.putStringArrayListExtra("IMAGE_LIST", mPicPathList);
        // The first row needs image 0 to be present and non-null. Slots two and three start
        // invisible, keeping their space, and appear only if images 1 and 2 exist. For example,
        // two images show pictures 1 and 2 with the third slot blank.
        if (mTogetherUIEntity.getRouteDescriptionImage() != null
                && mTogetherUIEntity.getRouteDescriptionImage().size() > 0 && mTogetherUIEntity.getRouteDescriptionImage().get(0) != null) {
            imagLayout1.setVisibility(View.VISIBLE);
            imag1.setVisibility(View.VISIBLE);
            imag2.setVisibility(View.INVISIBLE);
            imag3.setVisibility(View.INVISIBLE);
            imag1.loadImageById(mTogetherUIEntity.getRouteDescriptionImage().get(0),
                    R.drawable.pic_default, false);
            imag1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.putExtra("IMAGE_INDEX", 1);
                    mContex.startActivity(intent);
                }
            });

            if (mTogetherUIEntity.getRouteDescriptionImage().size() > 1 && mTogetherUIEntity.getRouteDescriptionImage().get(1) != null) {
                imag2.setVisibility(View.VISIBLE);
                imag2.loadImageById(mTogetherUIEntity.getRouteDescriptionImage().get(1),
                        R.drawable.pic_default, false);
                imag2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.putExtra("IMAGE_INDEX", 2);
                        mContex.startActivity(intent);
                    }
                });
            }
            if (mTogetherUIEntity.getRouteDescriptionImage().size() > 2 && mTogetherUIEntity.getRouteDescriptionImage().get(2) != null) {
                imag3.setVisibility(View.VISIBLE);
                imag3.loadImageById(mTogetherUIEntity.getRouteDescriptionImage().get(2),
                        R.drawable.pic_default, false);
                imag3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.putExtra("IMAGE_INDEX", 3);
                        mContex.startActivity(intent);
                    }
                });
            }

        }

        // The second row is checked on its own and appears when image index 3 exists. For example,
        // five images show pictures 4 and 5 here, with slot six invisible.
        if (mTogetherUIEntity.getRouteDescriptionImage() != null
                && mTogetherUIEntity.getRouteDescriptionImage().size() > 3 && mTogetherUIEntity.getRouteDescriptionImage().get(3) != null) {
            imagLayout2.setVisibility(View.VISIBLE);
            imag4.setVisibility(View.VISIBLE);
            imag5.setVisibility(View.INVISIBLE);
            imag6.setVisibility(View.INVISIBLE);
            imag4.loadImageById(mTogetherUIEntity.getRouteDescriptionImage().get(3),
                    R.drawable.pic_default, false);
            imag4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.putExtra("IMAGE_INDEX", 4);
                    mContex.startActivity(intent);
                }
            });

            if (mTogetherUIEntity.getRouteDescriptionImage().size() > 4 && mTogetherUIEntity.getRouteDescriptionImage().get(4) != null) {
                imag5.setVisibility(View.VISIBLE);
                imag5.loadImageById(mTogetherUIEntity.getRouteDescriptionImage().get(4),
                        R.drawable.pic_default, false);
                imag5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.putExtra("IMAGE_INDEX", 5);
                        mContex.startActivity(intent);
                    }
                });
            }

            if (mTogetherUIEntity.getRouteDescriptionImage().size() > 5 && mTogetherUIEntity.getRouteDescriptionImage().get(5) != null) {
                imag6.setVisibility(View.VISIBLE);
                imag6.loadImageById(mTogetherUIEntity.getRouteDescriptionImage().get(5),
                        R.drawable.pic_default, false);
                imag6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.putExtra("IMAGE_INDEX", 6);
                        mContex.startActivity(intent);
                    }
                });
            }
        }


    }

    private void initViewItem(int position, View view, LazyImageView comHeadImag) {
        // Comment rows are shifted by the header, so position 1 reads comment 0.
        final TogetherCommentUIEntity togetherCommentUIEntity = mListData.get(position - 1);
        TextView publishName = (TextView) view.findViewById(R.id.opinion_common_user_name);
        TextView publishTime = (TextView) view.findViewById(R.id.opinion_common_user_time);
        TextView publishCommentConten = (TextView) view.findViewById(R.id.opinion_common_info);

        // The commenter's avatar is loaded by user id, which requires getUser() to be non-null.
        comHeadImag.loadImageById(togetherCommentUIEntity.getUser().getUserId(), R.drawable.pic_default, true);
        // Uses the same own-profile check as the header avatar, applied to the commenter instead
        // of the publisher.
        comHeadImag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo cUser = CXApplication.getInstance().getCurrLoginUserInfo();
                // 自己登录
                if (cUser != null && cUser.equals(togetherCommentUIEntity.getUser())) {
                    Intent mineIntent = new Intent(mContex, MainActivity.class);
                    mineIntent.putExtra("FROM_SIGN_IN", true);
                    mContex.startActivity(mineIntent);
                    return;
                }
                Intent intent = new Intent(mContex, MemberUserInfoShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("userInfo", togetherCommentUIEntity.getUser());
                intent.putExtras(bundle);
                mContex.startActivity(intent);
            }
        });
        publishName.setText(togetherCommentUIEntity.getUser().getNickName());
        // The comment time goes through DateUtils.computeTime, unlike the header dates.
        publishTime.setText(DateUtils.computeTime(togetherCommentUIEntity.getCommentTime()));

        String formated = "";
        // A reply is detected by comparing the flag string with the reply type's numeric value as
        // text, and getCommentFlg() must be non-null.
        if (togetherCommentUIEntity.getCommentFlg().equals(String.valueOf(CommentTypeFlag.COMMENT_TYPE_REPLY.value()))) {
            logger.i("formated====" + formated);
            // A reply is built as HTML from the reply label, the replied-to name inside a colored
            // font tag, and then the text, and is rendered through Html.fromHtml. Other comments
            // are set as plain text.
            formated = "回复".concat("  ").concat("<font color='#54ce8b'>")
                    .concat(togetherCommentUIEntity.getCommentAName()).concat("</font>  ")
                    .concat(togetherCommentUIEntity.getCommentInfo());
            publishCommentConten.setText(Html.fromHtml(formated));
        } else {
            formated = togetherCommentUIEntity.getCommentInfo();
            publishCommentConten.setText(formated);
        }
    }

    /**
     * Stores the entity and adds one cache-file path per image id, in image order, to the preview
     * list. A null entity or a null image list adds nothing, and the list is redrawn either way.
     */
    public void setPicList(TogetherUIEntity one) {
        this.mTogetherUIEntity = one;
        if (one != null && one.getRouteDescriptionImage() != null) {
            for (String fileId : one.getRouteDescriptionImage()
                    ) {
                mPicPathList.add(EnvInfo.getInstance().getCacheFilePath(fileId));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the comment list and redraws. The count read first only feeds the log line.
     */
    public void updateData(List<TogetherCommentUIEntity> list) {
        this.mListData = list;
        int count = getCount();
        logger.i("updateData  count:" + count);
        notifyDataSetChanged();
    }

    /**
     * Swaps the header entity, and the header row is rebound from it on the next redraw.
     */
    public void updateDetail(TogetherUIEntity one) {
        this.mTogetherUIEntity = one;
        notifyDataSetChanged();
    }

}
