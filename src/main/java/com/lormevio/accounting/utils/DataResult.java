package com.lormevio.accounting.utils;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, so that an Rx stream can carry "not found".
 */
public class DataResult<T> {

    private static final DataResult<?> EMPTY = new DataResult<>(null);

    private final T value;

    private DataResult(T value) {
        this.value = value;
    }

    /**
     * A result holding value; a null value gives the empty result.
     */
    @SuppressWarnings("unchecked")
    public static <T> DataResult<T> of(T value) {
        return value == null ? (DataResult<T>) EMPTY : new DataResult<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> DataResult<T> empty() {
        return (DataResult<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orNull() {
        return value;
    }
}
