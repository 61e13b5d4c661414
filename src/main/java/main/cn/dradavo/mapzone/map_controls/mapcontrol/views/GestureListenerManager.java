/*
 * Keeps an ordered list of map event listeners and offers each gesture callback to them in turn,
 * stopping at the first listener that returns true. New listeners go to the front, so the most
 * recently added listener sees events first. The boolean dispatch methods return true whether or
 * not any listener consumed the event.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;

public class GestureListenerManager {

	/**
	 * Index 0 is asked first, and addMapEventListener sets the order.
	 */
	private ArrayList<IMapEventListener> mapEventListenerMap = new ArrayList<IMapEventListener>();

	public boolean onDown(MotionEvent e, MapControl mapControl) {

		// Dispatch stops at the first listener that handles the press; with no listeners, nothing
		// runs and true is still returned.
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onDown(e, mapControl) == true) {
				break;
			}
		}
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onFling(e1, e2, velocityX, velocityY, mapControl) == true) {
				break;
			}
		}
		return true;
	}

	public boolean onLongPress(MotionEvent e, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onLongPress(e, mapControl) == true) {
				break;
			}
		}
		return true;
	}

	public void onShowPress(MotionEvent e, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onShowPress(e, mapControl) == true) {
				break;
			}
		}
	}

	public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onSingleTapConfirmed(e, mapControl) == true) {
				break;
			}
		}
		return true;
	}

	public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onDoubleTap(e,mapControl) == true) {
				break;
			}
		}
		return true;
	}

	public void clear() {
		mapEventListenerMap.clear();
	}

	public void removeMapEventListener(IMapEventListener mapEventListener) {

		// Removes the first matching entry, and there is at most one because the add method skips
		// duplicates.
		this.mapEventListenerMap.remove(mapEventListener);
	}

	public void addMapEventListener(IMapEventListener mapEventListener) {
		if (this.mapEventListenerMap.contains(mapEventListener) == false) {
			// Inserts at the front, and a listener already present keeps its place. For example,
			// adding A then B gives [B, A], so B is offered each event before A.
			this.mapEventListenerMap.add(0, mapEventListener);
		}

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onScroll(e1, e2, distanceX, distanceY,mapControl) == true) {
				break;
			}
		}
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {
		// Only this dispatch catches ConcurrentModificationException, which the list's iterator
		// can throw when a listener adds or removes listeners during its callback; the remaining
		// listeners are then skipped and true is still returned.
		try {
			for (IMapEventListener map : mapEventListenerMap) {
				if (map.onSingleTapUp(e, mapControl) == true) {
					break;
				}
			}
		}catch (ConcurrentModificationException e1){
			// 避免数组迭代导致崩溃
		}

		return true;
	}

	public void onMove(MoveGestureDetector detector, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onMove(detector,mapControl) == true) {
				break;
			}
		}
	}

	public void onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onMoveBegin(detector,mapControl) == true) {
				break;
			}
		}
	}

	public void onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
		for (IMapEventListener map : mapEventListenerMap) {
			if (map.onMoveEnd(detector,mapControl) == true) {
				break;
			}
		}
	}
}
