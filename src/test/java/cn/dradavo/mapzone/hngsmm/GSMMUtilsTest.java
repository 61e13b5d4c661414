/*
 * Checks that GSMMUtils.usersCompetence turns the role codes in the signed-in user's action data
 * into competence numbers, in the order of roleList.
 */
package cn.dradavo.mapzone.hngsmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginInfo;

/** The roles of the signed-in user decide which survey tools the screens offer. */
@RunWith(RobolectricTestRunner.class)
public class GSMMUtilsTest {

    /**
     * Puts login info with the given action data JSON into the LoginCAS singleton, which
     * usersCompetence reads.
     */
    private static void signedInWith(String actionData) {
        LoginInfo info = new LoginInfo("gsuser", "pw");
        info.setActionData(actionData);
        LoginCAS.getInstance().setLoginInfo(info);
    }

    @Test
    public void rolesMapToCompetencesInAnyCaseAndUnknownOrMissingRolesGiveNone() {
        // ywpt_gly, JDY, hzy, SJY and shy give 1, 3, 4, 5 and 2, whatever their case; guest has no
        // number and is left out.
        signedInWith("{\"roleList\":[\"ywpt_gly\",\"JDY\",\"hzy\",\"SJY\",\"shy\",\"guest\"]}");
        assertEquals(Arrays.asList(1, 3, 4, 5, 2), GSMMUtils.usersCompetence());

        signedInWith("{\"userId\":\"u1\"}");
        assertTrue(GSMMUtils.usersCompetence().isEmpty());

        LoginCAS.getInstance().setLoginInfo(null);
        assertTrue(GSMMUtils.usersCompetence().isEmpty());
    }
}
