/*
 * Pairs two values, compared and hashed by both fields.
 */
package com.tencent.component.utils;

/**
 * An immutable pair of 2 objects (in most cases the objects means a "key" and the
 * corresponding "value").
 */
public class Pair<F, S> {

    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p;
        try {
            p = (Pair<?, ?>) o;
        } catch (ClassCastException e) {
            return false;
        }
        // Both fields must be non-null, since equals is called on them directly; a pair holding
        // null throws NullPointerException.
        return first.equals(p.first) && second.equals(p.second);
    }

    @Override
    public int hashCode() {
        int PRIME = 31;
        int result = 17;
        // Folds each field's hash into 17 by multiplying by 31; hashes 1 and 2 give (17*31+1)*31+2
        // = 16370.
        result = PRIME * result + first.hashCode();
        result = PRIME * result + second.hashCode();
        return result;
    }

    public static <A, B> Pair<A, B> of(A a, B b) {
        return new Pair<A, B>(a, b);
    }
}
