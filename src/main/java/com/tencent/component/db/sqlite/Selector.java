package com.tencent.component.db.sqlite;

/**
 * A query: its conditions (see {@link WhereBuilder}), order, limit and offset.
 */
public class Selector {

    private final WhereBuilder where = WhereBuilder.create();
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;
    private int offset = -1;

    public static Selector create() {
        return new Selector();
    }

    public Selector where(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        where.or(column, op, value);
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    /** Orders by the column, descending when desc is true. Several calls order by each in turn. */
    public Selector orderBy(String column, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append(column).append(desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy.length() == 0 ? null : orderBy.toString();
    }

    /** The LIMIT argument of a query ("offset,limit" or "limit"), or null. */
    public String getLimit() {
        if (limit < 0) {
            return null;
        }
        return offset > 0 ? offset + "," + limit : String.valueOf(limit);
    }
}
