/*
 * Makes a reflected member accessible, calling setAccessible only when it is not already, and
 * returns the same object so calls can be chained.
 */
package cn.sh.changxing.module.socketchannel.util;

import java.lang.reflect.AccessibleObject;

public class Reflections
{
  public static <T extends AccessibleObject> T access(T accessible) { if (!accessible.isAccessible()) {
      accessible.setAccessible(true);
    }
    return accessible;
  }
}
