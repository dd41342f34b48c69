/*
 * Collects properties into one model: New starts an empty model under the alias, and properties
 * adds each given property as a child in argument order.
 */
package io.toro.gloop.object.builder;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

/**
 * Builds a model with the given properties.
 */
public class GloopModelBuilder {
    private final GloopModel model;

    private GloopModelBuilder(String alias) {
        model = new GloopModel(alias);
    }

    public static GloopModelBuilder New(String alias) {
        return new GloopModelBuilder(alias);
    }

    public GloopModelBuilder properties(GloopObject... properties) {
        for (GloopObject property : properties) {
            model.addChild(property);
        }
        return this;
    }

    public GloopModel build() {
        // Returns the builder's own model, not a copy, so later properties calls still change a
        // model already built.
        return model;
    }
}
