/*
 * Process-wide cache filled by the search logic: POI lists keyed by page number, detail objects
 * keyed by uid, and picture addresses keyed by uid. The accessors synchronize on the singleton,
 * except the two checkExistDetail overloads. The whole-map getters return the live maps
 * themselves, so callers share this instance's state. checkExistDetail links a cached page to the
 * detail cache. destroy clears the maps and drops the instance, while clearAll empties the maps
 * and keeps the instance.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.annotation.SuppressLint;

import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchDataManage {

    /**单例实例化  懒汉式*/
    private static SearchDataManage sInstance;

    /**地点信息（按分页索引）*/
    private Map<Integer, ArrayList<PoiInfoEx>> mMapCachePoiInfoEx;
    /**地点详细信息*/
    private Map<String,PoiInfoDetailEx> mMapCachePoiInfoDetailEx;
    /**地点详细图片服务器地址*/
    private Map<String,String> mMapCachePic;

    /**
     * 获取单例对象
     */
	public synchronized static SearchDataManage getInstance() {
        if (sInstance == null) {
            sInstance = new SearchDataManage();
        }
        return sInstance;
    }

    public synchronized static void destroy(){
        if(sInstance != null){
            SearchDataManage objTemp = sInstance;
            sInstance = null;
            // The maps are emptied after the instance is detached, so anyone still holding a map
            // from the whole-map getters sees it empty.
            objTemp.mMapCachePoiInfoEx.clear();
            objTemp.mMapCachePoiInfoDetailEx.clear();
            objTemp.mMapCachePic.clear();
        }
    }

    /**
     * Integer keys use a HashMap instead of a SparseArray, and the matching lint warning is
     * suppressed.
     */
    @SuppressLint("UseSparseArrays")
	private SearchDataManage(){
        mMapCachePoiInfoEx = new HashMap<>();
        mMapCachePoiInfoDetailEx = new HashMap<String,PoiInfoDetailEx>();
        mMapCachePic = new HashMap<String,String>();
    }

    public synchronized Map<Integer, ArrayList<PoiInfoEx>> getPoiInfoData(){
        return mMapCachePoiInfoEx;
    }

    public synchronized ArrayList<PoiInfoEx> getPoiInfoList(Integer key){
        return mMapCachePoiInfoEx.get(key);
    }

    public synchronized void setPoiInfoList(Integer key,ArrayList<PoiInfoEx> poiInfoEx){
        mMapCachePoiInfoEx.put(key, poiInfoEx);
    }

    public synchronized boolean containsPoiInfoEx(Integer key){
        return mMapCachePoiInfoEx.containsKey(key);
    }

    public synchronized int getPoiInfoListSize(Integer key){
        ArrayList<PoiInfoEx> list = mMapCachePoiInfoEx.get(key);
        // A page that was never stored reads as size 0, the same as an empty page.
        return list == null ? 0 : list.size();
    }

    /**
     * 获取指定的 list 是否全部的信息已经都获取到了
     * @param index 索引
     * @return boolean
     */
    public boolean checkExistDetail(int index){
        // The int index is boxed to match the page keys. The result is false for a missing or
        // empty page, and true only when every uid on the page has a detail; for a page [A,B] with
        // only A cached, it returns false.
        ArrayList<PoiInfoEx> list = mMapCachePoiInfoEx.get(index);
        if(list == null || list.isEmpty()){
            return false;
        }
        for(PoiInfoEx objForEach:list){
            if(!mMapCachePoiInfoDetailEx.containsKey(objForEach.uid)){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取指定的  PoiInfoEx 是否对应的详细信息存在
     * @param objCheck PoiInfoEx
     * @return boolean
     */
    public boolean checkExistDetail(PoiInfoEx objCheck){
        // A null PoiInfoEx gives false instead of looking up a uid.
        return objCheck == null ? false:mMapCachePoiInfoDetailEx.containsKey(objCheck.uid);
    }

    public synchronized Map<String,PoiInfoDetailEx> getPoiInfoDetailData(){
        return mMapCachePoiInfoDetailEx;
    }

    public synchronized PoiInfoDetailEx getPoiInfoDetailEx(String key){
        return mMapCachePoiInfoDetailEx.get(key);
    }

    public synchronized void setPoiInfoDetailData(String key,PoiInfoDetailEx value){
        mMapCachePoiInfoDetailEx.put(key, value);
    }

    public synchronized boolean containsPoiInfoDetail(String key){
        return mMapCachePoiInfoDetailEx.containsKey(key);
    }


    public synchronized Map<String,String> getDetailPicAddr(){
        return mMapCachePic;
    }

    public synchronized String getDetailPicAddr(String key){
        return mMapCachePic.get(key);
    }

    public synchronized void setDetailPicAddr(String key,String value){
        mMapCachePic.put(key, value);
    }

    public synchronized boolean containsDetailPicAddr(String key){
        return mMapCachePic.containsKey(key);
    }

    /**
     * Empties all three caches but keeps the singleton, unlike destroy.
     */
    public synchronized void clearAll(){
        mMapCachePoiInfoDetailEx.clear();
        mMapCachePoiInfoEx.clear();
        mMapCachePic.clear();
    }
}
