/*
 * Callback contract for point-of-interest list actions: an item click with its position, plus
 * nearby, go, collect and share, each handed the PoiInfoEx.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter.interfaces;

import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;

public interface IFavoriteAddrOnClickListListener {
	void onClickFavoriteAddrListener(PoiInfoEx poiInfo, int position);
	void onClickNearbyListener(PoiInfoEx poiInfo);
	void onClickGoListener(PoiInfoEx poiInfo);
	void onClickCollectListener(PoiInfoEx poiInfo);
	void onClickShareListener(PoiInfoEx poiInfo);
}
