/*
 * 替身内部用：百度地图 SDK 替身（检索、地理编码、路线、联想、定位）共用的地点表。
 * 数据取自同目录的 places.txt，检索结果在主线程上交给调用方注册的监听器，与 SDK 的回调方式一致。
 * 不是 SDK 的类，应用代码不直接使用。
 */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    /** 城市名、百度城市编码 */
    private static final String[][] CITIES = {
        { "上海市", "289" },
        { "北京市", "131" },
        { "杭州市", "179" },
    };

    private static List<Place> sPlaces;

    private Places() {
    }

    public static final class Place {
        public String uid;
        public String name;
        public String address;
        public String city;
        public LatLng point;
        public String tag;
        public String phone;
        /** 人均价格、总评分，没有时为 0 */
        public double price;
        public double rating;

        /** 分类的第一项，如“酒店” */
        public String type() {
            int i = tag.indexOf(';');
            return i < 0 ? tag : tag.substring(0, i);
        }

        /** 关键字按空白分词，每个词都须出现在名称、分类或地址中 */
        public boolean matches(String keyword) {
            if (keyword == null || keyword.trim().length() == 0) {
                return true;
            }
            for (String word : keyword.trim().split("\\s+")) {
                if (!name.contains(word) && !tag.contains(word) && !address.contains(word)) {
                    return false;
                }
            }
            return true;
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.uid = uid;
            info.name = name;
            info.address = address;
            info.city = city;
            info.location = point;
            info.phoneNum = phone;
            info.type = tag.startsWith("地铁站") ? PoiInfo.POITYPE.SUBWAY_STATION
                    : tag.startsWith("公交站") ? PoiInfo.POITYPE.BUS_STATION : PoiInfo.POITYPE.POINT;
            return info;
        }
    }

    public static synchronized List<Place> all() {
        if (sPlaces == null) {
            sPlaces = load();
        }
        return sPlaces;
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<Place>();
        InputStream in = Places.class.getResourceAsStream("places.txt");
        if (in == null) {
            return list;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\\|", -1);
                Place p = new Place();
                p.uid = cols[0];
                p.name = cols[1];
                p.address = cols[2];
                p.city = cols[3];
                p.point = new LatLng(Double.parseDouble(cols[4]), Double.parseDouble(cols[5]));
                p.tag = cols[6];
                p.phone = cols[7].length() == 0 ? null : cols[7];
                if (cols.length > 9) {
                    p.price = Double.parseDouble(cols[8]);
                    p.rating = Double.parseDouble(cols[9]);
                }
                list.add(p);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Place byUid(String uid) {
        for (Place p : all()) {
            if (p.uid.equals(uid)) {
                return p;
            }
        }
        return null;
    }

    /** “上海”与“上海市”视为同一城市；未给城市时不限 */
    public static boolean sameCity(String city, String other) {
        if (city == null || city.length() == 0) {
            return true;
        }
        String a = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        return other != null && other.startsWith(a);
    }

    /** 按到 center 的距离由近到远排列的全部地点 */
    public static List<Place> byDistance(final LatLng center) {
        List<Place> list = new ArrayList<Place>(all());
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(DistanceUtil.getDistance(center, a.point),
                        DistanceUtil.getDistance(center, b.point));
            }
        });
        return list;
    }

    public static Place nearest(LatLng center) {
        List<Place> list = byDistance(center);
        return list.isEmpty() ? null : list.get(0);
    }

    public static String cityCode(String city) {
        for (String[] c : CITIES) {
            if (sameCity(c[0], city)) {
                return c[1];
            }
        }
        return null;
    }

    /** 第 pageNum 页（从 0 起），每页 capacity 条 */
    public static <T> List<T> page(List<T> list, int pageNum, int capacity) {
        int from = Math.min(list.size(), pageNum * capacity);
        int to = Math.min(list.size(), from + capacity);
        return new ArrayList<T>(list.subList(from, to));
    }

    /** 检索结果在主线程上回调 */
    public static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
