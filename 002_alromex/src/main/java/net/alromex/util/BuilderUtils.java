/*
 * Sets properties on an object from string name/value pairs by reflection. callAll hands each
 * entry to callAny, which tries one-argument methods of that name in a fixed order: int, float,
 * String, then List and Map parameters whose element types are read from the generic signature.
 * Each attempt reports success as a boolean, so a failed conversion or missing method falls
 * through to the next kind and finally to a log entry instead of throwing.
 */
package net.alromex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BuilderUtils {
    private final static Logger log = Logger.getLogger(BuilderUtils.class.getName());

    /**
     * Finds only public methods, inherited ones included, whose one parameter is exactly the given
     * type; a SecurityException counts as absent.
     */
    private static boolean hasMethod(Object data, String name, Class type) {
        try {
            data.getClass().getMethod(name, type);
        } catch (SecurityException | NoSuchMethodException ex) {
            return false;
        }
        return true;
    }

    /**
     * Primitive types such as Integer.TYPE work because invoke unboxes val; any reflective
     * failure, including an exception from the target method, is logged at INFO and returns false.
     */
    private static boolean callWith(Object data, String name, Object val, Class type) {
        try {
            Method method = data.getClass().getMethod(name, type);
            method.invoke(data, val);
            return true;
        } catch (SecurityException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            log.log(Level.INFO, "Setting a value {0}, exception {1}", new Object[]{name, ex.getMessage()});
        }
        return false;
    }

    private static boolean callWithInteger(Object data, String name, int ival) {
        return callWith(data, name, ival, Integer.TYPE);
    }

    private static boolean callWithFloat(Object data, String name, float fval) {
        return callWith(data, name, fval, Float.TYPE);
    }

    /**
     * Uses getDeclaredMethod, so only methods declared on the object's own class are found, not
     * inherited ones; "a,b" gives [a, b] for a List<String> parameter, and other element types
     * return false.
     */
    public static boolean callGenericList(Object data, String name, String val) {
        try {
            Method m = data.getClass().getDeclaredMethod(name, List.class);
            Type[] t = m.getGenericParameterTypes();

            String[] vals = val.split(",");
            switch (t[0].getTypeName()) {
                case "java.util.List<java.lang.String>":
                    // Arrays.asList gives a fixed-size list, so the receiving method cannot add or
                    // remove entries.
                    m.invoke(data, Arrays.asList(vals));
                    break;
                case "java.util.List<java.lang.Integer>":
                    ArrayList<Integer> intList = new ArrayList();
                    // Empty entries are skipped, so "1,,2" gives [1, 2]. A non-numeric entry
                    // throws NumberFormatException, caught below as an IllegalArgumentException.
                    for (String s : vals)
                        if (!s.isEmpty())
                            intList.add(Integer.parseInt(s));
                    m.invoke(data, intList);
                    break;
                default:
                    return false;
            }
            return true;
        } catch (NoSuchMethodException ex) {
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            log.log(Level.WARNING, "", ex);
        }
        // A missing method returns false silently, while other reflective failures are logged at
        // WARNING first.
        return false;
    }

    public interface Converter<T> {
        T convert(String text);
    }

    /**
     * Each comma-separated entry is cut at its first colon, so "a:1,b:x:y" gives a=1 and b=x:y
     * before conversion; entries with no colon or an empty key are dropped, and a repeated key
     * keeps its last value.
     */
    private static <T> Map<String, T> convertToMap(String val, Converter<T> convert) {
        Map<String, T> res = new HashMap();
        for (String d : val.split(",")) {
            int inx = d.indexOf(":");
            if (inx > 0) {
                res.put(d.substring(0, inx), convert.convert(d.substring(inx + 1)));
            }
        }
        return res;
    }

    public static boolean callGenericMap(Object data, String name, String val) {
        try {
            Method m = data.getClass().getDeclaredMethod(name, Map.class);
            Type[] t = m.getGenericParameterTypes();

            switch (t[0].getTypeName()) {
                case "java.util.Map<java.lang.String, java.lang.String>":
                    m.invoke(data, convertToMap(val, (s) -> s.toString()));
                    break;
                case "java.util.Map<java.lang.String, java.lang.Integer>":
                    // A non-integer value throws NumberFormatException inside convertToMap, caught
                    // below as an IllegalArgumentException.
                    m.invoke(data, convertToMap(val, (k) -> Integer.parseInt(k)));
                    break;
                default:
                    return false;
            }
            return true;
        } catch (NoSuchMethodException ex) {
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            log.log(Level.WARNING, "", ex);
        }
        return false;
    }

    /**
     * For "3" an int setter wins over float or String ones, while "2.5" fails Integer.parseInt and
     * falls through to a float setter. A missing String setter is logged at INFO even when a List
     * or Map setter then succeeds.
     */
    public static boolean callAny(Object data, String name, String val) {
        if (hasMethod(data, name, Integer.TYPE)) {
            try {
                Integer ival = Integer.parseInt(val);
                if (callWithInteger(data, name, ival)) {
                    return true;
                }
            } catch (NumberFormatException ex) {
            }
        }
        if (hasMethod(data, name, Float.TYPE)) {
            try {
                Float fval = Float.parseFloat(val);
                if (callWithFloat(data, name, fval)) {
                    return true;
                }
            } catch (NumberFormatException ex) {
            }
        }
        if (callWith(data, name, val, String.class)) {
            return true;
        }
        if (callGenericList(data, name, val)) {
            return true;
        }
        if (callGenericMap(data, name, val)) {
            return true;
        }
        return false;
    }

    public static void callAll(Object data, Map<String, String> values) {
        for (String key : values.keySet()) {
            String val = values.get(key);
            if (callAny(data, key, val)) {
                continue;
            }
            // A rejected entry is only logged, so the remaining entries are still applied.
            log.log(Level.INFO, "Invalid parameter {0} value {1}", new Object[]{key, val});
        }
    }
}
