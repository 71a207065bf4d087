// Stands in for DBFlow's condition (com.raizlabs.android.dbflow.f.a.q).
package com.raizlabs.android.dbflow.f.a;

import java.util.List;

public interface q {
    /** The SQL of this condition, with a '?' for each value. */
    String sql();

    /** The values for the '?' of sql(), in order. */
    List<String> args();
}
