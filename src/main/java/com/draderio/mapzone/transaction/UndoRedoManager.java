/*
 * Keeps two stacks of reversible operations so edits can be undone and redone in last-in,
 * first-out order. doOperation runs an operation and records it for undo. undo reverses the newest
 * recorded operation and moves it to the redo stack, and redo reapplies it and moves it back.
 */
package com.draderio.mapzone.transaction;

import java.util.Stack;

public class UndoRedoManager {
    private Stack<IOperation> operationUndoStack = new Stack<IOperation>();
    private Stack<IOperation> operationRedoStack = new Stack<IOperation>();

    public UndoRedoManager() {

    }

    /**
     * A new operation empties the redo stack, because the undone steps no longer follow on from
     * the current state.
     */
    public void doOperation(IOperation operation){
        operation.doOperation();
        this.operationUndoStack.push(operation);
        if(this.operationRedoStack.size()>0)
            this.operationRedoStack.clear();
    }

    /**
     * undo does nothing when there is nothing to undo, and redo behaves the same way on an empty
     * redo stack.
     */
    public void undo() {
        if(this.operationUndoStack.size()>0){
            IOperation operation = this.operationUndoStack.pop();
            operation.undo();
            this.operationRedoStack.push(operation);
        }
    }

    public void redo() {
        if(this.operationRedoStack.size()>0){
            IOperation operation = this.operationRedoStack.pop();
            operation.redo();
            this.operationUndoStack.push(operation);
        }
    }

    public void clear(){
        this.operationUndoStack.clear();
        this.operationRedoStack.clear();
    }

    public boolean canUndo(){
        return (this.operationUndoStack.size()>0);
    }

    public boolean canRedo(){
        return (this.operationRedoStack.size()>0);
    }
}
