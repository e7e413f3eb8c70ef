/*
 * Holds one ad unit's configuration (sequence, name, two ad-type codes, ad unit id and three
 * tracking strings) together with runtime state for that unit: request and load timestamps and a
 * retry counter. getJSONObject and createFromJSONStr convert the configuration to and from JSON,
 * while the timestamps and retry count stay in memory only.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.Util;

import org.json.JSONObject;

public class AdUnit {
    private int sequence;
    private String name;
    private int mediationAdType;
    private String adUnitId;
    private String trackP;
    private String trackG;
    private String trackC;
    private int psAdType;
    /**
     * Both timestamps start at 0, so calling getAdTimeToLoad or getAdTimeToShow before the
     * matching setter returns the whole current timestamp rather than an elapsed time.
     */
    private long adRequestTime = 0;
    private long adLoadTime = 0;
    private int retryAttempt = 0;

    /**
     * Leaves every field at its default, with null strings and zero numbers; createFromJSONStr
     * returns such an empty unit for null or unparsable input.
     */
    private AdUnit() {
    }

    /**
     * trackC is not a constructor argument and stays null until setTrackC or createFromJSONStr
     * sets it.
     */
    public AdUnit(int seq, String n, int mType, String id, String p, String g, int pType) {
        sequence = seq;
        name = n;
        mediationAdType = mType;
        adUnitId = id;
        trackP = p;
        trackG = g;
        psAdType = pType;
    }

    public int getSequence() {
        return sequence;
    }

    public String getName() {
        return name;
    }

    public int getMediationAdType() {
        return mediationAdType;
    }

    public int getPsAdType() {
        return psAdType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getTrackG() {
        return trackG;
    }

    public String getTrackP() {
        return trackP;
    }

    public String getTrackC() {
        return trackC;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setTrackC(String c) {
        trackC = c;
    }

    public void setAdRequestTime() {
        adRequestTime = Util.getCurrentTimestamp();
    }

    public void setAdLoadTime() {
        adLoadTime = Util.getCurrentTimestamp();
    }

    public int getRetryAttempt() {
        return retryAttempt;
    }

    public void incRetryAttempt() {
        retryAttempt+=1;
    }

    public void resetRetryAttempt() {
        retryAttempt = 0;
    }

    /**
     * Gives the time elapsed since the last setAdRequestTime, in the units of
     * Util.getCurrentTimestamp; for example, a request stamped at 1000 and a call at 1450 gives
     * 450.
     */
    public long getAdTimeToLoad() {
        return Util.getCurrentTimestamp() - adRequestTime;
    }

    public long getAdTimeToShow() {
        return Util.getCurrentTimestamp() - adLoadTime;
    }

    /**
     * mediationAdType is written under "mopubAdType", the key createFromJSONStr reads, and an
     * unset trackC as ""; timings and retry count are not written.
     */
    public JSONObject getJSONObject() {
        JSONObject adUnitObj = new JSONObject();
        try {
            adUnitObj.put("sequence", sequence);
            adUnitObj.put("name", name);
            adUnitObj.put("mopubAdType", mediationAdType);
            adUnitObj.put("adUnitId", adUnitId);
            adUnitObj.put("trackP", trackP);
            adUnitObj.put("trackG", trackG);
            adUnitObj.put("trackC", trackC == null ? "" : trackC);
            adUnitObj.put("psAdType", psAdType);
        } catch (Exception e) {
        }
        return adUnitObj;
    }

    /**
     * Every key is required: a missing key or a wrong type throws, and the catch then drops all
     * values read so far and returns an empty unit instead of a partial one. A null trackC written
     * by getJSONObject comes back as an empty string.
     */
    public static AdUnit createFromJSONStr(String adUnitStr) {
        if(adUnitStr == null) {
            return new AdUnit();
        }
        try {
            JSONObject adUnitObj = new JSONObject(adUnitStr);
            int sequence = adUnitObj.getInt("sequence");
            String name = adUnitObj.getString("name");
            int mediationAdType = adUnitObj.getInt("mopubAdType");
            int psAdType = adUnitObj.getInt("psAdType");
            String adUnitId = adUnitObj.getString("adUnitId");
            String trackP = adUnitObj.getString("trackP");
            String trackG = adUnitObj.getString("trackG");
            String trackC = adUnitObj.getString("trackC");
            AdUnit adUnit = new AdUnit(sequence, name, mediationAdType, adUnitId, trackP, trackG, psAdType);
            // Set directly because the constructor has no trackC parameter.
            adUnit.trackC = trackC;
            return adUnit;
        } catch (Exception e) {
            Log.e("WordTrek", "mopub log: Exception when parsing json string:" + e);
            return new AdUnit();
        }
    }
}
