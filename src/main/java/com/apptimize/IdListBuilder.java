package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class IdListBuilder<T extends IdListBuilder<T>> extends
        AbstractBuilder<T, IdResult> {

    private Set<Long> ids;
    private List<ItemSpec> items;


    public IdListBuilder(BuilderContext ctx) {
        super(ctx);
    }

    /**
     * @param ids Ids stored with the builder.
     * @return Builder instance.
     */
    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    /**
     * @param items Items stored with the builder.
     * @return Builder instance.
     */
    public T setItems(List<ItemSpec> items) {
        this.items = items;
        return self();
    }

    /**
     * Accepts options without storing them.
     *
     * @param options Ignored.
     * @return Builder instance.
     */
    public T setOptions(Map<String, Object> options) {
        return self();
    }

    @Override
    public IdResult build() {
        return new IdResult(this);
    }

    static Set idsOf(IdListBuilder builder) {
        return builder.ids;
    }

    static List itemsOf(IdListBuilder builder) {
        return builder.items;
    }

}
