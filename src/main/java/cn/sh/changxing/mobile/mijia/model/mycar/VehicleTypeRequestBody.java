/*
 * Empty request body with no fields or methods; an instance carries no data.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

public class VehicleTypeRequestBody {
	}
