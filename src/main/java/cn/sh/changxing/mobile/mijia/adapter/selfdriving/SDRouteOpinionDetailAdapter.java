/*
 * Builds a list whose first row is a single opinion (author, time, text, location and up to six
 * pictures) and whose other rows are its comments, so row n shows comment n-1. setOpinion stores
 * the opinion and turns each of its picture ids into a cache-file path. That path list travels to
 * a preview screen when a picture is tapped. setCommList supplies the comments, and both setters
 * must be called before the list draws, because getCount reads the comment list and row 0 reads
 * the opinion. Two layouts are used, chosen per row by getItemViewType, and tapping any avatar
 * opens either the main screen (for the logged-in user) or a member-profile screen.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.MemberUserInfoShowActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.CommentEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.ArrayList;
import java.util.List;

public class SDRouteOpinionDetailAdapter extends BaseAdapter {
    /**
     * There are two row types: OPINION (0) for the header row and COMMENT (1) for every other row.
     * getViewTypeCount returns TYPE_COUNT so the list only hands back a recycled row built from
     * the same layout.
     */
    private static int TYPE_COUNT = 2;
    private static int OPINION = 0;
    private static int COMMENT = 1;

    private Context mContex;
    private OpinionEntity mOpinion;
    private List<CommentEntity> mCommList;

    // 图片保存本地的绝对路径集合
    private ArrayList<String> mPicPathList;

    // LoginDataAdapter对象(偏好存储数据adapter)
    private LoginDataAdapter mLoginDataAdapter;

    /**
     * The LoginDataAdapter is built once here. getView later compares its account key with the
     * opinion author's id.
     */
    public SDRouteOpinionDetailAdapter(Context context) {
        mContex = context;
        mPicPathList = new ArrayList<String>();
        mLoginDataAdapter = new LoginDataAdapter(mContex);
    }

    @Override
    public int getCount() {
        // One row is added for the opinion header, so 3 comments give 4 rows. mCommList must
        // already be set, or this call fails.
        return mCommList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mCommList.get(position);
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

        // Only row 0 uses the opinion layout, and every later row uses the comment layout.
        return position == 0 ? OPINION : COMMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LazyImageView userHeadImag = null;
        LazyImageView comHeadImag = null;
        LazyImageView imag1 = null;
        LazyImageView imag2 = null;
        LazyImageView imag3 = null;
        LazyImageView imag4 = null;
        LazyImageView imag5 = null;
        LazyImageView imag6 = null;

        View view;
        int viewType = getItemViewType(position);
        // On inflation, each image view is stored as a tag keyed by its own id. A recycled row of
        // the same type then returns them without findViewById, while text views are still looked
        // up on each call.
        if (convertView == null) {
            if (viewType == OPINION) {
                view = LayoutInflater.from(mContex).inflate(
                        R.layout.item_sd_route_opinion_detail, parent, false);
                userHeadImag = (LazyImageView) view
                        .findViewById(R.id.opinion_detail_user_imag);
                imag1 = (LazyImageView) view
                        .findViewById(R.id.opinion_detail_pic_1);
                imag2 = (LazyImageView) view
                        .findViewById(R.id.opinion_detail_pic_2);
                imag3 = (LazyImageView) view
                        .findViewById(R.id.opinion_detail_pic_3);
                imag4 = (LazyImageView) view
                        .findViewById(R.id.opinion_detail_pic_4);
                imag5 = (LazyImageView) view
                        .findViewById(R.id.opinion_detail_pic_5);
                imag6 = (LazyImageView) view
                        .findViewById(R.id.opinion_detail_pic_6);
                view.setTag(R.id.opinion_detail_user_imag, userHeadImag);
                view.setTag(R.id.opinion_detail_pic_1, imag1);
                view.setTag(R.id.opinion_detail_pic_2, imag2);
                view.setTag(R.id.opinion_detail_pic_3, imag3);
                view.setTag(R.id.opinion_detail_pic_4, imag4);
                view.setTag(R.id.opinion_detail_pic_5, imag5);
                view.setTag(R.id.opinion_detail_pic_6, imag6);
            } else {
                view = LayoutInflater.from(mContex).inflate(
                        R.layout.item_sd_route_opinion_common, parent, false);
                comHeadImag = (LazyImageView) view
                        .findViewById(R.id.opinion_common_user_imag);
                view.setTag(R.id.opinion_common_user_imag, comHeadImag);
            }
        } else {
            view = convertView;

            // Because the view types are separated, a recycled convertView of type OPINION carries
            // the seven opinion tags, and a COMMENT view carries the single avatar tag.
            if (viewType == OPINION) {
                userHeadImag = (LazyImageView) convertView
                        .getTag(R.id.opinion_detail_user_imag);
                imag1 = (LazyImageView) convertView
                        .getTag(R.id.opinion_detail_pic_1);
                imag2 = (LazyImageView) convertView
                        .getTag(R.id.opinion_detail_pic_2);
                imag3 = (LazyImageView) convertView
                        .getTag(R.id.opinion_detail_pic_3);
                imag4 = (LazyImageView) convertView
                        .getTag(R.id.opinion_detail_pic_4);
                imag5 = (LazyImageView) convertView
                        .getTag(R.id.opinion_detail_pic_5);
                imag6 = (LazyImageView) convertView
                        .getTag(R.id.opinion_detail_pic_6);
            } else {
                comHeadImag = (LazyImageView) convertView
                        .getTag(R.id.opinion_common_user_imag);
            }
        }

        if (position == 0) {
            TextView userName = (TextView) view
                    .findViewById(R.id.opinion_detail_user_name);
            TextView time = (TextView) view
                    .findViewById(R.id.opinion_detail_user_time);
            TextView info = (TextView) view
                    .findViewById(R.id.opinion_detail_info);

            TextView locationt = (TextView) view
                    .findViewById(R.id.opinion_detail_location_txt);
            ImageView report = (ImageView) view
                    .findViewById(R.id.opinion_detail_report_icon);
            ImageView locationIcom = (ImageView) view
                    .findViewById(R.id.opinion_detail_location_icon);

            LinearLayout imagLayout1 = (LinearLayout) view
                    .findViewById(R.id.opinion_detail_pic_layout_1);
            LinearLayout imagLayout2 = (LinearLayout) view
                    .findViewById(R.id.opinion_detail_pic_layout_2);
            // Both picture rows are hidden first, so a recycled header does not keep rows from an
            // earlier bind. They are shown again below only when the matching picture ids exist.
            imagLayout1.setVisibility(View.GONE);
            imagLayout2.setVisibility(View.GONE);

            // The report icon is hidden only when someone is logged in, the opinion has an author,
            // and the stored account key equals that author's id. In every other case it is shown.
            if (CXApplication.isLogin() && mOpinion.getUser() != null
                    && mLoginDataAdapter.getAccountKey().equals(mOpinion.getUser().getUserId())) {
                report.setVisibility(View.GONE);
            } else {
                report.setVisibility(View.VISIBLE);
            }

            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 广播举报按钮点击
                    Intent intent = new Intent("cn.sh.cx.mobile.opinion.report.click");
                    // The tap only sends a broadcast with this action. Whatever handles the report
                    // must register a receiver for it.
                    mContex.sendBroadcast(intent);
                }
            });

            // A single intent is shared by all six picture listeners, and each tap overwrites
            // IMAGE_INDEX before starting the preview. The index is 1-based, so tapping the third
            // picture sends 3. IMAGE_LIST carries the paths that setOpinion collected, in the same
            // order as the ids.
            final Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
            intent.putStringArrayListExtra("IMAGE_LIST", mPicPathList);
            // 有图片
            if (mOpinion.getOpinionImageList().size() > 0
                    && mOpinion.getOpinionImageList().get(0) != null) {
                // The first picture row appears only when id 0 is non-null. Slots 2 and 3 start
                // INVISIBLE, which keeps their space in the row, and become visible one by one
                // below.
                imagLayout1.setVisibility(View.VISIBLE);
                imag1.setVisibility(View.VISIBLE);
                imag2.setVisibility(View.INVISIBLE);
                imag3.setVisibility(View.INVISIBLE);
                imag1.loadImageById(mOpinion.getOpinionImageList().get(0),
                        R.drawable.pic_default, false);
                // 监听查看图片大图
                imag1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.putExtra("IMAGE_INDEX", 1);
                        mContex.startActivity(intent);
                    }
                });

                // With exactly two ids, for example, slot 2 is shown and slot 3 stays invisible.
                if (mOpinion.getOpinionImageList().size() > 1
                        && mOpinion.getOpinionImageList().get(1) != null) {
                    imag2.setVisibility(View.VISIBLE);
                    imag2.loadImageById(mOpinion.getOpinionImageList()
                            .get(1), R.drawable.pic_default, false);
                    imag2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.putExtra("IMAGE_INDEX", 2);
                            mContex.startActivity(intent);
                        }
                    });
                }
                if (mOpinion.getOpinionImageList().size() > 2
                        && mOpinion.getOpinionImageList().get(2) != null) {
                    imag3.setVisibility(View.VISIBLE);
                    imag3.loadImageById(mOpinion.getOpinionImageList()
                            .get(2), R.drawable.pic_default, false);
                    imag3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.putExtra("IMAGE_INDEX", 3);
                            mContex.startActivity(intent);
                        }
                    });
                }
            }
            // The second row is checked separately from the first and needs a non-null fourth id.
            // With five ids it shows pictures 4 and 5 and leaves slot 6 invisible.
            if (mOpinion.getOpinionImageList().size() > 3
                    && mOpinion.getOpinionImageList().get(3) != null) {
                imagLayout2.setVisibility(View.VISIBLE);
                imag4.setVisibility(View.VISIBLE);
                imag5.setVisibility(View.INVISIBLE);
                imag6.setVisibility(View.INVISIBLE);
                imag4.loadImageById(mOpinion.getOpinionImageList()
                        .get(3), R.drawable.pic_default, false);
                imag4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent.putExtra("IMAGE_INDEX", 4);
                        mContex.startActivity(intent);
                    }
                });

                if (mOpinion.getOpinionImageList().size() > 4
                        && mOpinion.getOpinionImageList().get(4) != null) {
                    imag5.setVisibility(View.VISIBLE);
                    imag5.loadImageById(mOpinion.getOpinionImageList()
                            .get(4), R.drawable.pic_default, false);
                    imag5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.putExtra("IMAGE_INDEX", 5);
                            mContex.startActivity(intent);

                        }
                    });
                }
                if (mOpinion.getOpinionImageList().size() > 5
                        && mOpinion.getOpinionImageList().get(5) != null) {
                    imag6.setVisibility(View.VISIBLE);
                    imag6.loadImageById(mOpinion.getOpinionImageList()
                            .get(5), R.drawable.pic_default, false);
                    imag6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.putExtra("IMAGE_INDEX", 6);
                            mContex.startActivity(intent);

                        }
                    });
                }
            }

            // 加载头像，失败时显示默认图片
            if (mOpinion.getUser() != null) {
                userHeadImag.loadImageById(mOpinion.getUser().getUserId(),
                        R.drawable.pic_homepage_menu_account_nologin, true);
            }
            // The listener compares the current login user with the opinion's author through
            // UserInfo.equals. On a match it opens MainActivity with FROM_SIGN_IN set to true;
            // otherwise it passes the author as the parcelable "userInfo" to the profile screen.
            userHeadImag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 首先判断点击的是否是当前登陆用户
                    UserInfo cUser = CXApplication.getInstance()
                            .getCurrLoginUserInfo();
                    if (cUser != null && cUser.equals(mOpinion.getUser())) {
                        Intent mineIntent = new Intent(mContex, MainActivity.class);
                        mineIntent.putExtra("FROM_SIGN_IN", true);
                        mContex.startActivity(mineIntent);
                    } else {
                        Intent intent = new Intent(mContex,
                                MemberUserInfoShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("userInfo", mOpinion.getUser());
                        intent.putExtras(bundle);
                        mContex.startActivity(intent);
                    }
                }
            });
            // When there is no author, the name is left empty instead of reading a nickname.
            userName.setText(mOpinion.getUser() != null ? mOpinion.getUser()
                    .getNickName() : "");

            time.setText(DateUtils.computeTime(mOpinion.getPublishTime()));
            info.setText(mOpinion.getOpinionInfo());

            // getLocation() must return an object, because its address is read without a null
            // check.
            String locationText = mOpinion.getLocation().getAddress();
            // An empty address hides the location icon, but the text is still set, so the line
            // shows blank.
            if (FileUtils.isTextEmpty(locationText)) {
                locationIcom.setVisibility(View.GONE);
            }

            locationt.setText(locationText);

        } else {
            TextView commUserName = (TextView) view
                    .findViewById(R.id.opinion_common_user_name);
            TextView commTime = (TextView) view
                    .findViewById(R.id.opinion_common_user_time);
            TextView commInfo = (TextView) view
                    .findViewById(R.id.opinion_common_info);

            // 加载图片
            comHeadImag.loadImageById(mCommList.get(position - 1).getUser()
                    .getUserId(), R.drawable.pic_homepage_menu_account_nologin,
                    true);
            // The listener reads the comment at position - 1 when it is tapped, not when it is
            // bound. It therefore uses whatever mCommList holds at tap time.
            comHeadImag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 首先判断点击的是否是当前登陆用户
                    UserInfo cUser = CXApplication.getInstance()
                            .getCurrLoginUserInfo();
                    if (cUser != null
                            && cUser.equals(mCommList.get(position - 1)
                                    .getUser())) {
                        Intent mineIntent = new Intent(mContex, MainActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when mContex is not an
                        // Activity context. The header's avatar listener does not set it.
                        mineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mineIntent.putExtra("FROM_SIGN_IN", true);
                        mContex.startActivity(mineIntent);
                    } else {
                        Intent intent = new Intent(mContex,
                                MemberUserInfoShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("userInfo", mCommList
                                .get(position - 1).getUser());
                        intent.putExtras(bundle);
                        mContex.startActivity(intent);
                    }
                }
            });

            // Comment rows read getUser() without a null check, unlike the header, so every
            // comment is expected to carry a user.
            commUserName.setText(mCommList.get(position - 1).getUser()
                    .getNickName());
            commTime.setText(DateUtils.computeTime(mCommList.get(position - 1)
                    .getCommentTime()));

            // Comment flag "1" marks a reply. For example, target name "A" and text "hi" render as
            // "回复  A  hi" with A in green. Because the whole string goes through Html.fromHtml,
            // any markup in the name or text is interpreted as well.
            if ("1".equals(mCommList.get(position - 1).getCommentFlg())) {
                commInfo.setText(Html
                        .fromHtml("回复  "
                                + "<font color='#54ce8b'>"
                                + mCommList.get(position - 1).getCommentAName()
                                + "</font>"
                                + "  "
                                + mCommList.get(position - 1).getCommentInfo()));
            } else {
                // Any other flag value, null included, shows the comment text as plain text.
                commInfo.setText(mCommList.get(position - 1).getCommentInfo());
            }
        }
        return view;
    }

    public void setOpinion(OpinionEntity opinion) {
        // The opinion must have an image list, because it is iterated right away.
        mOpinion = opinion;

        // Each picture id is mapped to its cache-file path through EnvInfo and appended, so three
        // ids add three paths in order. The list is not cleared here, so a second call appends
        // after the earlier paths.
        for (String fileId : mOpinion.getOpinionImageList()) {
            mPicPathList.add(EnvInfo.getInstance().getCacheFilePath(fileId));
        }
        notifyDataSetChanged();
    }

    public void setCommList(List<CommentEntity> commList) {
        // The comment list is kept by reference, and redrawing makes getCount pick up its new size
        // plus the header row.
        mCommList = commList;
        notifyDataSetChanged();
    }
}
