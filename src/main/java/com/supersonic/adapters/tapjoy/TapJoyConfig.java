/*
 * Keeps TapJoy's provider settings in one lazily created instance, reads the SDK key and placement
 * name from the rewarded-video settings, and declares which fields config validation requires. The
 * getters read the inherited mProviderSettings, so those settings must be loaded before they are
 * called. Per-field validation checks only that the SDK key and placement name are non-empty
 * strings.
 */
package com.supersonic.adapters.tapjoy;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class TapJoyConfig extends AbstractAdapterConfig {
    private final String PROVIDER_NAME = "TapJoy";
 
    // PLACEMENT SETTINGS KEYS
    private final String SDK_KEY = "sdkKey";
    private final String RV_PLACEMENT_NAME = "placementName";

    public static TapJoyConfig mInstance;
    
    
    private TapJoyConfig() {
        
    }
    
    /**
     * Synchronized so that two threads making the first call at once cannot each create an
     * instance.
     */
    public static synchronized TapJoyConfig getConfigObj() {
        if (mInstance == null) {
            mInstance = new TapJoyConfig();
        }
        return mInstance;
    }
        
    // GETTERS 
    public String getSdkKey() {
        // optString gives an empty string instead of throwing when the key is missing, so an
        // absent key surfaces as an empty value.
        return mProviderSettings.getRewardedVideoSettings().optString(SDK_KEY); 
    }
    
    public String getRVPlacementName(){
    	return mProviderSettings.getRewardedVideoSettings().optString(RV_PLACEMENT_NAME);
    }
     
    /**
     * Passes through the inherited limit; the adapter uses it to cap videos shown in a session.
     */
    int getMaxVideos() {
    	return getMaxVideosToPresent();
    }
    
    int getMaxAdsPerIteration(){
    	return getMaxRVAdsPerIterationToPresent();
    }

    @Override
    protected String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    protected ArrayList initializeMandatoryFields() {
        ArrayList<String> allMandatoryFields = new ArrayList<String>();
        allMandatoryFields.add(SDK_KEY);
        allMandatoryFields.add(RV_PLACEMENT_NAME);
        // This field is required, but validateMandatoryField has no branch for it and applies no
        // value check.
        allMandatoryFields.add("requestUrl");

        return allMandatoryFields;
    }

    @Override
    protected ArrayList initializeOptionalFields() {
    	ArrayList<String> allOptionalFields = new ArrayList<String>();  
        allOptionalFields.add("maxAdsPerSession");  
        allOptionalFields.add("maxAdsPerIteration");
        return allOptionalFields;
    }

	@Override
	protected void validateOptionalField(JSONObject config, String field,
			ConfigValidationResult configValidationResult) {
		// optional fields are not validated
	}
    
	@Override
	protected void validateMandatoryField(JSONObject config, String field,
			ConfigValidationResult configValidationResult) {
		// Any Throwable raised while reading or checking a field marks the whole result invalid
		// with a key-value error for that field.
		try {
			final String value = config.optString(field);
			
			if (SDK_KEY.equals(field)) {
				validateNonEmptyString(SDK_KEY, value, configValidationResult);
			} else if (RV_PLACEMENT_NAME.equals(field)) {
				validateNonEmptyString(RV_PLACEMENT_NAME, value, configValidationResult);
			}
			
		} catch (Throwable t) {
			configValidationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(field, getProviderName(), null));
		}
		
	}

	@Override
	protected void adapterPostValidation(JSONObject config,
	        ConfigValidationResult configValidationResult) {
		// empty implementation
	}
       
}
