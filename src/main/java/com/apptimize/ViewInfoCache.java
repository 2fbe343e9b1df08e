package com.apptimize;

import android.util.LruCache;

import java.util.Map;

public class ViewInfoCache {
    /**
     * Maximum number of keys to cache.
     */
    private static final int MAX_CACHE_KEYS = 10000;

    /**
     * Static cache of matchers by view class, name and index.
     */
    private static final LruCache<CacheKey, JsonMap> cache =
            new LruCache<CacheKey, JsonMap>(MAX_CACHE_KEYS);

    /**
     * @param viewClass Class of view being cached
     * @param assetName Asset name of view being cached
     * @param index     Index of the view, may be null.
     * @return Cached matcher for the view, created on first use.
     */
    public static JsonMap get(Class viewClass, String assetName, Integer index) {
        if (viewClass == null) throw new IllegalArgumentException(NAMES[1]);
        if (assetName == null) throw new IllegalArgumentException(NAMES[0]);

        CacheKey key = new CacheKey(viewClass, assetName, index);
        JsonMap matcher = cache.get(key);
        if (matcher == null) {
            matcher = new JsonMap(new ViewMatcher(viewClass, index, assetName));
            cache.put(key, matcher);
        }

        return matcher;
    }

    /**
     * Parses the string value under one key and stores the result under another.
     *
     * @param infoMap Map to update
     */
    static void convertValues(Map<String, Object> infoMap) {
        Object rawValue = infoMap.get(NAMES[3]);
        if (rawValue instanceof String) {
            infoMap.put(NAMES[2], StringUtils.parse((String) rawValue));
        }
    }

    private static final String[] NAMES;

    static {
        NAMES = new String[4];
        NAMES[0] = decode("");
        NAMES[1] = decode("");
        NAMES[2] = decode("");
        NAMES[3] = decode("");
    }

    /**
     * Reverses the XOR masking applied to the embedded strings.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
