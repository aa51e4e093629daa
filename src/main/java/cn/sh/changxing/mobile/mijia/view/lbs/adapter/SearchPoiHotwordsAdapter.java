/*
 * Lists search suggestions and highlights, in each suggestion key, the first match of the text the
 * user typed. City plus district is shown beneath the key and hidden when both are empty. The
 * typed text comes from setInputKey and is read on every getView call, so it applies to rows drawn
 * after it is set.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;

import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiHotwordsAdapter extends BaseAdapter {
	List<SuggestionResult.SuggestionInfo> mData;
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private Context mContext;
	private String mStrInputKey;
	int mresource;
	public SearchPoiHotwordsAdapter(Context context, int resource, List<SuggestionResult.SuggestionInfo> infoList) {
		mresource = resource;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = infoList;
		// An empty key matches at index 0 with length 0, so nothing is highlighted until
		// setInputKey is called.
		mStrInputKey = "";
		if(mData == null){
			mData = new ArrayList<SuggestionResult.SuggestionInfo>();
		}
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		SuggestionResult.SuggestionInfo infoList = mData.get(index);
		View view;
        if (convertView == null) {
            view = mInflater.inflate(mresource, parent, false);
        } else {
            view = convertView;
        }
		TextView name = (TextView) view.findViewById(R.id.search_poi_hotwords_key);
		TextView address = (TextView) view.findViewById(R.id.search_poi_hotwords_address);
		
		String strName = infoList.key;
		// Only the first occurrence is marked. For example, key "coffee" with input "ff" gives
		// position 2, so characters 2 and 3 are each wrapped in green bold font tags and the rest
		// are copied plain; no match gives -1 and no highlight.
		int position = strName.indexOf(mStrInputKey);
		String strShowText = "";
		for(int i = 0; i < strName.length(); i++){
			if(position >= 0 && i >= position && i < (position + mStrInputKey.length())){
				strShowText += "<font color='#54ce8b'><b>" + strName.substring(i, i + 1) + "</b></font>";
			}else{
				strShowText += strName.substring(i, i + 1);
			}
		}
		name.setText(Html.fromHtml(strShowText));
		// Visibility is set in both branches because a recycled row may still carry the other
		// state.
		if("".equals(infoList.city + infoList.district)){
			address.setVisibility(View.GONE);
		}else{
			address.setVisibility(View.VISIBLE);
			address.setText(infoList.city + infoList.district);
		}
		return view;
	}
	
	public void setInputKey(String key){
		mStrInputKey = key;
	}
}
