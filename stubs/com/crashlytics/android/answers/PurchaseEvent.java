/*
 * Stand-in for Fabric Answers' PurchaseEvent (com.crashlytics.android.answers): keeps its
 * attributes for tests to read (see AnswersEvent).
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    /**
     * Keeps the BigDecimal itself, where the real event stores the price converted to micros as a
     * long.
     */
    public PurchaseEvent putItemPrice(BigDecimal value) {
        return putPredefined("itemPrice", value);
    }

    /**
     * Keeps the Currency object, where the real event stores its currency code string.
     */
    public PurchaseEvent putCurrency(Currency value) {
        return putPredefined("currency", value);
    }

    public PurchaseEvent putItemName(String value) {
        return putPredefined("itemName", value);
    }

    public PurchaseEvent putItemType(String value) {
        return putPredefined("itemType", value);
    }

    public PurchaseEvent putItemId(String value) {
        return putPredefined("itemId", value);
    }

    public PurchaseEvent putSuccess(boolean value) {
        return putPredefined("success", value);
    }
}
