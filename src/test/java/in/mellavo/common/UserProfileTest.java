package in.mellavo.common;

import static in.mellavo.common.TrackingTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.mellavo.Util;
import in.mellavo.flutter.FlutterBridge;
import in.mellavo.flutter.FlutterViewActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        freshProcess();
    }

    @Test
    public void profileIsReadFromUserJson() throws Exception {
        JSONObject json = new JSONObject(userJson("PS1", "S1", "TR1")).put("xpromoId", "X1").put("isPayer", "1")
                .put("deviceId", "d-7").put("gi", "gih").put("xh", "xph");
        store("user.json", json.toString());
        startGame();

        User user = User.get();
        assertEquals("PS1", user.getPsId());
        assertEquals("S1", user.getRefId());
        assertEquals("TR1", user.getTrackingRefId());
        assertEquals("1", user.getIsPayer());
        assertTrue(User.getPurchaseToken(50), User.getPurchaseToken(50).matches("S1_50_\\d+"));

        HashMap<String, String> base = User.getBaseMap();
        assertEquals("PS1", base.get("refId"));
        assertEquals("S1", base.get("syncId"));
        assertEquals("X1", base.get("xpromoId"));
        assertEquals("TR1", base.get("trackingRefId"));
        assertEquals("Ann", base.get("name"));
        assertEquals("ann@mail.example", base.get("email"));
        assertEquals("f", base.get("gender"));
        assertEquals("fb9", base.get("fbid"));
        assertEquals("", base.get("fbAccessToken"));
        assertEquals("dev1", base.get("curDevice"));
        assertEquals("d-7", base.get("deviceId"));
        assertEquals("ih", base.get("infoHash"));
        assertEquals("dh", base.get("deviceHash"));
        assertEquals("gih", base.get("gi"));
        assertEquals("xph", base.get("xh"));
        assertEquals("1700000000", base.get("createdAt"));
    }

    @Test
    public void idsMissingFromUserJsonFallBackToRefId() throws Exception {
        store("user.json", userJson("PS1", null, null));
        startGame();

        User user = User.get();
        assertEquals("PS1", user.getSyncId());
        assertEquals("PS1", user.getTrackingRefId());
        assertEquals("PS1", user.getXpromoId());
    }

    @Test
    public void privacyScreenOpensInFlutterAndItsChoicesReachJs() throws Exception {
        store("user.json", userJson("PS1", "S1", "TR1"));
        AppActivity game = startGame();
        Util.initJSComplete();

        User.showPrivacy("#ffffff", "PS1", "TR1", "DE", "BY", "gdpr");
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertEquals(FlutterViewActivity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(FlutterViewActivity.class, screen).setup();

        DartExecutor dart = FlutterBridge.flutterEngine.getDartExecutor();
        List<DartExecutor.SentMessage> sent = dart.getSentMessages();
        DartExecutor.SentMessage opened = sent.get(sent.size() - 1);
        assertEquals("in.mellavo.flutter.message", opened.channel);
        JSONObject privacy = new JSONObject((String) opened.message);
        assertEquals("privacy", privacy.getString("route"));
        assertEquals("#ffffff", privacy.getString("theme"));
        assertEquals("PS1", privacy.getString("r"));
        assertEquals("TR1", privacy.getString("tr"));
        assertEquals("4", privacy.getString("g"));
        assertEquals("0", privacy.getString("c"));
        assertEquals("DE", privacy.getString("cc"));
        assertEquals("BY", privacy.getString("su"));
        assertEquals("gdpr", privacy.getString("law"));

        MethodChannel.MethodCallHandler fromDart = dart.getMethodCallHandler("in.mellavo.flutter.method");
        List<Object> answers = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override
            public void success(Object value) {
                answers.add(value);
            }

            @Override
            public void error(String code, String message, Object details) {
                answers.add(code + " " + message);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        };
        Map<String, Object> nameEmail = new HashMap<>();
        nameEmail.put("name", "Ann B");
        nameEmail.put("email", "annb@mail.example");
        fromDart.onMethodCall(new MethodCall("updateNameEmail", nameEmail), result);
        Map<String, Object> country = new HashMap<>();
        country.put("cc", "AT");
        fromDart.onMethodCall(new MethodCall("updateChosenCountry", country), result);
        Map<String, Object> age = new HashMap<>();
        age.put("cmin", "18");
        age.put("cmax", "24");
        fromDart.onMethodCall(new MethodCall("updateAgeRange", age), result);
        fromDart.onMethodCall(new MethodCall("acceptPrivacyPolicy", null), result);

        assertEquals(List.of(1, 1, 1, 1), answers);
        assertEquals("Ann B", User.get().getChosenName());
        assertEquals(List.of(
                "userObj.updateNameEmail(\"{\\\"cn\\\":\\\"Ann B\\\",\\\"ce\\\":\\\"annb@mail.example\\\"}\")"),
                scripts("userObj.updateNameEmail("));
        assertEquals(List.of("userObj.updateChosenCountry(\"{\\\"cc\\\":\\\"AT\\\"}\")"), scripts("userObj.updateChosenCountry("));
        assertEquals(List.of("userObj.updateAgeRange(\"{\\\"cmin\\\":\\\"18\\\",\\\"cmax\\\":\\\"24\\\"}\")"), scripts("userObj.updateAgeRange("));
        assertEquals(List.of("userObj.acceptPrivacyPolicy(\"{}\")"), scripts("userObj.acceptPrivacyPolicy("));
    }
}
