/*
 * Shows a grid of around-search POI categories, each cell with an icon and a label. The icons and
 * labels come from two parallel resource arrays, which getData zips into one map per cell for a
 * SimpleAdapter. The adapter binds the map keys to the icon and label views of each cell. When the
 * two arrays differ in length, only a log line is written and the grid gets no adapter. The root
 * view is passed to setInterceptTouchEvent when it is created.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.utils.ResourceUtils;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AroundPoiTypeFragment extends FragmentEx {

    private static MyLogger logger = MyLogger.getLogger(AroundPoiTypeFragment.class.getSimpleName());

    private GridView mGVAroundPoiType;
    /**
     * Item clicks are received but not handled, so tapping a category has no effect.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        }
    };

    private SimpleAdapter mSimpleAdapter;

    @Override
    protected void updateArguments(Bundle data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lbs_around_poi_type_view, container, false);
        setInterceptTouchEvent(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGVAroundPoiType = (GridView) getView().findViewById(R.id.gv_around_poi_type);
        int[] androidPoiTypeIconIds = ResourceUtils
                .getIntArrayRescId(getActivity(), R.array.around_poi_type_icon);
        String[] androidPoiTypeLables = ResourceUtils.getStringArray(getActivity(), R.array.around_poi_type_lable);
        // The order of to must match from: "aroundTypeIcon" binds to the icon view and
        // "aroundTypeLables" binds to the label view.
        int to[] = {R.id.iv_around_type_icon, R.id.txt_around_type_lable};
        String from[] = {"aroundTypeIcon", "aroundTypeLables"};
        // getData reads both arrays with the same index, so a length mismatch is refused here
        // instead of producing cells with missing or misplaced data.
        if (androidPoiTypeIconIds.length != androidPoiTypeLables.length) {
            logger.i("around poi type Lables length and androidPoiTypeIconIds length error");
        } else {
            mSimpleAdapter = new SimpleAdapter(getActivity(), getData(androidPoiTypeIconIds, androidPoiTypeLables),
                    R.layout.layout_fragment_lbs_around_poi_type_view, from, to);
            mGVAroundPoiType.setAdapter(mSimpleAdapter);
            mGVAroundPoiType.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Builds one map per index: for example, index 0 gives {aroundTypeIcon: icon id 0,
     * aroundTypeLables: label 0}. The keys must match the from array used with the adapter.
     */
    private List<HashMap<String, Object>> getData(int[] androidPoiTypeIconIds,
                                                  String[] androidPoiTypeLables) {
        List<HashMap<String, Object>> listmap = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < androidPoiTypeIconIds.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("aroundTypeIcon", androidPoiTypeIconIds[i]);
            map.put("aroundTypeLables", androidPoiTypeLables[i]);
            listmap.add(map);
        }
        return listmap;
    }
}
