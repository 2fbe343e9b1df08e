/*
 * Resolves a value for one pager position through a reflective call on the fragment's class. It
 * then attaches that value to the root ListSource, together with the target registry of the hook's
 * parent.
 */
package com.apptimize;

class FragmentNodeTask extends Task {
    /**
     * Name of the member that run passes to Reflector.invoke.
     */
    private final static String lookupName = decode("");
    final FragmentPagerHook owner;
    final int pos;
    final ListSource rootNode;
    final Object fragment;

    FragmentNodeTask(FragmentPagerHook hook, Object fragmentObject, int position, ListSource root) {
        this.owner = hook;
        this.fragment = fragmentObject;
        this.pos = position;
        this.rootNode = root;
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The fragment instance is used only to obtain its class, and pos is passed boxed as the
        // call's argument.
        ValueWrapper idValue = Reflector.invoke(lookupName, this.fragment.getClass(), null, Integer.valueOf(this.pos));
        this.rootNode.attach(idValue, this.owner.parent.targetRegistry);
    }
}
