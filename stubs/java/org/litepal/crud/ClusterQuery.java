// Stand-in for LitePal 1.x's org.litepal.crud.ClusterQuery: the where/order/limit chain of DataSupport.
// Nothing external.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    String[] conditions;
    private String orderBy;
    private String limit;

    ClusterQuery() {
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy, limit);
    }

    /** The first row of find, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataSupport.query(modelClass, conditions, orderBy, limit != null ? limit : "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
