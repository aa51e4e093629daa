package cn.sh.changxing.module.socketchannel.util;

import java.lang.reflect.Field;

public class Fields
{
  /**
   * The field declared by the class, made accessible.
   */
  public static Field find(Class<?> clazz, String name) throws NoSuchFieldException {
    // Only fields the class itself declares; inherited ones throw NoSuchFieldException.
    return Reflections.access(clazz.getDeclaredField(name));
  }

  /**
   * The field's value on the object, or on no object for a static field.
   */
  public static Object get(Field field, Object object) throws IllegalAccessException {
    return field.get(object);
  }
}
