package com.supersonic.adapters.tapjoy;

import android.app.Activity;

import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger.SupersonicTag;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.RewardedVideoHelper;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * Bridges TapJoy rewarded video into the mediation layer by listening to both placement and video
 * callbacks. Interstitial calls are no-ops and report nothing ready.
 */
public class TapJoyAdapter extends AbstractAdapter implements TJPlacementListener, TJVideoListener{
    
    private final String VERSION = "1.0.1";
    private final String CORE_SDK_VERSION = "11.5.1";
    
    private static TapJoyAdapter mInstance = null;
    
    TJPlacement mRVPlacement;    
    TapJoyConfig mTapJoyConfig;    
    RewardedVideoManagerListener mRewardedVideoManager;
      
    private RewardedVideoHelper mRewardedVideoHelper;
    
    //get the adapter instance
    public static TapJoyAdapter getInstance(String providerName, String providerId) {
        if (mInstance == null) {
            mInstance = new TapJoyAdapter(providerName, providerId);
        }
        return mInstance;
    }

    private TapJoyAdapter(String providerName, String providerId) {
        super(providerName, providerId);
        mRewardedVideoHelper = new RewardedVideoHelper();
    }
    
    @Override
    public  int getMaxRVAdsPerIteration(){
    	return TapJoyConfig.getConfigObj().getMaxAdsPerIteration();
    }
    
    @Override
    public String getVersion() {
        return VERSION;
    }
    
    @Override
    public String getCoreSDKVersion(){
        return CORE_SDK_VERSION;
    }
    
    /**
     * initRewardedVideo the TapJoy SDK with the RewardedVideoListener.
     * Once it succeeds, immediately requestContent.
     */
    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId) {   
    	// Clears the video counters and availability from any earlier init before the config is
    	// read again.
    	mRewardedVideoHelper.reset();
    	mTapJoyConfig = TapJoyConfig.getConfigObj();
        // An invalid config returns here, before any timer starts or TapJoy connect is made.
        if (!validateConfigBeforeInitAndCallInitFailForInvalid(mTapJoyConfig, this.mRewardedVideoManager).isValid()) {
            return;
        }
        final String sdkKey = mTapJoyConfig.getSdkKey();
        
        log(SupersonicTag.ADAPTER_API, getProviderName()+":init(userId:" + userId + " , sdkKey:" + sdkKey+")", 1);
 
        mRewardedVideoHelper.setMaxVideo(mTapJoyConfig.getMaxVideos());
        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        // Passed only to the connect call. Debug output is switched on separately after connect is
        // issued.
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
        
        // The timer starts before connecting. It is cancelled on connect failure, on request
        // failure or when content becomes ready.
        startRVTimer(this.mRewardedVideoManager);
        Tapjoy.connect(activity.getApplicationContext(), sdkKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // A success callback can still leave TapJoy unconnected, and that case is reported
                // as an init failure.
                if (!Tapjoy.isConnected()) {
                    // The SDK has not successfully initialized.
                    // Video content should be disabled.
                    if (mRewardedVideoManager != null) {
                    	SupersonicError error = ErrorBuilder.buildInitFailedError("connect failure", 
                    																"Rewarded Video");
                        mRewardedVideoManager.onRewardedVideoInitFail(error, TapJoyAdapter.this);
                    }
                } else {
                	if (mRewardedVideoManager != null) {
                        // Init success is reported before the placement exists, so availability
                        // stays unknown until the first content request answers.
                        mRewardedVideoManager.onRewardedVideoInitSuccess(TapJoyAdapter.this);
                    }
                    
                    // Set only after a successful connect, so onVideoStart and onVideoComplete
                    // reach this adapter only from then on.
                    Tapjoy.setVideoListener(TapJoyAdapter.this);
                    mRVPlacement = new TJPlacement(activity, mTapJoyConfig.getRVPlacementName(), TapJoyAdapter.this);
                    // Mediation name and adapter version are set before the first requestContent.
                    mRVPlacement.setMediationName("supersonic");
                    mRVPlacement.setAdapterVersion(VERSION);
 
                    if (mRVPlacement != null) {
                    	mRVPlacement.requestContent();
                    }
                }
            }
 
            @Override
            public void onConnectFailure() {
            	cancelRVTimer();
            	if (mRewardedVideoManager != null) {
                	SupersonicError error = ErrorBuilder.buildInitFailedError("connect failure", 
                																"Rewarded Video");
                    mRewardedVideoManager.onRewardedVideoInitFail(error, TapJoyAdapter.this);
                }
            }     
        });
 
        Tapjoy.setDebugEnabled(true);
    }
 
    @Override
    public void showRewardedVideo() {  
    	//we use showRewardedVideo(String placementName)   	
    }
    

    @Override
    public  void showRewardedVideo(String placementName){
    	log(SupersonicTag.ADAPTER_API, getProviderName()+":showRewardedVideo(placement:"+placementName+")", 1);
    	
    	boolean triggerAvailabilityChange = false;
    	// Stored before the readiness check so onVideoComplete can look up the reward placement
    	// for this show.
    	mRewardedVideoHelper.setPlacementName(placementName);
    	if (mRVPlacement != null && mRVPlacement.isContentReady()) {
    		mRVPlacement.showContent();
    		// Counts the shown video against the limit from getMaxVideos. An availability change
    		// is sent only when the helper returns true.
    		triggerAvailabilityChange = mRewardedVideoHelper.increaseCurrentVideo();
    	}
    	
        else {// not ready to show, availability chage will be invoked only if the availability was changed from true to false         
        	triggerAvailabilityChange = mRewardedVideoHelper.setVideoAvailability(false);
        	if (mRewardedVideoManager != null) {
        		// Show failure is reported on every call that finds no ready content, even when
        		// availability was already false.
        		mRewardedVideoManager.onRewardedVideoShowFail(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"), TapJoyAdapter.this);
        	}
        }
        
        if (triggerAvailabilityChange && mRewardedVideoManager != null) {
        	mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }
    
 
    /**
     * Indicates if rewarded video is available
     */
    @Override
    public boolean isRewardedVideoAvailable() {
    	// Reads TapJoy's own readiness rather than the helper's availability flag, so the two can
    	// differ between callbacks.
    	return (mRVPlacement != null && mRVPlacement.isContentReady());    	
    }
 
    /**
     * onRequestSuccess
     * Callback triggered after request was a success.
     * 
     * @param tjPlacement	The placement for which this listener is registered.
     */
    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {      	
    	SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onRequestSuccess(tjPlacement: " + tjPlacement.getName(), 1);
    }
 
    /**
     * onRequestFailure
     * Callback triggered when there is content unavailable to be delivered for
     * the TJPlacement.
     * 
     * @param tjPlacement	The placement for which this listener is registered.
     * @param tjError	Error object containing details of the error.
     */
    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
    	SupersonicLoggerManager.getLogger().log(
				SupersonicTag.INTERNAL, 
				"onRequestFailure(tjPlacement: " + tjPlacement.getName() + ", tjError: " + tjError.message + ")", 
				1);
    	
    	// No new request is made here. The next load only happens after a later dismiss.
    	cancelRVTimer();
        // The listener hears about availability only when the flag actually flips to false.
        if (mRewardedVideoHelper.setVideoAvailability(false) && mRewardedVideoManager != null) {
        	mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
        }
    }
 
    /**
     * onContentReady
     * Callback triggered when the TJPlacement content is ready to be shown.
     * 
     * @param tjPlacement	The placement for which this listener is registered.
     */
    @Override
    public void onContentReady(TJPlacement tjPlacement) {
    	SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onContentReady(tjPlacement: " + tjPlacement.getName() + ")", 1);
        // Content arriving ends the load timer started in initRewardedVideo.
        cancelRVTimer();
    	// Reported only on a false-to-true flip, so repeated ready callbacks send nothing.
    	if (mRewardedVideoHelper.setVideoAvailability(true) && mRewardedVideoManager != null) {
    		mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
    	}
    }
 
    /**
     * onContentShow
     * Callback triggered when the content of TJPlacement is successfully
     * displayed.
     * 
     * @param tjPlacement	The placement for which this listener is registered.
     */
    @Override
    public void onContentShow(TJPlacement tjPlacement) {
    	SupersonicLoggerManager.getLogger().log(SupersonicTag.INTERNAL, "onContentShow(tjPlacement: " + tjPlacement.getName() + ")", 1);
    	if (mRewardedVideoManager != null) {
    		// Opened is reported before availability drops, so the listener sees the ad open
    		// first.
    		mRewardedVideoManager.onRewardedVideoAdOpened(this);
        }
    	// after a video was shown availability chage will be invoked only if the availability was changed from true to false
    	if (mRewardedVideoHelper.setVideoAvailability(false) && mRewardedVideoManager != null) {
    		mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
    	}
    }
 
    /**
     * onContentDismiss
     * Callback triggered when the TJPlacement content is dismissed.
     * 
     * @param tjPlacement	The placement for which this listener is registered.
     */
    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
    	SupersonicLoggerManager.getLogger()	 .log(SupersonicTag.INTERNAL, "onContentDismiss(tjPlacement: " + tjPlacement.getName() + ")", 1);
    	
    	if (mRewardedVideoManager != null) {
    		mRewardedVideoManager.onRewardedVideoAdClosed(this);
        }
    	//try to reload content only after reaching this callback
    	if (mRVPlacement != null) {
        	// This is the only place a new request follows a show. Until it answers,
        	// isContentReady stays false.
        	mRVPlacement.requestContent();
        }        
    }
 
    /**
     * onPurchaseRequest
     * Callback triggered when a purchase is initiated.
     * 
     * @param tjPlacement	The placement for which this listener is registered.
     * @param tjActionRequest	The request object containing tracking ID.
     * @param productId	The product ID for the initiated purchase.
     */
    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement,
    		TJActionRequest tjActionRequest, String productId) {
    	SupersonicLoggerManager.getLogger()	 .log(SupersonicTag.INTERNAL, "onPurchaseRequest(tjPlacement: " + tjPlacement.getName(), 1);        
    }
 
    /**
     * onRewardRequest
     * Callback triggered when a reward is initiated.
     * 
     * @param tjPlacement	The placement for which this listener is registered.
     * @param tjActionRequest	The request object containing tracking ID.
     * @param itemId	The virtual currencyId for the redeemed reward.
     * @param quantity	The quantity specified by the virtual currencyId.
     */
    @Override
    public void onRewardRequest(TJPlacement tjPlacement,
    		TJActionRequest tjActionRequest, String itemId, int quantity) {
    	SupersonicLoggerManager.getLogger()	 .log(SupersonicTag.INTERNAL, "onRewardRequest(tjPlacement: " + tjPlacement.getName(), 1);        
    }
 
    // TJVideoListener
 
    /**
     * onVideoStart
     * Sent when a video begins playback.
     */
    @Override
    public void onVideoStart(){
    	log(SupersonicTag.ADAPTER_API, getProviderName()+":onVideoStart()", 1);
    	if (mRewardedVideoManager != null){
    		mRewardedVideoManager.onVideoStart(TapJoyAdapter.this);
    	}
    }
 
    /**
     * onVideoError
     * Sent when there was an error playing the video.
     * 
     * @param statusCode	An integer representation of the error.
     */
    @Override
    public void onVideoError(int statusCode) {
    	// Playback errors are only logged. The listener gets no show-failure or close event from
    	// here.
    	log(SupersonicTag.ADAPTER_API, getProviderName()+":onVideoError(statusCode: " + statusCode + ")", 1);
    }
 
    /**
     * onVideoComplete
     * Sent when the video is finished playing.
     */
    @Override
    public void onVideoComplete() {
    	log(SupersonicTag.ADAPTER_API, getProviderName()+":onVideoComplete()", 1);
    	if (mRewardedVideoManager != null){
    		// Video end is reported before the reward, and both only while a listener is set.
    		mRewardedVideoManager.onVideoEnd(TapJoyAdapter.this);
    		// Uses the placement name from the last showRewardedVideo call. It is null if no show
    		// happened after construction.
    		Placement p = mRewardedVideoConfig.getRewardedVideoPlacement(mRewardedVideoHelper.getPlacementName());
    		mRewardedVideoManager.onRewardedVideoAdRewarded(p, TapJoyAdapter.this);
    	}
    }
        
    @Override
	public void setRewardedVideoListener(RewardedVideoManagerListener listener) {
        mRewardedVideoManager = listener;
    }
        
    @Override
	public void release(Activity activity) {
    	log(SupersonicTag.ADAPTER_API, getProviderName()+":release()", 1);
        // Only the listener is dropped. The placement and TapJoy's video listener stay in place,
        // and later callbacks are silently skipped by the null checks.
        mRewardedVideoManager = null; 
    }
    
    @Override
	public void onResume(Activity activity) {
    	log(SupersonicTag.ADAPTER_API, getProviderName()+":onResume()", 1);
    }

    @Override
	public void onPause(Activity activity) {
    	log(SupersonicTag.ADAPTER_API, getProviderName()+":onPause()", 1);
    }
    
    /************** NOT SUPPORTED **************/
    @Override
	public void setAge(int age) {
    	// not supported
    }
    @Override        
	public void setGender(String gender) {
    	// not supported
    }

    @Override
    public  int getMaxISAdsPerIteration(){
    	// Zero because interstitials are not offered by this adapter.
    	return 0;
    }
    
    @Override
	public void setMediationSegment(String segment) {
    	// not supported
    }
    
	@Override
	public void setInterstitialListener(InterstitialManagerListener listener) {
		// not supported
	}

	@Override
	public void initInterstitial(Activity activity, String appKey, String userId) {
		// not supported
	}

	@Override
	public void loadInterstitial() {
		// not supported
	}

	@Override
	public void showInterstitial() {
		// not supported
	}
	
	@Override
	public void showInterstitial(String placementId) {
		// not supported
	}
	
	@Override
	public boolean isInterstitialReady() {
		return false;
	}	
}
