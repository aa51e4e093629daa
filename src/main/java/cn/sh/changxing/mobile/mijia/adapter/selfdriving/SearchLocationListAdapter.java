/*
 * Shows POI search results as name and address rows. Outside search mode, it marks the row whose
 * location matches the first selected POI's.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationListAdapter extends BaseAdapter {
    
    private Context mContex;
    private List<PoiInfoEx> mList;
    /**
     * Only the first entry is consulted when deciding which row gets the check mark.
     */
    private ArrayList<PoiInfoEx> mSelectedPoi;
    /**
     * When true, the check mark is hidden on every row.
     */
    private boolean mSearchFlag;

    public SearchLocationListAdapter(Context context,ArrayList<PoiInfoEx> selectedPoi,boolean searchFlag,List<PoiInfoEx> list) {
       this.mContex = context;
       this.mList = list;
       this.mSelectedPoi = selectedPoi;
       this.mSearchFlag = searchFlag;
        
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
        View view = null;
        // No view holder is kept: the three child views are looked up on every bind.
        if (convertView == null) {
            view = LayoutInflater.from(mContex).inflate(R.layout.item_search_location_list, parent, false);
        } else {
            view = convertView;
        }
        TextView name = (TextView) view.findViewById(R.id.item_search_location_name);
        TextView address = (TextView) view.findViewById(R.id.item_search_location_address);
        ImageView selected = (ImageView) view.findViewById(R.id.item_search_location_selected);
        name.setText(mList.get(position).name);
        address.setText(mList.get(position).address);
        
        if(mSearchFlag){
            selected.setVisibility(View.INVISIBLE);
        }else{
            // The == compares object references, so the mark shows only when this row holds the
            // very location instance of the first selected POI; an equal but separate instance
            // shows nothing. A null or empty selection marks no row.
            if(mSelectedPoi!=null&&mSelectedPoi.size()>0&&mSelectedPoi.get(0).location==mList.get(position).location ){
                selected.setVisibility(View.VISIBLE);
            }else selected.setVisibility(View.INVISIBLE); 
        }
        
        return view;
    }
    
    
    /**
     * Only the result list is replaced; the selection and search flag stay as the constructor set
     * them.
     */
    public void updateData(List<PoiInfoEx> list) {
       this.mList = list;
       notifyDataSetChanged();
    }
    
    
}
