/*
 * Contract for a reversible action: doOperation applies it first, undo reverses it, and redo
 * applies it again.
 */
package com.draderio.mapzone.transaction;

public interface IOperation {
    void doOperation();

    void redo();

    void undo();
}
