/*
 * Stand-in for Amazon Publisher Services' bid loader (com.amazon.device.ads.DTBAdRequest): no
 * network, no bid ever comes back. Same test conventions as every ad stand-in here: every one
 * built is listed in CREATED; calls are listed in getCalls() ("setSizes:<slot uuid>...", "stop").
 */
package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DTBAdRequest {
    /** Test helper: every loader built, in order. */
    public static final List<DTBAdRequest> CREATED =
            Collections.synchronizedList(new ArrayList<DTBAdRequest>());

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public DTBAdRequest() {
        CREATED.add(this);
    }

    /**
     * This only records the slot UUIDs as a call line, whereas the real loader keeps the sizes for
     * the bid request it makes.
     */
    public void setSizes(DTBAdSize... sizes) {
        StringBuilder line = new StringBuilder("setSizes");
        for (DTBAdSize size : sizes) {
            line.append(':').append(size.getSlotUUID());
        }
        calls.add(line.toString());
    }

    public void stop() {
        calls.add("stop");
    }

    /** Test helper: the calls made on this loader, in order (see the header). */
    public List<String> getCalls() {
        return calls;
    }
}
