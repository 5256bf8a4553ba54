/*
 * Query listener that stores a model and a query type when it is constructed and declares no
 * listener methods of its own.
 */
package com.tencent.common.mvc.base;

import com.tencent.common.model.provider.Provider;
import com.tencent.common.mvc.Model;

public class StateAdapter<Param, Content> implements Provider.OnQueryListener<Param, Content> {

    private Model model;
    private QueryType queryType;

    public enum QueryType {
        Normal,
        Refresh,
        Page
    }

    /**
     * The boolean form maps true to Refresh and false to Normal, so Page can only be chosen
     * through the other constructor.
     */
    public StateAdapter(Model model, boolean refresh) {
        this(model, (refresh ? QueryType.Refresh : QueryType.Normal));
    }

    public StateAdapter(Model model, QueryType queryType) {
        this.model = model;
        this.queryType = queryType;
    }
}
