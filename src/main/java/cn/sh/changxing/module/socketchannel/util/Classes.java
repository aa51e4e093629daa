/*
 * Loads a class by its fully qualified name; an unknown name throws ClassNotFoundException.
 */
package cn.sh.changxing.module.socketchannel.util;

public class Classes
{
  public static Class<?> find(String className) throws ClassNotFoundException {
    return Class.forName(className);
  }
}
