/*
 * Small text helpers: an empty check that treats null as empty, lowercase hex encoding of bytes,
 * case conversion in the default locale that passes null and empty through, and JSON conversion
 * that turns any failure into a message string.
 */
package cn.sh.changxing.module.socketchannel.util;

import cn.sh.changxing.module.http.utils.JsonUtils;

import java.nio.ByteBuffer;
import java.util.Locale;

public class Strings
{
  public static boolean isEmpty(String str) {
    return (str == null) || ("".equals(str));
  }
  
  public static String convertBytesToHexString(byte... bytes) {
    return convertBytesToHexString(ByteBuffer.wrap(bytes));
  }
  
  /**
   * Reads from the current position to the limit, so the buffer is consumed; masking with 0xFF
   * keeps negative bytes from sign-extending, e.g. bytes 0x0A and 0xFF give "0aff".
   */
  public static String convertBytesToHexString(ByteBuffer bytes) {
    StringBuilder builder = new StringBuilder();
    while (bytes.hasRemaining()) {
      builder.append(String.format("%02x", new Object[] { Integer.valueOf(bytes.get() & 0xFF) }));
    }
    return builder.toString();
  }

  public static String toLowerCase(String input)
  {
    if (!isEmpty(input)) {
      input = input.toLowerCase(Locale.getDefault());
    }
    return input;
  }

  public static String toUpperCase(String input)
  {
    if (!isEmpty(input)) {
      input = input.toUpperCase(Locale.getDefault());
    }
    return input;
  }

  /**
   * Never throws: on any exception the caller gets a readable error text in place of JSON.
   */
  public static String toJSONString(Object bean)
  {
    String result = "";
    try
    {
      result = JsonUtils.toJson(bean);
    } catch (Exception e) {
      result = "convert to json failed(error :" + e.toString() + ")";
    }
    return result;
  }
}
