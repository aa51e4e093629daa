/*
 * Feeds a grid of picked local image paths, followed by an "add picture" cell while fewer than six
 * are picked. The path list arrives only through updateData.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;

import java.util.List;

public class SDRouteOpinionPicAdapter extends BaseAdapter {
    
    private Context mContex;
    
    /**
     * Stays null until updateData runs, and getCount dereferences it, so updateData must come
     * before the grid first asks for a count.
     */
    private List<String> mList;


    public SDRouteOpinionPicAdapter(Context context) {
       this.mContex = context;
    }
    
    @Override
    public int getCount() {
        // Example: three paths give four cells, the last being the add cell at position 3; six
        // paths give six cells and no add cell.
        return mList.size()==6?mList.size():(mList.size()+1);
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
        LazyImageView pic;
        if (convertView == null) {
            view = LayoutInflater.from(mContex).inflate(R.layout.item_sd_route_release_opinion, parent, false);
            pic = (LazyImageView) view.findViewById(R.id.sd_route_release_opinion_pic_item);
            view.setTag(R.id.sd_route_release_opinion_pic_item, pic);
        } else {
            view = convertView;
            pic = (LazyImageView) convertView.getTag(R.id.sd_route_release_opinion_pic_item);
        }
        
        
       // The add cell clears any image left from recycling and shows the button background.
       // Picture cells clear that background with 0 and load their file.
       if(position == mList.size()){
           pic.setImageDrawable(null);
           pic.setBackgroundResource(R.drawable.btn_sd_route_release_opinion_add_pic);
       }else{
           pic.setBackgroundResource(0);
           pic.loadLocalImageByFilePath(mList.get(position), R.drawable.pic_default,false);
       }
        
       if(position == 6 ){
           pic.setVisibility(View.GONE);
       }else pic.setVisibility(View.VISIBLE);
      
        
        return view;
    }
    
    
    public void updateData(List<String> list) {
       this.mList = list;
       notifyDataSetChanged();
    }
    
    
}
