/*
 * Declares no fields or methods, so an instance carries no data.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

public class ModifyMyCarResponseBody {

}
