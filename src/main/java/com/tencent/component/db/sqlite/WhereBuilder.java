package com.tencent.component.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds a WHERE clause with bound values. Each condition is "column op value"; column may be
 * any SQL expression (e.g. "flag &amp; 32"); op "IN" / "NOT IN" takes a collection or array.
 */
public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public static WhereBuilder create() {
        return new WhereBuilder();
    }

    public static WhereBuilder create(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder where(String column, String op, Object value) {
        return and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        append("AND", column, op, value);
        return this;
    }

    public WhereBuilder or(String column, String op, Object value) {
        append("OR", column, op, value);
        return this;
    }

    private void append(String conjunction, String column, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(' ').append(conjunction).append(' ');
        }
        clause.append(column).append(' ').append(op).append(' ');
        String upper = op.trim().toUpperCase();
        if (upper.equals("IN") || upper.equals("NOT IN")) {
            List<Object> values = new ArrayList<>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            } else {
                values.add(value);
            }
            clause.append('(');
            for (int i = 0; i < values.size(); i++) {
                clause.append(i == 0 ? "" : ",").append(placeholder(values.get(i)));
                args.add(toArg(values.get(i)));
            }
            clause.append(')');
        } else if (value == null) {
            clause.append("NULL");
        } else {
            clause.append(placeholder(value));
            args.add(toArg(value));
        }
    }

    /** Args are bound as text: a number is cast back, so that it equals a number ("flag & 32 = ?"). */
    private static String placeholder(Object value) {
        return value instanceof Number || value instanceof Boolean ? "CAST(? AS NUMERIC)" : "?";
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    public boolean isEmpty() {
        return clause.length() == 0;
    }

    /** The clause without "WHERE", or "" when no condition was given. */
    public String getClause() {
        return clause.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return getClause();
    }
}
