package com.belvevan.engine;

/**
 * A single-variable container which is useful when you want to access a variable as a reference
 */
public class ObjectHolder<T> {
    /**
     * Mutable so that code inside an anonymous class can write back a result.
     */
    public T param;

    public ObjectHolder(T param) {
        this.param = param;
    }
}
