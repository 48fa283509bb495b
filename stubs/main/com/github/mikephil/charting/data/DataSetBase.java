// Not an MPAndroidChart class: shared base of the stand-in data sets, holding their entries.
// It draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Entries may be appended or replaced on one thread while another thread reads them. */
abstract class DataSetBase<E extends Entry> {
    private volatile List<E> values;

    DataSetBase(List<E> values) {
        setValues(values);
    }

    /** The entries in insertion order; null given to the constructor means none. */
    public List<E> getValues() {
        return values;
    }

    /** Replaces all entries with those of the list (none for null). */
    public void setValues(List<E> values) {
        // Copies; MPAndroidChart keeps the caller's list itself.
        this.values = values == null ? new CopyOnWriteArrayList<E>() : new CopyOnWriteArrayList<>(values);
    }

    void add(E entry) {
        values.add(entry);
    }
}
