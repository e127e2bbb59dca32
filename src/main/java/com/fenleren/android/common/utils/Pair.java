package com.fenleren.android.common.utils;

/**
 * A helper class to store pairs of objects.
 * 
 * @param <F> First class type
 * @param <S> Second class type
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    /**
     * Constructor for a Pair.
     * 
     * @param first the first object in the Pair
     * @param second the second object in the pair
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Convenience method for creating an appropriately typed pair.
     * 
     * @param a the first object in the Pair
     * @param b the second object in the pair
     * @return a Pair that is templatized with the types of a and b
     */
    public static <A, B> Pair<A, B> create(A a, B b) {
        return new Pair<A, B>(a, b);
    }

    /**
     * Checks the two objects for equality by delegating to their respective
     * {@link Object#equals(Object)} methods.
     * 
     * @param o the {@link Pair} to which this one is to be checked for equality
     * @return true if the underlying objects of the Pair are both considered
     *         equal
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Generic types are erased, so any Pair with equal components matches, whatever its
        // declared F and S. The unchecked cast checks neither.
        if (!(o instanceof Pair)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Pair<F, S> other = (Pair<F, S>) o;
        return Objects.equal(this.first, other.first) && Objects.equal(this.second, other.second);
    }

    @Override
    public int hashCode() {
        // A null component counts as 0, so a pair of two nulls hashes to 17*31*31 = 16337. Equal
        // pairs hash alike because Objects.equal and Objects.hashCode treat null the same way.
        return Objects.hashCode(Objects.hashCode(this.first), Objects.hashCode(this.second));
    }

}
