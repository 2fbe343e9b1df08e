package com.apptimize;

public class FormElementBuilder extends BaseBuilder<FormElementBuilder> {

    /**
     * Initialize a {@link FormElementBuilder} instance.
     *
     * @param ctx Builder context.
     */
    protected FormElementBuilder(BuilderContext ctx) {
        super(ctx);
    }

    @Override
    public FormElementBuilder self() {
        return this;
    }

}
