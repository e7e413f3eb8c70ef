/*
 * Stand-in for Fabric Answers (com.crashlytics.android.answers.Answers): sends nothing. Every
 * logged event is kept in memory, in order, for tests to read (LOGGED_EVENTS), whether or not
 * Fabric.with ran. getInstance gives one shared instance.
 */
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {
    public static final List<AnswersEvent<?>> LOGGED_EVENTS = Collections.synchronizedList(new ArrayList<AnswersEvent<?>>());

    private static Answers instance;

    private Answers() {
    }

    /**
     * Builds the shared instance on first call without any Fabric set-up, while the real
     * getInstance returns the Answers kit that Fabric.with registered.
     */
    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logShare(ShareEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logRating(RatingEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logSignUp(SignUpEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logLogin(LoginEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logInvite(InviteEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logLevelStart(LevelStartEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        LOGGED_EVENTS.add(event);
    }

    public void logCustom(CustomEvent event) {
        LOGGED_EVENTS.add(event);
    }
}
