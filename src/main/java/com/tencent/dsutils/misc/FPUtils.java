/*
 * Runs an op once per element in the collection's iteration order, and collects mapped values or
 * kept elements into a new ArrayList, or joins mapped text. A null collection gives an empty list,
 * an empty string or no calls at all, never null. mapJoin returns the same result as join.
 */
package com.tencent.dsutils.misc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small functional helpers over collections. A null collection counts as empty.
 */
public class FPUtils {

    /**
     * Maps one element. Implement either apply or map; each calls the other by default.
     */
    public interface MapOp<S, T> {
        /**
         * If an implementation overrides neither method, each default calls the other without end,
         * ending in a StackOverflowError.
         */
        default T apply(S source) {
            return map(source);
        }

        default T map(S source) {
            return apply(source);
        }
    }

    public interface FilterOp<T> {
        boolean filter(T item);
    }

    public interface VisitOp<T> {
        void visit(T item);
    }

    /**
     * Every element goes through op.apply, so a MapOp that only overrides map works too. The
     * result has one entry per element.
     */
    public static <S, T> List<T> map(Collection<? extends S> items, MapOp<S, T> op) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (S item : items) {
                result.add(op.apply(item));
            }
        }
        return result;
    }

    /** The elements for which the op's filter returns true. */
    public static <T> List<T> filter(Collection<? extends T> items, FilterOp<T> op) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                if (op.filter(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T> void visit(Collection<? extends T> items, VisitOp<T> op) {
        if (items != null) {
            for (T item : items) {
                op.visit(item);
            }
        }
    }

    /** The mapped elements joined with the separator. */
    public static <S> String join(Collection<? extends S> items, String separator, MapOp<S, String> op) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            // The flag puts the separator only between items. For ["a", "b", "c"] with "," the
            // result is "a,b,c", and a single item gives just its mapped text.
            boolean first = true;
            for (S item : items) {
                if (!first) {
                    builder.append(separator);
                }
                first = false;
                // StringBuilder.append writes a null mapped value as the text "null".
                builder.append(op.apply(item));
            }
        }
        return builder.toString();
    }

    public static <S> String mapJoin(Collection<? extends S> items, String separator, MapOp<S, String> op) {
        return join(items, separator, op);
    }
}
