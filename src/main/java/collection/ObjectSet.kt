package collection

/**
 * A set of objects in insertion order (the agent's event listeners).
 */
class ObjectSet<E> : MutableSet<E> by LinkedHashSet()
