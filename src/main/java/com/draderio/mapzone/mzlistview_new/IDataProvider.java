/*
 * Reads and writes a value of type E for a grid cell; setData returns a success flag.
 */
package com.draderio.mapzone.mzlistview_new;

public interface IDataProvider<E> {

    E getData(Cell cell);

    boolean setData(Cell cell, E data);
}
