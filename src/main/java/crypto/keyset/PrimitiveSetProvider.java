/*
 * Implements Registry.ManagerContainer over a single WelvoFenCheckModel. It creates a new
 * PrimitiveManager on each request and reports the model's class and the keys of its
 * primitivesByClass as the supported primitives.
 */
package crypto.keyset;

import java.security.GeneralSecurityException;
import java.util.Set;

/**
 * Creates primitive managers for the primitives supported by a single model.
 */
public final class PrimitiveSetProvider implements Registry.ManagerContainer
{
    public final WelvoFenCheckModel registry;

    public PrimitiveSetProvider(WelvoFenCheckModel reg)
    {
        this.registry = reg;
    }

    @Override
    public final <P> PrimitiveManager<P> getPrimitiveSet(Class<P> primitiveClass) throws GeneralSecurityException
    {
        try
        {
            // An IllegalArgumentException from the PrimitiveManager constructor is rethrown as a
            // GeneralSecurityException. getDefaultPrimitiveSet below does not convert it.
            return new PrimitiveManager<>(this.registry, primitiveClass);
        }
        catch (IllegalArgumentException e)
        {
            throw new GeneralSecurityException("Primitive type not supported", e);
        }
    }

    @Override
    public final PrimitiveManager<?> getDefaultPrimitiveSet()
    {
        return new PrimitiveManager<>(this.registry, this.registry.defaultPrimitiveClass);
    }

    @Override
    public final Class<?> getRegistryClass()
    {
        return this.registry.getClass();
    }

    @Override
    public final Set<Class<?>> getSupportedPrimitives()
    {
        return this.registry.primitivesByClass.keySet();
    }
}
