/*
 * Checks that Experiment and PSRuntime read the stored JSON once the start has run. An experiment
 * that was never stored reads as variant "0" and does not exist. A missing runtime value reads as
 * 0 for ints and null for strings. A runtime value that is not a number reads as 0, and its
 * JSONException is recorded to Crashlytics. freshProcess runs both before and after each test.
 */
package in.mellavo.common;

import static in.mellavo.common.TrackingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentRuntimeTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        freshProcess();
    }

    @Test
    public void variantsAndRuntimeValuesAreReadFromStorageOnceTheStartSetsTheirContext() throws Exception {
        store("wf_experiments.json", new JSONObject().put("arr", new JSONArray()
                .put(new JSONObject().put("expName", "exp_notif_sound").put("chosenVariant", "var1"))
                .put(new JSONObject().put("expName", "exp_mediation").put("chosenVariant", "2"))).toString());
        store("wf_runtime.json", new JSONObject().put("rawRuntime",
                new JSONObject().put("max_rv2", 1).put("ad_order", "max,is")).toString());
        startGame();

        // Called after startGame, because the read needs the context the start sets.
        Experiment.get();
        assertEquals("var1", Experiment.getChosenVariant("exp_notif_sound"));
        assertEquals("2", Experiment.getChosenVariant("exp_mediation"));
        assertTrue(Experiment.doesExpExist("exp_mediation"));
        // An experiment that was never stored reads as "0" and is not reported as existing.
        assertEquals("0", Experiment.getChosenVariant("exp_never_run"));
        assertFalse(Experiment.doesExpExist("exp_never_run"));

        assertEquals(1, PSRuntime.getRawRuntimeInt("max_rv2"));
        assertEquals("max,is", PSRuntime.getRawRuntimeString("ad_order"));
        // A missing key reads as 0 through the int getter and as null through the string getter.
        assertEquals(0, PSRuntime.getRawRuntimeInt("absent"));
        assertNull(PSRuntime.getRawRuntimeString("absent"));
    }

    @Test
    public void runtimeValueThatIsNoNumberReadsAsZeroAndIsReported() throws Exception {
        store("wf_runtime.json", new JSONObject().put("rawRuntime", new JSONObject().put("max_rv2", "on")).toString());
        startGame();
        // The start may already have recorded exceptions, so the count is taken here and only the
        // read below is measured against it.
        int reported = FirebaseCrashlytics.RECORDED_EXCEPTIONS.size();

        assertEquals(0, PSRuntime.getRawRuntimeInt("max_rv2"));
        assertEquals(reported + 1, FirebaseCrashlytics.RECORDED_EXCEPTIONS.size());
        // The entry added by the read is at the old count, and it is the JSONException raised by
        // parsing "on".
        assertTrue(FirebaseCrashlytics.RECORDED_EXCEPTIONS.get(reported) instanceof JSONException);
    }
}
