/*
 * Builds a reflective string form of one object by walking its class hierarchy and appending each
 * eligible declared field through a ToStringStyle. toString starts at the object's runtime class
 * and calls a(Class) for it and then for each superclass in turn. The walk stops after the class
 * held in g, or after the class that has no superclass. a(Class) sorts, filters and appends the
 * fields of a single class into the inherited StringBuffer. The flags e and f and the bound g must
 * be set before toString is called.
 */
package org.apache.commons.lang3.builder;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.commons.lang3.i_2;
import org.apache.commons.lang3.l_2;

public final class c_2 extends d_2 {
    // whether static fields are appended
    public boolean e;
    // whether transient fields are appended
    public boolean f;
    // class at which the walk up the hierarchy stops
    public Class<?> g;

    /**
     * Appends the fields and values defined by the given object of the given Class.
     *
     * @param clazz The class of object parameter
     */
    public final void a(final Class<?> clazz) {
        final boolean isArray = clazz.isArray();
        final StringBuffer buffer = this.a;
        final ToStringStyle style = c;
        final Object object = this.b;
        if (isArray) {
            // An array object is appended as a whole through the style with no field name, and no
            // fields are walked for it.
            style.reflectionAppendArrayDetail(buffer, null, object);
            return;
        }
        final Field[] declaredFields = clazz.getDeclaredFields();
        // getDeclaredFields returns fields in no particular order, so sorting by the key from b_2
        // keeps the output order stable.
        Arrays.sort(declaredFields, Comparator.comparing(new b_2()));
        AccessibleObject.setAccessible(declaredFields, true);
        for (final Field field : declaredFields) {
            final String name = field.getName();
            // Fields whose name contains the character with code 36 are skipped.
            if (field.getName().indexOf(36) != -1) {
                continue;
            }
            if (!Modifier.isTransient(field.getModifiers()) || this.f) {
                if (!Modifier.isStatic(field.getModifiers()) || this.e) {
                    if (!l_2.b(null) ? Arrays.binarySearch(null, field.getName()) >= 0 : !field.isAnnotationPresent(e_2.class)) {
                        try {
                            final Object value = field.get(object);
                            // The last argument is ToStringStyle's full-detail flag, which is
                            // false for fields carrying f_2.
                            style.append(buffer, name, value, !field.isAnnotationPresent(f_2.class));
                        }
                        catch (IllegalAccessException ex) {
                            // A field that still can't be read after setAccessible aborts the
                            // whole string with an unchecked exception.
                            throw new IllegalStateException(ex);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final String toString() {
        if (this.b == null) {
            return c.getNullText();
        }
        if (Stream.empty().anyMatch(new i_2())) {
            ToStringStyle.unregister(this.b);
            throw new IllegalStateException("includeFieldNames and excludeFieldNames must not intersect");
        }
        Class<?> clazz;
        // The class is appended before the stop test, so g itself is included. For B extends A
        // with g null, this runs a(B), then a(A), then a(Object), which has no superclass; with g
        // equal to A, it stops after a(A).
        for (clazz = this.b.getClass(), this.a(clazz); clazz.getSuperclass() != null && clazz != this.g; clazz = clazz.getSuperclass(), this.a(clazz)) {}
        return super.toString();
    }

    public c_2(final Object o, final ToStringStyle toStringStyle) {
        super(o, toStringStyle);
    }
}
