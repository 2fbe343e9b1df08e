/*
 * Concrete BaseBuilder whose self() returns this very instance, closing its self-referencing type
 * parameter.
 */
package com.apptimize;

class SelfTypedNode extends BaseBuilder<SelfTypedNode> {
    protected SelfTypedNode(BuilderContext context) {
        super(context);
    }

    @Override
    protected SelfTypedNode self() {
        return this;
    }
}
