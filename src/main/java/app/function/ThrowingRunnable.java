package app.function;

/**
 * Throwing Runnable
 *
 * @param <T> first param
 * @param <U> second param
 * @param <E> the type of exception that can be thrown from the {@link #run()} method
 */
@FunctionalInterface
public interface ThrowingRunnable<T, U, E extends Throwable> {
    /**
     * Run
     *
     * @throws Throwable if an error occurs
     */
    void run() throws Throwable;
}
