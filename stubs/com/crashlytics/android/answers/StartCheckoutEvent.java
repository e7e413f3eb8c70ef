/*
 * Stand-in for Fabric Answers' StartCheckoutEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    /**
     * Keeps the BigDecimal itself, where the real event stores the total converted to micros as a
     * long.
     */
    public StartCheckoutEvent putTotalPrice(BigDecimal value) {
        return putPredefined("totalPrice", value);
    }

    /**
     * Keeps the Currency object, where the real event stores its currency code string.
     */
    public StartCheckoutEvent putCurrency(Currency value) {
        return putPredefined("currency", value);
    }

    public StartCheckoutEvent putItemCount(int value) {
        return putPredefined("itemCount", value);
    }
}
