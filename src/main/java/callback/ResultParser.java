package callback;

/**
 * Turns the "data" JSON of a control-SDK reply into the result a CarControlCallback gets.
 */
public interface ResultParser<T> {
    T parse(String data);
}
