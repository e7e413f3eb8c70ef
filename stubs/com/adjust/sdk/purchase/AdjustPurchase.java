/*
 * Stand-in for the Adjust purchase SDK's AdjustPurchase (com.adjust.sdk.purchase): there is no
 * verification server, so verifyPurchase answers ADJPVerificationStateNotVerified (no status code)
 * unless a test handed in an answer with setVerificationAnswerForTest, which is then given to
 * every call until reset with null. The answer is posted to the main looper. Each request is kept
 * for tests to read (VERIFY_REQUESTS: sku, purchase token, developer payload).
 */
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdjustPurchase {
    public static final List<String[]> VERIFY_REQUESTS = Collections.synchronizedList(new ArrayList<String[]>());

    private static ADJPVerificationInfo answerForTest;

    private AdjustPurchase() {
    }

    /** Test helper: the answer verifyPurchase gives; null for "not verified". */
    public static void setVerificationAnswerForTest(ADJPVerificationInfo answer) {
        answerForTest = answer;
    }

    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload, final OnADJPVerificationFinished callback) {
        VERIFY_REQUESTS.add(new String[] {sku, purchaseToken, developerPayload});
        final ADJPVerificationInfo answer = answerForTest != null
                ? answerForTest
                : new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified, null, "no verification server");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVerificationFinished(answer);
            }
        });
    }
}
