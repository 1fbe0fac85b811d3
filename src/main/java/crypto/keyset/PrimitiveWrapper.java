package crypto.keyset;

import java.security.GeneralSecurityException;

/**
 * A PrimitiveWrapper wraps a set of primitives into a single primitive.
 *
 * B is the type of the underlying primitive.
 * P is the type of the wrapping primitive.
 */

public interface PrimitiveWrapper<B, P>
{
    // Wraps a primitive set.
    P wrap(PrimitiveSet<B> primitives) throws GeneralSecurityException;

    // Returns the class of the "input" primitive, for the PrimitiveSet<B> to wrap.
    Class<B> getInputPrimitiveClass();

    // Returns the class of the primitive produced
    Class<P> getPrimitiveClass();
}
