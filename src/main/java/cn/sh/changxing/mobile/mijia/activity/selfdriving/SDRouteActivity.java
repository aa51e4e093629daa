/*
 * Shows one route on three swipeable pages (detail, opinion list, mate) under a tab row of three
 * text buttons and a back button. onCreate reads the route id, name and target page from the
 * launching intent, taking the route id from a different extra depending on the action. It then
 * finds the views, attaches listeners and builds the pager. That order matters because
 * initPagerView needs both the views and the ids. Tab taps, swipes and onNewIntent all end in
 * onPageSelected, which records mCurrentIndex and repaints the tab row, so the highlight follows
 * every page change.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDFragmentPagerAdapter;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.SDRouteDetailFragment;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.SDRouteMateFragment;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.SDRouteOpinionListFragment;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;

public class SDRouteActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private static MyLogger logger = MyLogger
            .getLogger(SDRouteActivity.class.getSimpleName());
    /**
     * These start as empty strings, but onCreate overwrites them with getStringExtra, which yields
     * null when the extra is absent.
     */
    public String mRouteId = "";
    public String mOpinionId = "";
    public String mRouteName = "";
    private ImageButton mBackButton;
    private TextView mDetailButton;
    private TextView mOpinionButton;
    private TextView mMateButton;
    private LinearLayout mTitleLayout;
    private ViewPager mViewPager;
    /**
     * This is the zero-based pager position of the selected page, written only by onPageSelected.
     * It stays 0 until a selection event arrives.
     */
    private int mCurrentIndex = 0;
    private boolean mIsToMate;
    private boolean mIsToOpinion;

    /**
     * Page numbers here are one-based for changeTitleView, while pager positions are zero-based.
     * Selecting a page therefore uses the constant minus one, e.g. PAGE_INDEX_MATE 3 becomes item
     * 2.
     */
    private final int PAGE_INDEX_DETAIL = 1;
    private final int PAGE_INDEX_OPINION = 2;
    private final int PAGE_INDEX_MATE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_route);

        Intent intent = getIntent();
        mRouteId = intent.getStringExtra("ROUTEID");
        mRouteName = intent
                .getStringExtra("ROUTENAME");
        mIsToMate = intent.getBooleanExtra(
                "is_to_mate",
                false);
        String action = intent.getAction();
        mIsToOpinion = false;
        // A footprint tap replaces the route id with the trace extra and asks for the opinion
        // page. If is_to_mate is also true, initPagerView still opens the mate page first.
        if (null != action
                && "cn.sh.cx.mine.footprint.poi.click".equals(action)) {
            mRouteId = intent.getStringExtra(
                    "MINE_TRACE_ROUTEID");
            mOpinionId = intent.getStringExtra(
                    "MINE_TRACE_OPINIONID");
            mIsToOpinion = true;
        } else if (null != action
                && "cn.sh.cx.mijia.route.share".equals(action)) {
            // A shared route sets only the route id, so the detail page opens unless is_to_mate is
            // true.
            mRouteId = intent.getStringExtra(
                    "SHARE_ROUTEID");
        }
        logger.d("onCreate---- get ..:" + mRouteId);

        // This is the inherited manager field. It must be set before initPagerView hands it to the
        // pager adapter.
        mFragmentManager = getSupportFragmentManager();

        // getControlObject must run first, because setControlObject and initPagerView dereference
        // the views it finds.
        getControlObject();
        setControlObject();
        initPagerView();
    }

    /**
     * The activity and its pager already exist here, so only the id fields change and a page is
     * selected. Intents with other actions are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            String action = intent.getAction();
            if ("cn.sh.cx.mijia.new.opinion".equals(action)) {
                mRouteId = intent.getStringExtra(
                        "NEW_OPINION_ROUTEID");
                mOpinionId = intent.getStringExtra(
                        "NEW_OPINION_OPINIONID");
                mIsToMate = intent.getBooleanExtra(
                        "is_to_mate",
                        false);
                // A new opinion leads to the opinion page unless the intent asks for the mate
                // page.
                if (mIsToMate) {
                    mViewPager.setCurrentItem(PAGE_INDEX_MATE - 1);
                } else {
                    mViewPager.setCurrentItem(PAGE_INDEX_OPINION - 1);
                }
            } else if ("cn.sh.cx.mine.footprint.poi.click"
                    .equals(action)) {
                mRouteId = intent.getStringExtra(
                        "MINE_TRACE_ROUTEID");
                mOpinionId = intent.getStringExtra(
                        "MINE_TRACE_OPINIONID");
                mViewPager.setCurrentItem(PAGE_INDEX_OPINION - 1);
            } else if ("cn.sh.cx.mijia.route.share".equals(action)) {
                mRouteId = intent.getStringExtra(
                        "SHARE_ROUTEID");
                mViewPager.setCurrentItem(PAGE_INDEX_DETAIL - 1);
            }
        }
    }

    private void getControlObject() {
        mBackButton = (ImageButton) findViewById(R.id.sd_route_tilte_back);
        mDetailButton = (TextView) findViewById(R.id.sd_route_title_details);
        mOpinionButton = (TextView) findViewById(R.id.sd_route_title_opinion);
        mMateButton = (TextView) findViewById(R.id.sd_route_title_mate);
        mTitleLayout = (LinearLayout) findViewById(
                R.id.sd_route_title_switch_layout);
        mViewPager = (ViewPager) findViewById(R.id.activity_sd_route_viewpager);
    }

    private void setControlObject() {
        mBackButton.setOnClickListener(this);
        mDetailButton.setOnClickListener(this);
        mOpinionButton.setOnClickListener(this);
        mMateButton.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Fragments are added as detail, opinion, mate, and this order must match positions 0, 1 and 2
     * in onPageSelected. The detail and opinion fragments share one bundle holding the route and
     * opinion ids, while the mate fragment gets no arguments.
     */
    private void initPagerView() {
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

        Bundle bundle = new Bundle();
        bundle.putString("ROUTEID", mRouteId);
        bundle.putString("OPINIONID",
                mOpinionId);

        SDRouteDetailFragment sdRouteDetailFragment = new SDRouteDetailFragment();
        sdRouteDetailFragment.setArguments(bundle);
        fragments.add(sdRouteDetailFragment);

        SDRouteOpinionListFragment sdRouteOpinionFragment = new SDRouteOpinionListFragment();
        sdRouteOpinionFragment.setArguments(bundle);
        fragments.add(sdRouteOpinionFragment);

        SDRouteMateFragment sdRouteMateFragment = new SDRouteMateFragment();
        fragments.add(sdRouteMateFragment);

        SDFragmentPagerAdapter adapter = new SDFragmentPagerAdapter(
                mFragmentManager, fragments);
        mViewPager.setAdapter(adapter);
        // A limit of 3 is at least the page count minus one, so all three fragments stay alive
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);

        // The pager starts at position 0, so selecting the detail page may raise no onPageSelected
        // call; painting here ensures the tab row is correct either way.
        changeTitleView(PAGE_INDEX_DETAIL);

        if (mIsToMate) {
            mViewPager.setCurrentItem(PAGE_INDEX_MATE - 1);
        } else if (mIsToOpinion) {
            mViewPager.setCurrentItem(PAGE_INDEX_OPINION - 1);
        } else {
            mViewPager.setCurrentItem(PAGE_INDEX_DETAIL - 1);
        }
    }

    /**
     * Takes a one-based page number, turns that tab white, gives the other two the focus colour
     * and swaps the row background. Any other value changes nothing.
     */
    private void changeTitleView(int index) {
        if (index == PAGE_INDEX_DETAIL) {
            mTitleLayout
                    .setBackgroundResource(R.drawable.sd_route_title_detail_bk);
            mDetailButton.setTextColor(getResources().getColor(R.color.white));
            mOpinionButton.setTextColor(
                    getResources().getColor(R.color.common_focus_color));
            mMateButton.setTextColor(
                    getResources().getColor(R.color.common_focus_color));
        } else if (index == PAGE_INDEX_OPINION) {
            mTitleLayout.setBackgroundResource(
                    R.drawable.sd_route_title_opinion_bk);
            mDetailButton.setTextColor(
                    getResources().getColor(R.color.common_focus_color));
            mOpinionButton.setTextColor(getResources().getColor(R.color.white));
            mMateButton.setTextColor(
                    getResources().getColor(R.color.common_focus_color));
        } else if (index == PAGE_INDEX_MATE) {
            mTitleLayout
                    .setBackgroundResource(R.drawable.sd_route_title_mate_bk);
            mDetailButton.setTextColor(
                    getResources().getColor(R.color.common_focus_color));
            mOpinionButton.setTextColor(
                    getResources().getColor(R.color.common_focus_color));
            mMateButton.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sd_route_tilte_back:
                finish();
                break;
            case R.id.sd_route_title_details:
                // mCurrentIndex is zero-based, so it is compared with the constant minus one, and
                // tapping the tab already shown does nothing.
                if (mCurrentIndex != PAGE_INDEX_DETAIL - 1) {
                    mViewPager.setCurrentItem(PAGE_INDEX_DETAIL - 1);
                }
                break;
            case R.id.sd_route_title_opinion:
                if (mCurrentIndex != PAGE_INDEX_OPINION - 1) {
                    mViewPager.setCurrentItem(PAGE_INDEX_OPINION - 1);
                }
                break;
            case R.id.sd_route_title_mate:
                if (mCurrentIndex != PAGE_INDEX_MATE - 1) {
                    mViewPager.setCurrentItem(PAGE_INDEX_MATE - 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Maps the zero-based position to the one-based title index (0→detail, 1→opinion, 2→mate). Any
     * other position only updates mCurrentIndex.
     */
    @Override
    public void onPageSelected(int index) {
        logger.d("route--current page nunber is: " + index);
        mCurrentIndex = index;
        if (index == 0) {
            changeTitleView(PAGE_INDEX_DETAIL);
        } else if (index == 1) {
            changeTitleView(PAGE_INDEX_OPINION);
        } else if (index == 2) {
            changeTitleView(PAGE_INDEX_MATE);
        }
        mViewPager.setCurrentItem(mCurrentIndex);
    }
}
