/*
 * Pairs a request id with a count; newTask starts the count at zero, and setCount replaces it.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

public class MzTileLoadRequestTask {

	int taskID;
	int count;

	public MzTileLoadRequestTask(int id, int count) {
		this.taskID = id;
		this.count = count;
	}

	public static MzTileLoadRequestTask newTask(int id) {
		return new MzTileLoadRequestTask(id, 0);
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getID() {
		return taskID;
	}

}
