/*
 * Robolectric tests of the rules of MainPageStateBiz, a singleton that holds the main screen's map
 * state. Before each test the main screen is opened through Host, the main looper is idled, and
 * the state is set back to select. The tests check that editing states are refused without
 * editable data, that a refused delete leaves parameter calculation in place, and that back leaves
 * measure for select. After each test the singleton is taken off the default EventBus if it is
 * still registered there.
 */
package cn.dradavo.mapzone.command;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;

import cn.dradavo.mapzone.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The state rules of the main screen, on the main screen started behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class MainPageStateBizTest {

    private MainPageStateBiz biz;

    @Before
    public void openMainScreen() throws Exception {
        Host.openMainScreen();
        ShadowLooper.idleMainLooper();
        biz = MainPageStateBiz.getInstance();
        // The singleton keeps the state a previous test left, so each test starts again from
        // select.
        biz.setState(MainPageStateBiz.MAP_STATE_SELECT);
    }

    @After
    public void leaveTheEventBus() {
        // The state singleton outlives the screen within one test JVM.
        if (EventBus.getDefault().isRegistered(biz)) {
            EventBus.getDefault().unregister(biz);
        }
    }

    @Test
    public void editingStatesAreRefusedWithoutEditableData() {
        assertFalse(biz.setState(MainPageStateBiz.MAP_STATE_CREATE));
        assertFalse(biz.setState(MainPageStateBiz.MAP_STATE_EDIT_DELETE));
        assertEquals(MainPageStateBiz.MAP_STATE_SELECT, biz.getState());
        // The refused states also leave no sketch running.
        assertFalse(biz.isSketching());
    }

    @Test
    public void deleteWithNothingSelectedLeavesMapRegistrationToItsBack() {
        MapzoneApplication.getInstance().getMainMapControl().getTileLayerManager().setLayerVisible("标准图", true);
        assertTrue(biz.setState(MainPageStateBiz.MAP_STATE_PARAMETER_CALCULATION));
        // Delete is refused here, and the state stays in parameter calculation rather than falling
        // back.
        assertFalse(biz.setState(MainPageStateBiz.MAP_STATE_EDIT_DELETE));
        assertEquals(MainPageStateBiz.MAP_STATE_PARAMETER_CALCULATION, biz.getState());
        assertTrue(biz.onKeyCodeBack());
    }

    @Test
    public void backLeavesMeasureForSelect() {
        assertTrue(biz.setState(MainPageStateBiz.MAP_STATE_MEASURE));
        // Asking again for the state that is already current still returns true.
        assertTrue(biz.setState(MainPageStateBiz.MAP_STATE_MEASURE));
        assertTrue(biz.onKeyCodeBack());
        assertEquals(MainPageStateBiz.MAP_STATE_SELECT, biz.getState());
        // In select, back is not handled here and returns false.
        assertFalse(biz.onKeyCodeBack());
    }
}
