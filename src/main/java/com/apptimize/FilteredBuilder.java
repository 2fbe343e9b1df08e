package com.apptimize;

import java.util.Map;

public abstract class FilteredBuilder<T extends FilteredBuilder<T>> extends
        AbstractBuilder<T, FilterResult> {

    private String name;
    private Map<String, Object> params;
    private ViewFilter filter;

    /**
     * Initialize a {@link FilteredBuilder} instance.
     *
     * @param ctx Builder context.
     */
    public FilteredBuilder(BuilderContext ctx) {
        super(ctx);
    }


    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setFilter(ViewFilter filter) {
        this.filter = filter;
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
    public FilterResult build() {
        return new FilterResult(this);
    }

    /**
     * @return Filter set on this builder.
     */
    @Override
    public ViewFilter getFilter() {
        return this.filter;
    }

    static String nameOf(FilteredBuilder builder) {
        return builder.name;
    }

    static ViewFilter filterOf(FilteredBuilder builder) {
        return builder.filter;
    }

    static Map paramsOf(FilteredBuilder builder) {
        return builder.params;
    }

}
