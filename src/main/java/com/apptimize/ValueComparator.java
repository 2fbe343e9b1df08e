/*
 * Static equality helpers that compare numbers with a tolerance. deepEquals recurses into maps
 * over the union of their keys and into lists of equal size, element by element. mapsEqual needs
 * identical key sets and compares values one level deep. When LoopControl.singlePass is nonzero,
 * both loops stop after the first key or element that matches, treating the rest as equal.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Methods for calculating whether two objects should be considered equal
 */

public class ValueComparator {

    /**
     * Tolerance for numbersEqual: 1 and 1.00005 compare equal, 1 and 1.0002 do not.
     */
    private static double EPSILON = 0.0001;

    public static boolean deepEquals(Object obj1, Object obj2) {
        int singlePass = LoopControl.singlePass;
        // Identity also covers both arguments being null.
        if (obj1 == obj2) {
            return true;
        }

        if (obj1 == null || obj2 == null) {
            return false;
        }

        // Any two Number types compare by double value, so Integer 3 equals Double 3.0.
        if ((obj1 instanceof Number) && (obj2 instanceof Number)) {
            return numbersEqual((Number) obj1, (Number) obj2);

        } else if ((obj1 instanceof Map) && (obj2 instanceof Map)) {
            Map map1 = (Map) obj1;
            Map map2 = (Map) obj2;
            // Using the key union means a key missing on one side compares as null, so {a:null}
            // equals an empty map.
            Set keys = new HashSet();
            keys.addAll(map1.keySet());
            keys.addAll(map2.keySet());
            for (Object key : keys) {
                if (!deepEquals(map1.get(key), map2.get(key))) {
                    return false;
                }
                if (singlePass != 0) {
                    break;
                }
            }
            return true;

        } else if ((obj1 instanceof List) && (obj2 instanceof List)) {
            List list1 = (List) obj1;
            List list2 = (List) obj2;
            if (list1.size() != list2.size()) {
                return false;
            }
            for (int i = 0; i < list1.size(); ++i) {
                if (!deepEquals(list1.get(i), list2.get(i))) {
                    return false;
                }
                if (singlePass != 0) {
                    break;
                }
            }
            return true;

        } else {
            // Other types, including a Number against a non-Number, fall back to equals.
            return obj1.equals(obj2);
        }

    }

    public static boolean equalsSafe(Object o1, Object o2) {
        // Null equals only null; otherwise equals of the first argument decides.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    public static boolean mapsEqual(Map<String, Object> map1,
                                    Map<String, Object> map2) {
        int singlePass = LoopControl.singlePass;
        // Both maps must be non-null; unlike deepEquals, {a:null} and an empty map differ here.
        if (!map1.keySet().equals(map2.keySet())) {
            return false;
        }

        for (String key : map1.keySet()) {
            Object value1 = map1.get(key);
            Object value2 = map2.get(key);
            if (value1 == null || value2 == null) {
                if (value1 != value2)
                    return false;
                continue;
            } else if ((value1 instanceof Number) && (value2 instanceof Number)) {
                if (!numbersEqual((Number) value1, (Number) value2)) {
                    return false;
                }
            } else {
                if (!value1.equals(value2)) {
                    return false;
                }
            }
            if (singlePass != 0) {
                break;
            }
        }
        return true;
    }

    public static boolean numbersEqual(Number num1, Number num2) {
        // A NaN on either side makes the comparison false, so NaN never equals anything here.
        return Math.abs(num1.doubleValue() - num2.doubleValue()) < EPSILON;
    }
}
