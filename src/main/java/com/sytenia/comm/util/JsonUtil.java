/*
 * Wraps org.json reads and writes so callers never handle JSONException. Getters return a fallback
 * instead of throwing: null for objects and strings, false, 0 or a caller-given default for
 * primitives, and an empty list for arrays. A missing key therefore looks the same as a stored
 * default. List readers share toObjectList, and putObjectList uses toJsonArray for the reverse;
 * put helpers ignore failures, including a null target.
 */
package com.sytenia.comm.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Returns null for null or malformed text.
     */
    public static JSONObject parseObject(String s) {
        JSONObject json = null;
        try {
            if (s != null) {
                json = new JSONObject(s);
            }
        } catch (Exception ignored) {

        }
        return json;
    }

    public static JSONObject getObject(JSONObject json, String key) {
        JSONObject subJson = null;
        try {
            subJson = json.getJSONObject(key);
        } catch (Exception ignored) {

        }
        return subJson;
    }

    /**
     * Returns the trimmed text, or null when json or the key is missing, the text is blank, or it
     * is the literal "null" that org.json's getString gives for a JSON null. Numbers and booleans
     * are coerced to their text.
     */
    public static String getString(JSONObject json, String key) {
        String value = null;
        try {
            if (json == null) return null;
            value = json.getString(key);
            if (value == null || value.trim().length() == 0) return null;
            String temp = value.trim();
            return "null".equals(temp) ? null : temp;
        } catch (Exception ignored) {

        }
        // Only reached after an exception, when value is still null.
        return value;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        boolean value = false;
        try {
            value = json.getBoolean(key);
        } catch (Exception ignored) {

        }
        return value;
    }

    public static long getLong(JSONObject json, String key) {
        long value = 0;
        try {
            value = json.getLong(key);
        } catch (Exception ignored) {

        }
        return value;
    }

    public static int getInt(JSONObject json, String key) {
        int value = 0;
        try {
            if (json == null) {
                return value;
            }
            value = json.getInt(key);
        } catch (Exception ignored) {

        }
        return value;
    }

    /**
     * Lets callers tell a missing key from a stored 0; ListGroupLoader passes -1 for ids.
     */
    public static int getIntOr(JSONObject json, String key, int defaultOnError) {
        int value;
        try {
            if (json == null) {
                return defaultOnError;
            }
            value = json.getInt(key);
        } catch (Exception e) {
            value = defaultOnError;
        }
        return value;
    }

    /**
     * @return null on error. not "0". this is important
     */
    public static String getIntString(JSONObject json, String key) {
        String value = null;
        try {
            if (json == null) {
                return null;
            }
            value = String.valueOf(json.getInt(key));
        } catch (Exception ignored) {

        }
        return value;
    }

    /**
     * @return null on error. not "0". this is important
     */
    public static String getDoubleString(JSONObject json, String key) {
        return getDoubleWithUnit(json, key, null);
    }

    public static String getDoubleWithUnit(JSONObject json, String key, String unit) {
        String str = null;
        try {
            if (json == null) {
                return null;
            }
            double value = json.getDouble(key);
            // Keeps at most two decimals and drops trailing zeros, using DecimalFormat's default
            // half-even rounding: 2.0 gives "2" and 3.14159 gives "3.14".
            DecimalFormat df = new DecimalFormat("#.##");
            str = df.format(value);
            // A blank unit is dropped; otherwise its trimmed form is appended with no space, so "
            // kg" turns "3.14" into "3.14kg".
            str = unit == null || unit.trim().length() <= 0 ? str : str + unit.trim();
        } catch (Exception ignored) {

        }
        return str;
    }

    public static double getDouble(JSONObject json, String key) {
        double value = 0.0;
        try {
            if (json == null) {
                return value;
            }
            value = json.getDouble(key);
        } catch (Exception ignored) {

        }
        return value;
    }

    @SuppressWarnings("Convert2Diamond")
    public static List<JSONObject> getObjectList(JSONObject json, String key) {
        List<JSONObject> list;
        try {
            if (json == null) {
                list = new ArrayList<JSONObject>();
            } else {
                JSONArray array = json.getJSONArray(key);
                list = toObjectList(array);
            }
        } catch (Exception e) {
            list = new ArrayList<JSONObject>();
        }
        return list;
    }

    @SuppressWarnings("Convert2Diamond")
    public static List<JSONObject> parseObjectList(String jsonString) {
        List<JSONObject> list;
        if (jsonString == null) {
            list = new ArrayList<JSONObject>();
        } else {
            try {
                JSONArray array = new JSONArray(jsonString);
                list = toObjectList(array);
            } catch (Exception e) {
                list = new ArrayList<JSONObject>();
            }
        }
        return list;
    }

    @SuppressWarnings("Convert2Diamond")
    private static List<JSONObject> toObjectList(JSONArray array) {
        List<JSONObject> list;
        try {
            if (array == null || array.length() == 0) {
                list = new ArrayList<JSONObject>();
            } else {
                list = new ArrayList<JSONObject>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj != null) {
                        list.add(obj);
                    }
                }
            }
        } catch (Exception ignored) {
            list = new ArrayList<JSONObject>();
        }
        return list;
    }

    /**
     * A null or empty list maps to null rather than an empty array, and null entries are skipped.
     */
    private static JSONArray toJsonArray(List<JSONObject> list) {
        JSONArray array;
        try {
            if (list == null || list.isEmpty()) {
                array = null;
            } else {
                array = new JSONArray();
                for (JSONObject json : list) {
                    if (json != null) {
                        array.put(json);
                    }
                }
            }
        } catch (Exception ignored) {
            array = null;
        }
        return array;
    }

    @SuppressWarnings("Convert2Diamond")
    public static List<Integer> getIntList(JSONObject json, String key) {
        List<Integer> list;
        try {
            if (json == null) {
                list = new ArrayList<Integer>();
            } else {
                JSONArray array = json.getJSONArray(key);
                if (array == null || array.length() == 0) {
                    list = new ArrayList<Integer>();
                } else {
                    list = new ArrayList<Integer>();
                    for (int i = 0; i < array.length(); i++) {
                        // An element that is not an int throws, and the whole result becomes an
                        // empty list.
                        int val = array.getInt(i);
                        list.add(val);
                    }
                }
            }
        } catch (Exception e) {
            list = new ArrayList<Integer>();
        }
        return list;
    }

    public static void putInt(JSONObject json, String key, int val) {
        try {
            json.put(key, val);
        } catch (Exception ignored) {

        }
    }

    public static void putDouble(JSONObject json, String key, double val) {
        try {
            json.put(key, val);
        } catch (Exception ignored) {

        }
    }

    public static void putString(JSONObject json, String key, String val) {
        try {
            json.put(key, val);
        } catch (Exception ignored) {

        }
    }

    public static void putBoolean(JSONObject json, String key, boolean val) {
        try {
            json.put(key, val);
        } catch (Exception ignored) {

        }
    }

    /**
     * An empty list yields a null array, and org.json's put with a null value removes the mapping,
     * so an empty list deletes key from json.
     */
    public static void putObjectList(JSONObject json, String key, List<JSONObject> list) {
        try {
            putArray(json, key, toJsonArray(list));
        } catch (Exception ignored) {

        }
    }

    public static void putArray(JSONObject json, String key, JSONArray array) {
        try {
            json.put(key, array);
        } catch (Exception ignored) {

        }
    }

    public static void addObject(JSONArray array, JSONObject object) {
        try {
            array.put(object);
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns null for a null or empty list, otherwise the compact JSON array text of all entries.
     */
    public static String toJsonString(List<JSONObject> list) {
        String value = null;
        try {
            if (list == null || list.isEmpty()) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (JSONObject obj : list) {
                array.put(obj);
            }
            value = String.valueOf(array);
        } catch (Exception ignored) {

        }
        return value;
    }

}
