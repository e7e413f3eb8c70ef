/*
 * Checks how User reads its ids from a stored user.json under Robolectric. The purchase token
 * should be built from the sync id, and a missing sync or tracking id should fall back to the ref
 * id. Each test stores the file before startGame, so the game finds it when it starts.
 */
package in.mellavo.common;

import static in.mellavo.common.TrackingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Before
    public void setUp() throws Exception {
        // Called both before and after each test, so no test depends on the order in which the
        // tests run.
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        freshProcess();
    }

    @Test
    public void purchaseTokenIsBuiltFromTheSyncIdInUserJson() throws Exception {
        store("user.json", userJson("PS1", "S1", "TR1"));
        startGame();

        User.get();
        // The token itself is the failure message, so a failure shows what was built. The expected
        // form is the sync id S1, then the amount 50, then one or more digits, joined by
        // underscores.
        assertTrue(User.getPurchaseToken(50), User.getPurchaseToken(50).matches("S1_50_\\d+"));
    }

    @Test
    public void idsMissingFromUserJsonFallBackToRefId() throws Exception {
        // The sync and tracking ids are null here, so all three getters below are expected to
        // return the first argument, PS1.
        store("user.json", userJson("PS1", null, null));
        startGame();

        User user = User.get();
        assertEquals("PS1", user.getSyncId());
        assertEquals("PS1", user.getTrackingRefId());
        assertEquals("PS1", user.getXpromoId());
    }
}
