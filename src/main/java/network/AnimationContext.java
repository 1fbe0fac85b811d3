package network;

/**
 * What the animation network cache is handed to find its cache directory; the default one
 * carries the context.
 */
public interface AnimationContext {
}
