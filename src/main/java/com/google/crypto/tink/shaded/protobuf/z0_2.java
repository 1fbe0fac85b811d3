/*
 * Subclass of a1_2 whose g() first calls e() on the r_2.b_2 key of every entry, both those reached
 * by index through c(i) and those from e(), unless d is already true, and then runs the parent
 * g().
 */
package com.google.crypto.tink.shaded.protobuf;

import java.util.Iterator;
import java.util.Map;

public final class z0_2 extends a1_2<Object, Object> {
    public z0_2(int capacity) {
        super(capacity);
    }

    @Override
    public final void g() {
        if (!this.d) {
            for (int i = 0; i < this.b.size(); i++) {
                ((r_2.b_2) c(i).getKey()).e();
            }
            Iterator it = e().iterator();
            while (it.hasNext()) {
                ((r_2.b_2) ((Map.Entry) it.next()).getKey()).e();
            }
        }
        super.g();
    }
}
