package in.mellavo.common.smaato;

import android.app.Application;

/**
 * Stub implementation of PSSmaato; all calls do nothing.
 * */
public class PSSmaato {
    private static Application application = null;

    // ################################## PUBLIC APIS ###################################################

    public static void init(Application ap) {
    }

    /**
     * Consent is stored nowhere here; granting or revoking leaves no state to query later.
     */
    public static void grantConsent() {
    }

    public static void revokeConsent() {
    }

}
