// Stands in for DBFlow's type-converted property (com.raizlabs.android.dbflow.f.a.a.c): a column
// stored as S for a model value T.
package com.raizlabs.android.dbflow.f.a.a;

public class c<S, T> extends b_2<T> {
    public c(Class<?> table, String column) {
        super(table, column);
    }
}
