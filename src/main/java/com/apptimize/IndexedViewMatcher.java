package com.apptimize;

import android.view.View;

/**
 * View node matched by its class and an index position.
 */
public class IndexedViewMatcher extends ViewNode {

    private Integer position;
    private static final String key = decode("");

    /**
     * Reverses the XOR masking applied to the embedded strings.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public IndexedViewMatcher(View view, ViewTreeNode parent, Integer index,
                              ViewBindingManager manager) {
        super(view, parent, null, manager);
        position = index;
        refresh();
    }

    /**
     * Sets the position used when matching this view.
     *
     * @param position Index used for this IndexedViewMatcher instance.
     */
    public void setPosition(Integer position) {
        this.position = position;
        refresh();
    }

    @Override
    protected JsonMap createNode(View view) {
        Class viewClass = view.getClass();
        JsonMap matcher = ViewInfoCache.get(viewClass, key, position);
        return matcher;
    }
}
