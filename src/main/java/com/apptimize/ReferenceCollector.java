/*
 * Runs as a filter but rejects every node it reads without error. For a ConditionalNode or
 * VariationNode, it gathers the references each condition reports against the EvalContext into one
 * set shared across calls, including a ConditionalNode's secondary conditions. Other node types
 * return false without collecting anything. A RuleException, MalformedURLException or
 * UnsupportedEncodingException is logged as a warning and makes the method return true.
 * getReferences reads the gathered set back.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ReferenceCollector extends AbstractFilter {
    private final EvalContext source;
    /**
     * Accumulates across all accepts calls. The HashSet drops a reference reported by more than
     * one condition.
     */
    private final Set<String> collected = new HashSet<String>();
    /**
     * Warning texts for the three caught exception types, in the order of the catch blocks.
     */
    private static final String[] messages = new String[3];

    // Decode the XOR-obfuscated strings.
    static {
        char[] chars = "".toCharArray();
        int k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? 89 : (k % 5 == 1 ? 91 : (k % 5 == 2 ? 14 : (k % 5 == 3 ? 33 : 51))));
            k++;
        }
        messages[0] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? 89 : (k % 5 == 1 ? 91 : (k % 5 == 2 ? 14 : (k % 5 == 3 ? 33 : 51))));
            k++;
        }
        messages[1] = new String(chars).intern();
        chars = "".toCharArray();
        k = 0;
        while (k < chars.length) {
            chars[k] ^= (char) (k % 5 == 0 ? 89 : (k % 5 == 1 ? 91 : (k % 5 == 2 ? 14 : (k % 5 == 3 ? 33 : 51))));
            k++;
        }
        messages[2] = new String(chars).intern();
    }

    public ReferenceCollector(EvalContext source) {
        this.source = source;
    }

    /**
     * Returns the live set rather than a copy, so it keeps growing if this collector is used
     * again.
     */
    public Set<String> getReferences() {
        return collected;
    }

    @Override
    public boolean accepts(TreeNode obj) {
        // When CollectorFlags.controlFlag is set, each loop below processes only its first
        // condition.
        boolean stop = CollectorFlags.controlFlag;
        List<? extends Condition> conds = null;

        if (obj instanceof ConditionalNode) {
            ConditionalNode cond = (ConditionalNode) obj;
            conds = cond.getConditions();
        } else if (obj instanceof VariationNode) {
            VariationNode variation = (VariationNode) obj;
            conds = variation.getConditions();
        } else {
            // Other node types contribute no references and are rejected.
            return false;
        }

        try {
            for (Condition c : conds) {
                collected.addAll(c.collectReferences(source));
                if (stop) {
                    break;
                }
            }

            // Only a ConditionalNode has secondary conditions, so a VariationNode finishes after
            // its primary list.
            if (obj instanceof ConditionalNode) {
                ConditionalNode cond = (ConditionalNode) obj;
                Iterator iterator = cond.getSecondaryConditions().iterator();
                while (iterator.hasNext()) {
                    Condition c = (Condition) iterator.next();
                    collected.addAll(c.collectReferences(source));
                    if (stop) {
                        break;
                    }
                }
            }

            return false;
        } catch (RuleException ex) {
            SdkLog.logWarningThrowable(ReferenceResolver.TAG, messages[0], ex);
            return true;
        } catch (MalformedURLException ex) {
            SdkLog.logWarningThrowable(ReferenceResolver.TAG, messages[1], ex);
            return true;
        } catch (UnsupportedEncodingException ex) {
            SdkLog.logWarningThrowable(ReferenceResolver.TAG, messages[2], ex);
            return true;
        }
    }
}
