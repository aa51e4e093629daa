/*
 * Gives result classes a reflective helper that reads one named field of a JSONObject as a
 * requested class. Boxed primitives and String come straight from the org.json getters, a List is
 * built element by element from a JSONArray, and any other class is created through its
 * no-argument constructor and filled via IJsonParse. Subclasses implement setValueFromJsonObject
 * and call getJsonValue for each field. JsonObjectType classifies a list's element class so simple
 * values are copied as they are and the rest are parsed as nested objects.
 */
package cn.sh.sis.globaleyes.net.base;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询结果结构基类
 */
public abstract class BaseResultObject implements IJsonParse
{
	/**
	 * 取得json对象中的值，必需包含在try-catch中
	 * @param jsonObj
	 * @param name
	 * @param c
	 * @return
	 * @throws JSONException 
	 */
	@SuppressWarnings("unchecked")
	protected <E> E getJsonValue(JSONObject jsonObj, String name, Class<?> c, Class<?> innerClass) throws JSONException
	{
		E o = null;
		// A missing key or JSON null returns null without throwing; a present value of the wrong
		// type makes the getters throw JSONException.
		if (!jsonObj.isNull(name))
		{
			// Branch order matters because isAssignableFrom also matches supertypes: Object.class
			// takes this Boolean branch, and Number.class takes the Integer branch and reads with
			// getInt.
			if (c.isAssignableFrom(Boolean.class))
			{
				o = (E)(Boolean)jsonObj.getBoolean(name);
			}
			else if (c.isAssignableFrom(Integer.class))
			{
				o = (E)(Integer)jsonObj.getInt(name);
			}
			else if (c.isAssignableFrom(Long.class))
			{
				o = (E)(Long)jsonObj.getLong(name);
			}
			else if (c.isAssignableFrom(Double.class))
			{
				o = (E)(Double)jsonObj.getDouble(name);
			}
			else if (c.isAssignableFrom(Float.class))
			{
				// The value is read as a double and narrowed to float.
				o = (E)(Float)((float)jsonObj.getDouble(name));
			}
			else if (c.isAssignableFrom(String.class))
			{
				o = (E)jsonObj.getString(name);
			}
			else if (c.isAssignableFrom(List.class))
			{
				// Without innerClass this branch leaves o null, even when the array is present.
				if (innerClass != null)	// 取得该列表的内部类型是否简单类型等
				{
					// 取得类型
					JsonObjectType type = JsonObjectType.getJsonObjectType(innerClass);
					boolean isSimpleType = type.isSimpleObjectType();
					
					o = (E)new ArrayList<Object>();
					JSONArray jsonArray = jsonObj.getJSONArray(name);
					
					int length = jsonArray.length();
					for (int i = 0; i < length; i++)
					{
						try
						{
							Object child;
							JSONObject jo;
							if (isSimpleType)	// 简单类型的采用这个
							{
								// opt returns the value as org.json stored it, not converted to
								// innerClass; an element of a Long list can come back as an
								// Integer.
								child = jsonArray.opt(i);
							}
							else
							{
								// Each element needs an accessible no-argument constructor on
								// innerClass.
								child = (Object)innerClass.newInstance();
								if (child instanceof IJsonParse)	// 复杂一点的对象，数组中的对象遍。
								{
									jo = jsonArray.getJSONObject(i);
									((IJsonParse)child).setValueFromJsonObject(jo);
								}
								else	// 其它类型的目前不支持
								{
									// Elements whose class does not implement IJsonParse are
									// skipped, so the list can be shorter than the array.
									continue;
								}
							}
							((List<Object>) o).add(child);
						}
						catch (InstantiationException e)
						{
							// A failed instantiation skips only that element; the loop goes on.
							e.printStackTrace();
						}
						catch (IllegalAccessException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			else	// 其它为普通对象，判断该类是否实现IJsonParse接口。
			{
				try
				{
					// If c does not implement IJsonParse, o stays null and the created object is
					// discarded.
					Object objTemp = (Object)c.newInstance();
					if (objTemp instanceof IJsonParse)
					{
						o = (E)objTemp;
						((IJsonParse)o).setValueFromJsonObject(jsonObj.getJSONObject(name));
					}
				}
				catch (InstantiationException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
		}
		return o;
	}
	
	/**
	 * 取得json对象中的值，必需包含在try-catch中
	 * @param jsonObj json对象
	 * @param name 字段名
	 * @param c 该字段对应的类型
	 * @return 返回取得的对象
	 * @throws JSONException 
	 */
	protected <E> E getJsonValue(JSONObject jsonObj, String name, Class<?> c) throws JSONException
	{
		return getJsonValue(jsonObj, name, c, null);
	}

	@Override
	public abstract void setValueFromJsonObject(JSONObject jsonObj) throws JSONException;
	
	/**
	 * json对象类型的枚举
	 */
	enum JsonObjectType
	{
		BOOLEAN,
		INT,
		LONG,
		FLOAT,
		DOUBLE,
		STRING,
		LIST,
		OTHERS;
		
		/**
		 * 取得类对应的类型
		 * @param c 类名
		 * @return 返回JsonObjectType类型中的一种
		 */
		public static JsonObjectType getJsonObjectType(Class c)
		{
			// Uses the same isAssignableFrom order as getJsonValue; here the result only feeds
			// isSimpleObjectType, which treats all six value kinds alike.
			JsonObjectType type;
			if (c.isAssignableFrom(Boolean.class))
			{
				type = BOOLEAN;
			}
			else if (c.isAssignableFrom(Integer.class))
			{
				type = INT;
			}
			else if (c.isAssignableFrom(Long.class))
			{
				type = LONG;
			}
			else if (c.isAssignableFrom(Double.class))
			{
				type = FLOAT;
			}
			else if (c.isAssignableFrom(Float.class))
			{
				type = DOUBLE;
			}
			else if (c.isAssignableFrom(String.class))
			{
				type = STRING;
			}
			else if (c.isAssignableFrom(List.class))
			{
				type = LIST;
			}
			else
			{
				type = OTHERS;
			}
			return type;
		}
		
		/**
		 * 判断是否简单的类型
		 * @return 布尔型
		 */
		public boolean isSimpleObjectType()
		{
			boolean isSimple;
			// LIST and OTHERS count as not simple, so list elements of those kinds are built as
			// nested objects.
			switch (this)
			{
			case BOOLEAN:
			case INT:
			case LONG:
			case FLOAT:
			case DOUBLE:
			case STRING:
				isSimple = true;
				break;
			default:
				isSimple = false;
				break;
			}
			return isSimple;
		}
	}
}
