package main.cn.dradavo.mapzone.map_controls.gis.operation;

import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite operation: undo, redo and doOperation go to each child in the order it was added. An
 * empty group does nothing.
 */
public class OperationGroup  implements IOperation{
	
	private List<IOperation> operations;
	
	public OperationGroup(){
		this.operations = new ArrayList<IOperation>();
	}

	public void addOperation(IOperation operation){
		this.operations.add(operation);
	}
	
	@Override
	public void undo() {
		for(IOperation op: operations) {
			op.undo();
		}
	}

	@Override
	public void redo() {
		for(IOperation op: operations) {
			op.redo();
		}
	}

	@Override
	public void doOperation() {
		for(IOperation op: operations) {
			op.doOperation();
		}
	}

}
