/*
 * Holds one experiment definition read from JSON: its name, version, a list of variants each with
 * a name and a probability, the chosen variant, a gaDim number and two platform switches. The JSON
 * constructor fills the defaults set by the private constructor, and toJson writes the same keys
 * back, so an Experiment can be saved and rebuilt from its own output.
 */
package in.mellavo.word_up;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {

    public String expName;
    public String version;
    public ArrayList<Variant> variants;
    public int gaDim;
    public String chosenVariant;
    private int android_switch;
    private int ios_switch;

    /**
     * These defaults survive whenever the JSON lacks a key or parsing stops early: gaDim stays -1
     * and both switches stay 1.
     */
    private Experiment(){
        expName = "";
        version = "";
        variants = new ArrayList<Variant>();
        gaDim = -1;
        chosenVariant = "";
        android_switch = 1;
        ios_switch = 1;
    }

    public Experiment(JSONObject obj) {
        this();
        // Keys are read in order and the first missing or mistyped one ends parsing; for example,
        // JSON without "gaDim" keeps the variants already read but leaves gaDim at -1 and both
        // switches at 1.
        try {
            this.expName = obj.getString("expName");
            this.version = obj.getString("version");

            JSONArray varArr = obj.getJSONArray("variant");
            // A bad entry stops the loop, leaving only the variants before it in the list.
            for(int i = 0;i<varArr.length();i++){
                this.variants.add(new Variant((JSONObject) varArr.get(i)));
            }
            if(obj.has("chosenVariant")){
                this.chosenVariant = obj.getString("chosenVariant");
            }
            this.gaDim = obj.getInt("gaDim");


            // Only android_switch is tested for, so JSON that has it but lacks ios_switch sets
            // android_switch and then throws, leaving ios_switch at 1.
            if (obj.has("android_switch") ) {
                android_switch = obj.getInt("android_switch");
                ios_switch = obj.getInt("ios_switch");
            }
        } catch(Exception e){
            Crashlytics.logException(e);
        }
    }

    public String getExpName() {
        return expName;
    }

    public String getVersion() {
        return version;
    }

    public String getChosenVariant() {
        // Null and empty both come back as null, so callers need to test only for null.
        if(this.chosenVariant != null && !"".equals(this.chosenVariant)){
            return this.chosenVariant;
        }
        return null;
    }

    public int getGaDim() {
        return gaDim;
    }

    /**
     * Inner class, so each Variant is built through an Experiment instance; its constructor throws
     * when "name" or "prob" is missing, and the Experiment constructor catches that.
     */
    public class Variant{
        String name;
        private double prob;

        public Variant(JSONObject obj) throws JSONException {
            this.name = obj.getString("name");
            this.prob = obj.getDouble("prob");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject varObj = new JSONObject();
            varObj.put("name",this.name);
            varObj.put("prob",this.getProb());
            return varObj;
        }

        public double getProb() {
            return prob;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject expObj = new JSONObject();
        expObj.put("expName",this.expName);
        expObj.put("version",this.version);
        JSONArray varArr = new JSONArray();
        for(int i = 0;i<this.variants.size();i++) {
            varArr.put(variants.get(i).toJson());
        }
        expObj.put("variant",varArr);
        // Written even when empty; reading it back yields "", which getChosenVariant still reports
        // as null.
        expObj.put("chosenVariant",this.chosenVariant);
        expObj.put("gaDim", this.gaDim);

        expObj.put("android_switch", this.android_switch);
        expObj.put("ios_switch", this.ios_switch);
        return expObj;
    }

    public int getAndroid_switch() {
        return android_switch;
    }

    public void setAndroid_switch(int android_switch) {
        this.android_switch = android_switch;
    }

    public int getIos_switch() {
        return ios_switch;
    }

    public void setIos_switch(int ios_switch) {
        this.ios_switch = ios_switch;
    }
}
