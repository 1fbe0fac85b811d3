package app.function;

/**
 * Throwing Supplier
 *
 * @param <T> first param
 * @param <U> second param
 * @param <R> return param
 * @param <E> the type of exception that can be thrown from the {@link #apply()} method
 */
@FunctionalInterface
public interface ThrowingSupplier<T, U, R, E extends Throwable> {
    /**
     * Apply
     *
     * @return the result
     * @throws Throwable if an error occurs
     */
    Object apply() throws Throwable;
}
