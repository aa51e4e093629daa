/*
 * Binds a list of TogetherUIEntity records to list rows inflated from a caller-supplied layout.
 * Each row shows the publisher name and avatar, route times, description, location, comment count,
 * a state button and up to three description images. getView reuses recycled rows and keeps the
 * four image views as view tags, then initViewItem fills the row and attaches click handlers. Taps
 * on the avatar, state button and comment count go to an optional
 * IOnClickListViewControlsListener, while image taps open SDRoutePicPreviewActivity directly with
 * cached file paths from getItemPicList. updateData swaps the backing list and asks the list view
 * to redraw.
 */
package cn.sh.changxing.mobile.mijia.view.adapter.together;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.utils.DateUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.TogetherUIEntity;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.ArrayList;
import java.util.List;

public class TogetherListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Layout resource inflated for every new row; it must contain every view id looked up in
     * getView and initViewItem.
     */
    private int mResId;

    /**
     * Held by reference, not copied, so the caller's later changes appear after the next
     * notifyDataSetChanged; getCount calls size() on it, so it must be non-null.
     */
    private List<TogetherUIEntity> mTogetherList;
    /**
     * Optional; while it is null, taps on the avatar, state button and comment count do nothing.
     */
    private IOnClickListViewControlsListener mIOnClickListViewControlsListener;
    private int imageSelect;

    /**
     * Callbacks for row taps the adapter does not handle itself; each one receives the tapped
     * row's entity.
     */
    public interface IOnClickListViewControlsListener {
        public void onClickUserInfoIco(TogetherUIEntity together);

        /**
         * index is the row position that getView was called with.
         */
        public void onClickTogetherBtn(TogetherUIEntity together, int index);

        public void onClickTogetherCommentsBtn(TogetherUIEntity together);

        void onClickTogetherHSV(List<String> imageUrlList, String resId);

    }

    /**
     * Can be called at any time, because the click handlers read the field when tapped, not when
     * the row is bound.
     */
    public void setReqResultListener(IOnClickListViewControlsListener listener) {
        mIOnClickListViewControlsListener = listener;
    }

    /**
     * 构造函数
     *
     * @param c
     * @param list
     * @param resId
     */
    public TogetherListAdapter(Context c, List<TogetherUIEntity> list,
                               int resId) {
        mContext = c;
        mTogetherList = list;

        mResId = resId;

        // Inflater built once from the constructor's context and reused for every row.
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mTogetherList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mTogetherList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id, so ids do not stay with an entity when updateData
        // replaces the list.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TogetherUIEntity together = mTogetherList.get(position);
        View view;
        LazyImageView userInfoIco;
        LazyImageView routeDescriptionImage1;
        LazyImageView routeDescriptionImage2;
        LazyImageView routeDescriptionImage3;
        // A new row finds its four image views once and stores them as tags keyed by their own
        // view ids. A recycled row reads them back from those tags instead of searching the view
        // tree again.
        if (convertView == null) {
            view = mInflater.inflate(mResId, parent, false);
            userInfoIco = (LazyImageView) view.findViewById(R.id.im_user_ico);
            routeDescriptionImage1 =
                (LazyImageView) view.findViewById(R.id.im_discuss_image_1);
            routeDescriptionImage2 =
                (LazyImageView) view.findViewById(R.id.im_discuss_image_2);
            routeDescriptionImage3 =
                (LazyImageView) view.findViewById(R.id.im_discuss_image_3);
            view.setTag(R.id.im_user_ico, userInfoIco);
            view.setTag(R.id.im_discuss_image_1, routeDescriptionImage1);
            view.setTag(R.id.im_discuss_image_2, routeDescriptionImage2);
            view.setTag(R.id.im_discuss_image_3, routeDescriptionImage3);
        } else {
            view = convertView;
            userInfoIco = (LazyImageView) view.getTag(R.id.im_user_ico);
            routeDescriptionImage1 =
                (LazyImageView) view.getTag(R.id.im_discuss_image_1);
            routeDescriptionImage2 =
                (LazyImageView) view.getTag(R.id.im_discuss_image_2);
            routeDescriptionImage3 =
                (LazyImageView) view.getTag(R.id.im_discuss_image_3);
        }
        // Binding runs for both new and recycled rows, so each text, visibility and handler it
        // sets overwrites what an earlier entity left on the reused view.
        initViewItem(view, together, position, userInfoIco,
            routeDescriptionImage1, routeDescriptionImage2,
            routeDescriptionImage3);
        return view;
    }

    /**
     * Looks up the remaining row views on every bind, copies the entity's fields into them and
     * installs click handlers that capture this entity and index.
     */
    private void initViewItem(View view, final TogetherUIEntity together,
                              final int index, LazyImageView userInfoIco,
                              LazyImageView routeDescriptionImage1,
                              LazyImageView routeDescriptionImage2,
                              LazyImageView routeDescriptionImage3) {
        LinearLayout layout =
            (LinearLayout) view.findViewById(R.id.together_list_view_item);
        TextView nikaName = (TextView) view.findViewById(R.id.txt_user_info);
        Button btnTogether = (Button) view.findViewById(R.id.btn_together);
        TextView togetherStartTime =
            (TextView) view.findViewById(R.id.txt_mate_begin_time);
        TextView togetherEndTime =
            (TextView) view.findViewById(R.id.txt_mate_end_time);
        TextView postTime =
            (TextView) view.findViewById(R.id.txt_post_time);

        TextView lineDescription =
            (TextView) view.findViewById(R.id.txt_line_description);

        TextView myLocation =
            (TextView) view.findViewById(R.id.txt_my_location);
        TextView discussCount =
            (TextView) view.findViewById(R.id.txt_discuss_count);

        String userNameStr;
        // A missing publisher gives an empty name, and the avatar load below is skipped.
        if (together.getPublisher() == null) {
            userNameStr = "";
        } else {
            userNameStr = together.getPublisher().getNickName();
        }
        nikaName.setText(userNameStr);
        // isShowTeam 0 hides the button; any other byte value shows it, labelled with the together
        // state text.
        if (together.isShowTeam() == 0) {
            btnTogether.setVisibility(View.GONE);
        } else {
            btnTogether.setText(together.getTogetherState());
            btnTogether.setVisibility(View.VISIBLE);
        }
        if (together.getPublisher() != null) {
            userInfoIco.loadImageById(together.getPublisher().getUserId(), R.drawable.pic_default,
                true);
        }
        // Start and end times are formatted through DateUtils.getMateTime, while the publish time
        // is shown exactly as stored.
        togetherStartTime.setText(DateUtils.getMateTime(together
                .getRouteStartTime()));
        togetherEndTime.setText(DateUtils.getMateTime(together.getRouteEndTime()));
        postTime.setText(together.getRoutePulishTime());
        lineDescription.setText(together.getRouteDescription());

        // Expects every entity to carry a location; its address string is shown unchanged.
        String addres = together.getMyLoaction().getAddress();
        myLocation.setText(addres);
        discussCount.setText(together.getRouteCommentaryCount());


        LinearLayout gallery =
            (LinearLayout) view.findViewById(R.id.ll_discuss_image);
        // All three image slots are hidden first so a recycled row does not keep a previous
        // entity's images; the checks below reveal one slot per available image, in order.
        gallery.setVisibility(View.VISIBLE);
        routeDescriptionImage1.setVisibility(View.INVISIBLE);
        routeDescriptionImage2.setVisibility(View.INVISIBLE);
        routeDescriptionImage3.setVisibility(View.INVISIBLE);

        // With a null image list the gallery stays visible with all slots hidden; only an empty
        // list collapses it to GONE.
        if (together.getRouteDescriptionImage() != null) {
            if (together.getRouteDescriptionImage().size() > 0) {
                routeDescriptionImage1.setVisibility(View.VISIBLE);
                routeDescriptionImage1.loadImageById(together.getRouteDescriptionImage().get(0),
                        R.drawable.pic_default, false);
                routeDescriptionImage1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击图片，跳转到大图显示
                        Intent intent =
                                new Intent(mContext, SDRoutePicPreviewActivity.class);
                        intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(together.getRouteDescriptionImage()));
                        // The preview index is 1-based: the first slot sends 1, the second 2, the
                        // third 3. The list sent holds at most three paths.
                        intent.putExtra("IMAGE_INDEX", 1);
                        mContext.startActivity(intent);

                    }
                });
            } else { //如果没有图片则隐藏
                gallery.setVisibility(View.GONE);
            }

            // Example: a list of two image ids shows slots one and two and leaves slot three
            // invisible.
            if (together.getRouteDescriptionImage().size() > 1) {
                routeDescriptionImage2.setVisibility(View.VISIBLE);
                routeDescriptionImage2.loadImageById(together.getRouteDescriptionImage().get(1),
                        R.drawable.pic_default, false);
                routeDescriptionImage2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击图片，跳转到大图显示
                        Intent intent =
                                new Intent(mContext, SDRoutePicPreviewActivity.class);
                        intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(together.getRouteDescriptionImage()));
                        intent.putExtra("IMAGE_INDEX", 2);
                        mContext.startActivity(intent);

                    }
                });
            }

            if (together.getRouteDescriptionImage().size() > 2) {
                routeDescriptionImage3.setVisibility(View.VISIBLE);
                routeDescriptionImage3.loadImageById(together.getRouteDescriptionImage().get(2),
                        R.drawable.pic_default, false);
                routeDescriptionImage3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 点击图片，跳转到大图显示
                        Intent intent =
                                new Intent(mContext, SDRoutePicPreviewActivity.class);
                        intent.putStringArrayListExtra("IMAGE_LIST", getItemPicList(together.getRouteDescriptionImage()));
                        intent.putExtra("IMAGE_INDEX", 3);
                        mContext.startActivity(intent);

                    }
                });
            }

        }

        // 点击用户头像
        userInfoIco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after this row was bound is still
                // used.
                if (mIOnClickListViewControlsListener != null) {
                    mIOnClickListViewControlsListener
                        .onClickUserInfoIco(together);
                }
            }
        });

        // 点击申请结伴
        btnTogether.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIOnClickListViewControlsListener != null) {
                    mIOnClickListViewControlsListener
                        .onClickTogetherBtn(together, index);
                }
            }
        });

        // 点击评论
        discussCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIOnClickListViewControlsListener != null) {
                    mIOnClickListViewControlsListener
                            .onClickTogetherCommentsBtn(together);
                }
            }
        });

    }

    /**
     * 更新适配器数据
     *
     * @param mateList
     */
    public void updateData(List<TogetherUIEntity> mateList) {
        // Replaces the reference rather than copying it; notifyDataSetChanged then makes the list
        // view call getView again for the visible rows.
        mTogetherList = mateList;
        notifyDataSetChanged();
    }

    /**
     * Maps the first three image ids, at most, to local cache file paths through EnvInfo and
     * ignores later entries. For example, five ids give a three-element list in the same order.
     */
    public ArrayList<String> getItemPicList(List<String> picList){
        ArrayList<String> picPathList = new ArrayList<String>();
        for(int i=0; i<picList.size(); i++){
            if(i<3){
                picPathList.add(EnvInfo.getInstance().getCacheFilePath(picList.get(i)));
            }
        }

        return picPathList;
    }
}
