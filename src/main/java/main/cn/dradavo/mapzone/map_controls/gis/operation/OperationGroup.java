package main.cn.dradavo.mapzone.map_controls.gis.operation;

import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite operation: redo and doOperation go to each child in the order it was added, undo in
 * the reverse order. An empty group does nothing.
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
		for(int i = operations.size() - 1; i >= 0; i--) {
			operations.get(i).undo();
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
