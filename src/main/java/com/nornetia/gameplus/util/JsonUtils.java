package com.nornetia.gameplus.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON与模型之间的转换
 *
 */
public class JsonUtils {

	/**
	 * Each top-level value as a String (a nested object or array as its JSON text, JSON null as
	 * null); null when the text is not a JSON object.
	 */
	public static Map<String, String> bindDataToModel(String json) {
		try {
			JSONObject object = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = object.get(key);
				map.put(key, value == JSONObject.NULL ? null : value.toString());
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A new T filled through its String or int setters, setX taking the value of key "x"; null
	 * when the text is not a JSON object.
	 */
	public static <T> T bindData(Object jsonText, Class<T> cls) {
		if (jsonText == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(jsonText.toString());
			T model = cls.newInstance();
			for (Method method : cls.getMethods()) {
				String name = method.getName();
				if (!name.startsWith("set") || name.length() < 4 || method.getParameterTypes().length != 1) {
					continue;
				}
				String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				if (object.isNull(key)) {
					continue;
				}
				Class<?> type = method.getParameterTypes()[0];
				if (type == String.class) {
					method.invoke(model, object.get(key).toString());
				} else if (type == int.class) {
					method.invoke(model, object.getInt(key));
				}
			}
			return model;
		} catch (JSONException e) {
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One T per element of the array; null when the text is not a JSON array.
	 */
	public static <T> List<T> bindDataList(String jsonArray, Class<T> cls) {
		if (jsonArray == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(jsonArray);
			List<T> list = new ArrayList<T>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add(bindData(array.get(i), cls));
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}

}
