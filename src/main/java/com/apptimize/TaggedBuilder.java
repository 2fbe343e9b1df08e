package com.apptimize;

import java.util.Map;

public abstract class TaggedBuilder<T extends TaggedBuilder<T>> extends
        AbstractBuilder<T, BuilderResult> {

    private String name;
    private Map<String, Object> params;

    /**
     * Initialize a {@link TaggedBuilder} instance.
     *
     * @param ctx Builder context.
     */
    public TaggedBuilder(BuilderContext ctx) {
        super(ctx);
    }


    public T setName(String name) {
        this.name = name;
        return self();
    }

    /**
     * @param params Parameters stored with the builder.
     * @return Builder instance.
     */
    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    @Override
    public BuilderResult build() {
        return new BuilderResult(this);
    }

    static String nameOf(TaggedBuilder builder) {
        return builder.name;
    }

    static Map paramsOf(TaggedBuilder builder) {
        return builder.params;
    }
}
