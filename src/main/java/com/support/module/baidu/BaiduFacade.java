/*
 * Connects the game's SdkFacade calls to the DKPlatform game platform and the DuoKuAdSDK ad
 * library, through one shared instance returned by Instance(). onCreate starts platform init,
 * which runs bdgameInit once, and also starts ad init. When ad init succeeds, a ViewEntity is
 * built for each configured full-screen and reward placement, and showFullAd and showRewardAd
 * later look these up by placeId. pay stores a pending request id in SharedPreferences before
 * calling the platform; each outcome handler clears that id and the isPaying flag, and query
 * re-checks ids still pending. Banners are drawn into a tagged FrameLayout added to the activity's
 * decor view, and many interface methods are empty.
 */
package com.support.module.baidu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.SdkFacade;
import com.android.client.TaskFeedback;
import com.android.client.UserCenterListener;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.duoku.alone.ssp.DuoKuAdSDK;
import com.duoku.alone.ssp.entity.ViewEntity;
import com.duoku.alone.ssp.listener.CallBackListener;
import com.duoku.alone.ssp.listener.InitListener;
import com.duoku.alone.ssp.listener.TimeOutListener;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.sdk.SdkConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class BaiduFacade implements SdkFacade {

	private static final String TAG = BaiduFacade.class.getName();
	/**
	 * Name of the SharedPreferences file that holds pending payments. Each key is
	 * "productIdx:payRequestId", and the value false marks a request whose result has not yet been
	 * confirmed.
	 */
	private static final String UNCHECK_PAYREQUESTID_FILE = "pay_request_ids";

    /* meta data */
	private final JSONObject _me = new JSONObject();

	private boolean _enabled = false;
	private JSONObject _data = null;
	private Context context = null;
	private HashMap<String, String> _productId2Idx = null;
	/**
	 * Set true by pay and reset only by onPayCancel, onPayFailure or onPaySuccess. While it is
	 * true, any new pay call is rejected.
	 */
	private boolean isPaying = false;
	private JSONObject _paymentData = null;

	private static final BaiduFacade _instance = new BaiduFacade();
    /**
     * Assigned only in onCreate. The payment handlers dereference builder.paymentResultListener,
     * so onCreate must run before pay or query.
     */
    private AndroidSdk.Builder builder;

    /* login session */
    private boolean _isLogin = false;

    private Map<String, String> placeIdTypeMap = new HashMap<String, String>();

    /**
     * Casts appContext to Application, so callers must pass the application context; any other
     * Context throws ClassCastException. The ad SDK is switched online, with debug off and channel
     * "DK".
     */
    public void sdkInitialized(Context appContext) {
        DuoKuAdSDK.getInstance().initApplication((Application) appContext);
        DuoKuAdSDK.getInstance().setOnline(true, appContext);
        DuoKuAdSDK.getInstance().setDebug(false);
        DuoKuAdSDK.getInstance().setChannel("DK");
    }

	/* facade */
	private BaiduFacade() {
	}

	@Override
	public void onCreate(final Activity activity, final JSONObject oConfig, AndroidSdk.Builder builder) {
		this.builder = builder;

        // Reads the "landscape" flag from the config's "data" object, defaulting to portrait
        // (false), and passes it to platform init.
        boolean landscape = SdkConfig.config().getConf("data").optBoolean("landscape", false);
		DKPlatform.getInstance().init(activity, landscape, DKPlatformSettings.SdkMode.SDK_BASIC, new IDKSDKCallBack() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "sdk init response: " + response);
                // The guard makes bdgameInit run only once, even if the init callback fires more
                // than once; the flag is declared at the bottom of the class.
                if (!bdgameInitialized) {
                    DKPlatform.getInstance().bdgameInit(activity, new IDKSDKCallBack() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "bdgameInit success");
                        }
                    });

                    bdgameInitialized = true;
                }
			}
		});//千万不要更改！

		// initAds runs only when the code is 0. On failure both placement maps stay empty, so
		// every later show call finds no entity.
		DuoKuAdSDK.getInstance().init(activity, new InitListener() {
            @Override
            public void onBack(int code, String desc) {
                if (code == 0) {
                    Log.d(TAG, "Ad initialized successfully");
                    initAds();
                }
                else {
                    Log.d(TAG, "Ads initialized failed, no ad will be served");
                }
            }
        });//千万不要更改！

	}

    /**
     * Only builds ViewEntity descriptors for every placement under fulls and videos; no ad content
     * is fetched here. Fetching happens in the show methods.
     */
    private void initAds() {
        for (SdkConfig.AdEntity fullAd : SdkConfig.config().fulls.values()) {
            for (SdkConfig.AdEntity.PlacementEntity entity : fullAd.ads) {
                loadFullAd(entity.placeId, entity.placeType);
            }
        }

        for (SdkConfig.AdEntity videoAd : SdkConfig.config().videos.values()) {
            for (SdkConfig.AdEntity.PlacementEntity entity : videoAd.ads) {
                loadRewardAd(entity.placeId);
            }
        }
    }

    private Map<String, ViewEntity> fullViewEntityMap = new HashMap<String, ViewEntity>();

    /**
     * Direction 2 is set only if the activity is landscape at the moment this runs, and otherwise
     * left at its default. For example, placeId "123" with placeType "video" gives type 8 and seat
     * 123. A repeated placeId overwrites the earlier entry, and a non-numeric placeId throws
     * NumberFormatException inside the init callback.
     */
    private void loadFullAd(String placeId, String placeType) {
        ViewEntity entity = new ViewEntity();
        int orientation = SdkEnv.getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            entity.setDirection(2);
        }

        // 8: full screen video, 1: block view
        if ("video".equals(placeType)) {
            entity.setType(8);
        }
        else {
            entity.setType(1);
        }

        entity.setSeatId(Integer.parseInt(placeId));
        fullViewEntityMap.put(placeId, entity);
    }

    private Map<String, ViewEntity> videoViewEntityMap = new HashMap<String, ViewEntity>();
    /**
     * Same as loadFullAd but always type 4, stored in the reward map so only showRewardAd can use
     * it. A non-numeric placeId throws NumberFormatException here as well.
     */
    private void loadRewardAd(String placeId) {

        ViewEntity entity = new ViewEntity();
        entity.setType(4);

        int orientation = SdkEnv.getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            entity.setDirection(2);
        }

        entity.setSeatId(Integer.parseInt(placeId));
        videoViewEntityMap.put(placeId, entity);
    }
	
	@Override
	public void login(final UserCenterListener delegate) {
        SdkLog.log("game login: begin");
    }

	@Override
	public void logout() {
		_isLogin = false;
	}

	@Override
	public boolean isLogin() {
		return _isLogin;
	}
	
	public JSONObject me() {
		return _me;
	}

	@Override
	public void pauseGame() {
        DKPlatform.getInstance().bdgamePause(SdkEnv.getActivity(), new IDKSDKCallBack() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Game paused");
            }
        });
	}

	@Override
	public void onQuit() {
        // The exit flow runs on the UI thread. The process is killed in the exit callback whatever
        // response string arrives.
        SdkEnv.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DKPlatform.getInstance().bdgameExit(SdkEnv.getActivity(), new IDKSDKCallBack() {

                    @Override
                    public void onResponse(String rsp) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        });
	}

	@Override
	public JSONObject getConfig() {
		return null;
	}

	private void initPayment() {
	}

	@Override
	public void query(final int productIdx) {
		// A negative productIdx re-checks every pending entry. A non-negative one re-checks only
		// the first entry whose index matches, then stops. Only values that are Boolean false
		// count as pending.
		boolean isQueried = false;

		Set<? extends Map.Entry<String, ?>> set = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE).getAll().entrySet();
		for (Map.Entry<String, ?> entry : set) {
			if (entry == null) {
				continue;
			}
			
			Object valObj = entry.getValue();
			if (valObj != null && valObj instanceof Boolean && !(Boolean)valObj) {	//待校验
				String key = entry.getKey();
				// Splits the key at ":". UUID strings contain no colon, so for key "3:ab12-..."
				// the parts are index 3 and the full request id.
				String[] keySplit = key.split(":");
				int requestProductIdx = Integer.parseInt(keySplit[0]);
				if (productIdx < 0) {
					query(requestProductIdx, keySplit[1]);
				}else if (productIdx == requestProductIdx) {
					query(requestProductIdx, keySplit[1]);
					break;
				}
				isQueried = true;
			}
		}
		
		if (!isQueried) {
			SdkLog.log("Process query: no pay to check");
		}
	}
	
	/**
	 * Only the state "paid" acts, and it goes through onPaySuccess. Any other state leaves the
	 * entry cached so a later query can check it again.
	 */
	private void query(final int productIdx, final String payRequestId) {
        DKPlatform.getInstance().queryPayState(payRequestId, new IDKSDKCallBack() {
            @Override
            public void onResponse(String state) {
                if ("paid".equals(state)) {
                    onPaySuccess(productIdx, payRequestId);
                }
            }
        });
    }

	private void addRequestIdToCache(int productIdx, String payRequestId) {
		// commit writes synchronously, so the pending id is on disk before the platform's payment
		// screen opens.
		SharedPreferences sharedPreferences = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(productIdx + ":" + payRequestId, false).commit();
	}

	/**
	 * A null payRequestId forms a key such as "5:null", which matches no id that pay caches.
	 */
	private void removeCacheRequestId(int productIdx, String payRequestId) {
		SharedPreferences sharedPreferences = SdkEnv.context().getSharedPreferences(UNCHECK_PAYREQUESTID_FILE, Context.MODE_PRIVATE);
		sharedPreferences.edit().remove(productIdx + ":" + payRequestId).commit();
	}
	
	@Override
	public int pay(int productIdx) {
		// Fees are keyed by the index as a string, for example "7". An unknown index returns -1
		// without calling the listener or touching isPaying.
		boolean hasFee = SdkConfig.config().payment.fees.containsKey(String.valueOf(productIdx));
		if (!hasFee) {
			return -1;
		}

		try {
			// A call made while another payment is in progress is reported to the listener as
			// canceled for the new productIdx; the running payment stays busy.
			if (isPaying) {
	            if (builder.paymentResultListener != null) {
	                builder.paymentResultListener.onPaymentCanceled(productIdx);
	            }

				SdkLog.log("[pay] 提交支付取消，请等待上次支付完成！" + productIdx);
				return -1;
			}
			isPaying = true;
			// At this point isPaying is already true. onPayFailure clears it before returning, so
			// a missing fee does not block later payments.
			if (SdkConfig.config().payment == null || !SdkConfig.config().payment.fees.containsKey(String.valueOf(productIdx))) {
	            onPayFailure(productIdx, null, -1);

				SdkLog.log("[pay] 该计费点没有配置或者没有数据，请检查！" + productIdx);
				return -1;
			}
            SdkConfig.PaymentEntity.FeeEntity feeEntity = SdkConfig.config().payment.fees.get(String.valueOf(productIdx));
            // A fresh random id is cached before the platform call. If the app dies mid-payment,
            // query(int) can still find the id and ask the platform for its state.
            final String payRequestId = UUID.randomUUID().toString();
            addRequestIdToCache(productIdx, payRequestId);
            // Maps the platform state to an outcome: "paid" is success, "canceled" is cancel, and
            // any other string is failure with code -3.
            DKPlatform.getInstance().pay(SdkEnv.getActivity(), feeEntity.price, feeEntity.name, payRequestId, new IDKSDKCallBack() {
                @Override
                public void onResponse(String state) {
                    if ("paid".equals(state)) {
                        onPaySuccess(productIdx, payRequestId);
                    } else if ("canceled".equals(state)) {
                        onPayCancel(productIdx, payRequestId);
                    } else {
                        onPayFailure(productIdx, payRequestId, -3);
                    }
                }
            });

		} catch (Exception e) {
			e.printStackTrace();
            onPayFailure(productIdx, null, -2);
		}
		// Every path returns -1; the real outcome reaches the game only through
		// paymentResultListener.
		return -1;
	}

	/**
	 * As in the other two handlers, the listener is called before isPaying is reset, so a pay call
	 * made from inside the listener is still rejected as busy. The cache and the flag are cleared
	 * even when no listener is set.
	 */
	private void onPayCancel(int productIdx, String payRequestId) {
		if (builder.paymentResultListener != null) {
			builder.paymentResultListener.onPaymentCanceled(productIdx);
			SdkLog.log("[pay] 提交支付取消！" + productIdx);
		}
		isPaying = false;
		removeCacheRequestId(productIdx, payRequestId);
	}

	/**
	 * Used both for platform failures (code -3, with a real id) and for local errors (codes -1 and
	 * -2, with a null id).
	 */
	private void onPayFailure(int productIdx, String payRequestId, int errorCode) {
		if (builder.paymentResultListener != null) {
			builder.paymentResultListener.onPaymentFail(productIdx);
			String msg = "[pay] 提交支付失败！" + productIdx + ", errorCode = " + errorCode;
			SdkLog.log(msg);
			Log.e("pay", msg);
		}
		removeCacheRequestId(productIdx, payRequestId);
		isPaying = false;
	}

	/**
	 * Reached from a live pay callback or from a later query. Either way, the cached id is removed
	 * so the product is not delivered twice by query.
	 */
	private void onPaySuccess(int productIdx, String payRequestId) {
		if (builder.paymentResultListener != null) {
			builder.paymentResultListener.onPaymentSuccess(productIdx);
			SdkLog.log("[pay] 提交支付成功！" + productIdx);
		}
		removeCacheRequestId(productIdx, payRequestId);
		isPaying = false;
	}

    @Override
    public void loadFullAd(String placeId, AdListener listener) {

    }

    @Override
    public void showFullAd(String placeId, AdListener listener) {
        // An unknown placeId returns silently with no listener callbacks, unlike showRewardAd,
        // which reports failure.
        final ViewEntity viewEntity = fullViewEntityMap.get(placeId);
        if(viewEntity == null) {
            return;
        }

        final Activity act = SdkEnv.getActivity();
        // Type 8 placements cache the video and show it once onReady fires. Any other type (1 from
        // loadFullAd) shows a block view directly.
        if (viewEntity.getType() == 8) {
            DuoKuAdSDK.getInstance().cacheFullScreenBlockVideo(act, viewEntity, new CallBackListener() {
                @Override
                public void onReady() {
                    // onAdShow is reported right after the immediate-show call, not on a separate
                    // display confirmation.
                    DuoKuAdSDK.getInstance().showFullScreenVideoImmediate(act, viewEntity);

                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onClick(int type) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onFailMsg(String msg) {
                    Log.d(TAG, "onFailMsg: " + msg);
                    if (listener != null) {
                        listener.onAdShowFails();
                    }
                }
            });
        }
        else {
            DuoKuAdSDK.getInstance().showBlockView(act, viewEntity, new TimeOutListener() {
                @Override
                public void onSuccess(String msg) {
                    Log.d(TAG, "Block View Show success");
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onFailed(int code) {
                    Log.d(TAG, "Block View onFailed(): " + code);
                    if (listener != null) {
                        listener.onAdShowFails();
                    }
                }

                @Override
                public void onClick(int type) {
                    Log.d(TAG, "onClick(): " + type);
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
        }
    }

    @Override
    public void showRewardAd(String placeId, AdListener listener) {
        // A placeId that was not loaded is reported as a load and show failure.
        final ViewEntity viewEntity = videoViewEntityMap.get(placeId);
        if (viewEntity == null) {
            if (listener != null) {
                listener.onAdLoadFails();
                listener.onAdShowFails();
            }
            return;
        }
        final Activity act = SdkEnv.getActivity();
        // The video is fetched on every call and played from onReady. onComplete passes false to
        // onAdReward, and clicks are not forwarded to the listener.
        DuoKuAdSDK.getInstance().cacheVideo(act, viewEntity, new CallBackListener() {
            @Override
            public void onReady() {
                DuoKuAdSDK.getInstance().showVideoImmediate(act, viewEntity);

            }

            @Override
            public void onComplete() {
                if(listener != null) {
                    listener.onAdReward(false);
                }
            }

            @Override
            public void onClick(int type) {

            }

            @Override
            public void onFailMsg(String msg) {
                Log.d(TAG, "视频加载失败： " + msg);
                if(listener != null) {
                    listener.onAdLoadFails();
                    listener.onAdShowFails();
                }
            }
        });
    }

    @Override
    public void showBanner(final String placeId, final int position) {
        Activity activity = SdkEnv.getActivity();
        FrameLayout frameLayout = (FrameLayout) activity.getWindow().getDecorView();
        // Positions 1, 2, 3, 5, 6 and 7 map to fixed gravities; any other value, including 4,
        // keeps bottom-center. For example, position 6 gives top-right.
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 5:
                gravity = Gravity.CENTER;
                break;
            case 6:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 7:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }

        // 设置Gravity
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);

        // Reuses the tagged container so repeated calls don't stack containers. An existing one is
        // made visible again and takes the new gravity.
        ViewGroup bannerView = (ViewGroup) frameLayout.findViewWithTag("ad_banner");
        if (bannerView == null) { // 添加广告条， 加入到当前Activity中
            bannerView = new FrameLayout(activity);
            bannerView.setTag("ad_banner");
            frameLayout.addView(bannerView, lp);
        }
        else {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setLayoutParams(lp);
        }
        // A new entity carrying only the seat id is built on each call, independent of the
        // placement maps filled by initAds.
        ViewEntity entity = new ViewEntity();
        entity.setSeatId(Integer.parseInt(placeId));
        DuoKuAdSDK.getInstance().showBannerView(activity, entity, bannerView, new TimeOutListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d(TAG, "Banner show success");
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "Banner onFailed(): " + code);
            }

            @Override
            public void onClick(int type) {
                Log.d(TAG, "Banner onClick(): " + type);
            }
        });
    }

    public void showNativeBanner(String placeId, int i, int i1) {

    }

    @Override
    public void closeBanner() {
        // Hides rather than removes the container, so the next showBanner reuses it through the
        // same "ad_banner" tag.
        ViewGroup bannerView = (ViewGroup) ((FrameLayout)SdkEnv.getActivity().getWindow().getDecorView()).findViewWithTag("ad_banner");
        if (bannerView != null) {
            bannerView.setVisibility(View.INVISIBLE);
        }
    }

    public void closeNativeBanner(String s) {

    }

    @Override
    public void track(String s) {

    }

    @Override
	public void track(String s, String s1, String s2, int i) {

	}

	@Override
	public void track(String s, String s1) {

	}

	@Override
	public void track(String s, Map<String, Object> map) {

	}

	public void onResume(Activity activity) {
        // Paired with onPause, which pauses the same statistics for the same activity.
        DKPlatform.getInstance().resumeBaiduMobileStatistic(activity);
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onNewIntent(android.content.Intent intent) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
    public void onPause(Activity activity) {
        DKPlatform.getInstance().pauseBaiduMobileStatistic(activity);
	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {
        // Releases banner, block and video ad resources; the placement maps and the banner
        // container are not cleared here.
        DuoKuAdSDK.getInstance().onDestoryBanner();
        DuoKuAdSDK.getInstance().onDestoryBlock();
        DuoKuAdSDK.getInstance().onDestoryVideo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
	}

	public void destroy() {
		// Kills the process at once, without the platform exit flow that onQuit runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public boolean hasEnabled() {
		return _enabled;
	}
	
	public static BaiduFacade Instance() {
		return _instance;
	}
	
	@Override
	public boolean isRecordingSupported() {
		return false;
	}
	
	@Override
	public boolean isRecording() {
		return false;
	}
	
	@Override
	public void startRecording(TaskFeedback taskFeedback) {
		
	}
	
	@Override
	public void pauseRecording() {
		
	}
	
	@Override
	public void continueRecording() {
		
	}
	
	@Override
	public void stopRecording(TaskFeedback taskFeedback) {
		
	}
	
	@Override
	public void shareRecentRecordVideo(TaskFeedback taskFeedback) {
		
	}

	@Override
	public boolean hasPhotoWritePermission() {
		return false;
	}
	
	@Override
	public void requestPhotoWritePermission() {
		
	}

	public void savePlayerInfo(String roleId, String roleName, String roleLevel, String serverName) {
		
	}
	
	@Override
	public void openSettingPage() {
		
	}

    /**
     * Set inside the init callback, so it stays false until the first init response arrives.
     */
    private boolean bdgameInitialized = false;

}
