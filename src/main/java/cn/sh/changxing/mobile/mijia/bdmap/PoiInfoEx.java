/*
 * Extends Baidu's PoiInfo with a type tag recording where a point came from, such as a search
 * result, a map tap, a favorite, a history entry, a camera entry or the user's car. Factory
 * methods and constructors copy each source into the inherited PoiInfo fields and set the tag,
 * which travels in a Parcel as its int value and is mapped back with convEnumValue. writeToParcel
 * and the Parcel constructor must agree on field order, and both skip coordinates for bus and
 * subway line types.
 */
package cn.sh.changxing.mobile.mijia.bdmap;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sh.changxing.mobile.mijia.db.entity.DestHistoryEntity;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MyCarInfoEntity;
import cn.sh.sis.globaleyes.entity.GlobalEyeEntity;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.Serializable;

/**
 * 重新对PoiInfo包装 1.可添加插入状态标志 2.实现Serializable
 */
public class PoiInfoEx extends PoiInfo implements Serializable, Parcelable {

	private static final long      serialVersionUID = -9020094335304932919L;
	/**
	 * Set by every constructor; its int value is what the parcel carries.
	 */
	private PoiInfoExType mPoiInfoExType = null; // 类型标志
	
	public enum PoiInfoExType {
		POI_INFO_TYPE_NORMAL(0) // 普通的PoiInfoEx
		, 
		POI_INFO_TYPE_PRELIMINARY_OF_GEO(1) // 地图上的点（反向地理编码）的初步的PoiInfoEx
		, 
		POI_INFO_TYPE_PRELIMINARY_OF_MAP_POI(2) // 地图上的点（地图上的POI点）的初步的PoiInfoEx
		, 
		POI_INFO_TYPE_FAVORITED(3) // 设定过的收藏地址
		, 
		POI_INFO_TYPE_DEST_HISTORY(4) // 目的地历史地址
		, 
		POI_INFO_TYPE_GLOBAL_EYES(5) // 全国眼
		, 
		POI_INFO_TYPE_MY_CAR(6)	// 我的爱车当前位置
		;
		
		/**
		 * Stable int code used in the parcel; convEnumValue maps it back, so codes must stay in
		 * step with the switch below.
		 */
		private int mValue = 0;

		private PoiInfoExType(int value) {
			this.mValue = value;
		}

		public int value() {
			return this.mValue;
		}

		/**
		 * Any code outside 0 to 6 falls back to NORMAL, e.g. 9 yields POI_INFO_TYPE_NORMAL rather
		 * than an exception.
		 */
		public static PoiInfoExType convEnumValue(int value) {
			PoiInfoExType poiInfoExType = POI_INFO_TYPE_NORMAL;

			switch (value) {
			case 0:
				poiInfoExType = POI_INFO_TYPE_NORMAL;
				break;
			case 1:
				poiInfoExType = POI_INFO_TYPE_PRELIMINARY_OF_GEO;
				break;
			case 2:
				poiInfoExType = POI_INFO_TYPE_PRELIMINARY_OF_MAP_POI;
				break;
			case 3:
				poiInfoExType = POI_INFO_TYPE_FAVORITED;
				break;
			case 4:
				poiInfoExType = POI_INFO_TYPE_DEST_HISTORY;
				break;
			case 5:
				poiInfoExType = POI_INFO_TYPE_GLOBAL_EYES;
				break;
			case 6:
				poiInfoExType = POI_INFO_TYPE_MY_CAR;
				break;
			default:
				poiInfoExType = POI_INFO_TYPE_NORMAL;
				break;
			}

			return poiInfoExType;
		}
	}
	
    public static PoiInfoEx createNormalPoiInfoEx(PoiInfo poiInfo) {
    	PoiInfoEx poiInfoEx = new PoiInfoEx(poiInfo);
    	
    	return poiInfoEx;
    }
    
    /**
     * Builds a preliminary point for a tapped map location; only name, type and location are set.
     */
    public static PoiInfoEx createPrePoiInfoExOfGeo(LatLng latlng) {
    	final PoiInfoEx poiInfoEx = new PoiInfoEx(PoiInfoExType.POI_INFO_TYPE_PRELIMINARY_OF_GEO);
    	poiInfoEx.name = "地图上的点";
    	poiInfoEx.type = PoiInfo.POITYPE.POINT;
    	poiInfoEx.location = latlng;
    	
    	return poiInfoEx;
    }
    
    /**
     * The pattern matches a single literal backslash, so every backslash is removed, e.g. a name
     * A\B becomes AB.
     */
    private static String delBackslash(String poiname) {
    	String result = poiname.replaceAll("\\\\", "");
    	return result;
    }
    
    public static PoiInfoEx createPrePoiInfoExOfMapPoi(MapPoi mapPoi) {
    	final PoiInfoEx poiInfoEx = new PoiInfoEx(PoiInfoExType.POI_INFO_TYPE_PRELIMINARY_OF_MAP_POI);
    	poiInfoEx.name = delBackslash(mapPoi.getName());
    	poiInfoEx.type = PoiInfo.POITYPE.POINT;
    	poiInfoEx.location = mapPoi.getPosition();
    	
    	return poiInfoEx;
    }
    
    /**
     * Camera latitude and longitude arrive as strings and are parsed with Double.valueOf, which
     * throws NumberFormatException on non-numeric text.
     */
    public static PoiInfoEx createGloalEyePoiInfoEx(GlobalEyeEntity globalEyeEntity) {
    	final PoiInfoEx poiInfoEx = new PoiInfoEx(PoiInfoExType.POI_INFO_TYPE_GLOBAL_EYES);
    	poiInfoEx.name = globalEyeEntity.getCameraName();
    	poiInfoEx.type = PoiInfo.POITYPE.POINT;
    	
    	double latitude = Double.valueOf(globalEyeEntity.getCameraLat()).doubleValue();
    	double longitude = Double.valueOf(globalEyeEntity.getCameraLon()).doubleValue();
    	poiInfoEx.type = PoiInfo.POITYPE.POINT;
    	poiInfoEx.location = new LatLng(latitude, longitude);
    	
    	return poiInfoEx;
    }
    
    public static PoiInfoEx createMyCarPoiInfoEx(MyCarInfoEntity myCarInfoEntity) {
    	final PoiInfoEx poiInfoEx = new PoiInfoEx(PoiInfoExType.POI_INFO_TYPE_MY_CAR);
    	poiInfoEx.name = myCarInfoEntity.getCarNumber();
    	poiInfoEx.address = myCarInfoEntity.getAddress();
    	poiInfoEx.type = PoiInfo.POITYPE.POINT;
    	poiInfoEx.location = new LatLng(myCarInfoEntity.getLatitude(), myCarInfoEntity.getLongitude());
    	
    	return poiInfoEx;
    }

    /**
     * Copies each public PoiInfo field by reference, including the LatLng, and tags the result
     * NORMAL.
     */
    public PoiInfoEx(PoiInfo poiInfo) {
    	setPoiInfoExType(PoiInfoExType.POI_INFO_TYPE_NORMAL);
    	this.address = poiInfo.address;
    	this.city = poiInfo.city;
    	this.hasCaterDetails = poiInfo.hasCaterDetails;
    	this.isPano = poiInfo.isPano;
    	this.location = poiInfo.location;
    	this.name = poiInfo.name;
    	this.phoneNum = poiInfo.phoneNum;
    	this.postCode = poiInfo.postCode;
    	this.type = poiInfo.type;
    	this.uid = poiInfo.uid;
    }
    
    public PoiInfoEx(FavoriteAddrEntity favoriteAddr) {
    	setPoiInfoExType(PoiInfoExType.POI_INFO_TYPE_FAVORITED);
    	this.name = favoriteAddr.getPoiName();
    	this.address = favoriteAddr.getAddr();
    	this.phoneNum = favoriteAddr.getTelephone();
    	this.type = PoiInfo.POITYPE.POINT;
    	this.location = new LatLng(favoriteAddr.getLatitude(), favoriteAddr.getLongitude());
    	this.uid = favoriteAddr.getUid();
    }
    
    /**
     * History entries carry no uid or phone number, so those stay null.
     */
    public PoiInfoEx(DestHistoryEntity destHistory) {
    	setPoiInfoExType(PoiInfoExType.POI_INFO_TYPE_DEST_HISTORY);
    	this.name = destHistory.getDestName();
    	this.address = destHistory.getDestAddr();
    	this.location = new LatLng(destHistory.getLatitude(), destHistory.getLongitude());
    	this.type = PoiInfo.POITYPE.POINT;
    }
    
    /**
     * Leaves every inherited field at its PoiInfo default; the factory methods fill them in.
     */
    public PoiInfoEx(PoiInfoExType poiInfoType) {
        super();
        setPoiInfoExType(poiInfoType);
    }
    
    public void setPoiInfoExType(PoiInfoExType poiInfoType) {
    	this.mPoiInfoExType = poiInfoType;
    }
    
    public PoiInfoExType getPoiInfoExType() {
    	return this.mPoiInfoExType;
    }

	@Override
	public int describeContents() {
            return 0; 
    }

	/**
	 * The write order defines the parcel layout read back by the Parcel constructor: type code,
	 * six strings, POI type, optional coordinates, then the two flags.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(getPoiInfoExType().value());
		out.writeString(this.name);
		out.writeString(this.uid);
		out.writeString(this.address);
		out.writeString(this.city);
		out.writeString(this.phoneNum);
		out.writeString(this.postCode);
		// A missing POI type is written as POINT and also stored on this object, so the instance
		// itself changes.
		if (this.type == null) {
			this.type = PoiInfo.POITYPE.POINT;
		}
		out.writeInt(this.type.getInt());
		// 公交线路和地铁线路没有坐标
		if ((this.type == PoiInfo.POITYPE.BUS_LINE) || (this.type == PoiInfo.POITYPE.SUBWAY_LINE)) {
		} else {
			// Reached for every type other than bus or subway line; those write no coordinates,
			// and the reader uses the type it just read to decide whether to expect them.
			out.writeDouble(this.location.latitude);
			out.writeDouble(this.location.longitude);
		}
		// The two flags travel as a two-element boolean array, read back into hasCaterDetails and
		// isPano in that order.
		boolean[] val = { this.hasCaterDetails, this.isPano };
		out.writeBooleanArray(val);
	}

    public static final Parcelable.Creator<PoiInfoEx> CREATOR = new Parcelable.Creator<PoiInfoEx>() { 
        public PoiInfoEx[] newArray(int size) { 
            return new PoiInfoEx[size]; 
        } 
 
        public PoiInfoEx createFromParcel(Parcel in) { 
            return new PoiInfoEx(in); 
        } 
    };
	
    /**
     * Mirrors writeToParcel field by field; the POI type must be read before the coordinates
     * because it decides whether they were written.
     */
    public PoiInfoEx(Parcel in) { 
    	setPoiInfoExType(PoiInfoExType.convEnumValue(in.readInt()));
    	this.name = in.readString();
    	this.uid = in.readString();
    	this.address = in.readString();
    	this.city = in.readString();
    	this.phoneNum = in.readString();
    	this.postCode = in.readString();
    	this.type = PoiInfo.POITYPE.fromInt(in.readInt());
    	if ((this.type == PoiInfo.POITYPE.BUS_LINE) || (this.type == PoiInfo.POITYPE.SUBWAY_LINE)) {
    		// Line types get a null location, since no coordinates follow in the parcel.
    		this.location = null;
    	} else {
	    	double latitude = in.readDouble();
	    	double longitude = in.readDouble();
	    	this.location = new LatLng(latitude, longitude);
    	}
    	boolean[] val = new boolean[2];
    	in.readBooleanArray(val);
    	this.hasCaterDetails = val[0];
    	this.isPano = val[1];
     } 
}
