/*
 * Runs a prize wheel screen that spins once on its own when opened. A start click asks the server
 * for a spin result while the wheel image rotates, and the reply reaches the main-thread handler
 * as MSG_RESULT_READY, where it sets prizeType. decelRunnable reads prizeType to choose where the
 * wheel stops, and onSpinEnd reads it again to show a filter, gift card or VIP panel, or else to
 * load an ad behind a balloon animation and a 20-second countdown. Both the countdown ticks and
 * the ad load listener call showAd, which shows at most one ad per load. A finished filter
 * download ends the activity with result code 123, and the same handler swaps the background light
 * every 700 ms between onStart and onStop.
 */
package com.jb.zcamera.gift;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.background.util.AccountEmailProvider;
import com.jb.zcamera.background.util.NetworkUtils;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.download.DownloadListener2;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.storage.FileUtils;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.ShuffleView;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.CountdownTimer;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.vip.VipStatus;
import com.jb.zcamera.vip.subscription.SVipController;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 幸运大抽奖的转盘界面。
 *
 */
public class LotteryWheelActivity extends CustomThemeActivity implements View.OnClickListener {
	/**
	 * Intent boolean extra copied into fromEntrance; when true, ad loading and every ad statistic
	 * use the entrance placement instead of the default one.
	 */
	public static final String ENTRANCE_EXIT = "entrance_exit";
	private static final String TAG = "LotteryWheelActivity";

	/* 界面控件 */
	private View backgroundView;
	private ImageView wheelLightImage;
	private ImageView closeButton;
	private ImageView wheelImage;
	private ImageView startButton;
	private ProgressView progressView;

	/**
	 * Read from the intent in onCreate and used only when a filter download completes, where it
	 * also opens the filter page after this activity finishes.
	 */
	private boolean wecloudEntrance;

	/* 控件初次加载 */
	private View cardView;
	private ImageView cardImage;
	private Button filterCancelButton;
	private Button filterDownloadButton;
	private View filterView;
	private KPNetworkImageView filterImage;
	private View vipView;

	/* 动态加载数据 */
	private List<ContentInfo> prizeFilters;
	/**
	 * Card code from the server; showCardPrize passes it to GiftBitmapUtils to build the card
	 * image. parsePrizeResult turns an empty value into the ad prize.
	 */
	private String prizeNumber;

	/* handle messages */
	private static final int MSG_RESULT_READY = 101;
	private static final int MSG_TOGGLE_BACKGROUND = 102;

	/* handler 切换 */
	private boolean flashState = false;
	/* rotation related */
	private int []sliceWeights = new int[] { 6, 6, 6, 6};
	/**
	 * True from startSpin until spinEndListener or onStop clears it, and it blocks a second spin.
	 * It differs from spinFinished, which is set only after onSpinEnd's 100 ms delay.
	 */
	private boolean spinning = false;

	private SVipController subscriptionHelper;

	private ProgressDialog saveProgressDialog;

	private boolean progressRunning;

	/**
	 * First, accelerating phase of the spin. decelRunnable ends it and starts decelAnimator from
	 * the angle where it stopped.
	 */
	private ObjectAnimator spinAnimator;
	/**
	 * Second, decelerating phase, and the only animator that carries spinEndListener. Listeners
	 * are removed from the previous instance before it is replaced, so an old animator cannot call
	 * onSpinEnd again.
	 */
	private ObjectAnimator decelAnimator;

	/* 
	 * 1.Filter
	 * 2.Card
	 * 3.Vip
	 * 4.Ad
	 */
	private int prizeType = 4; //抽奖类型：默认为广告
	/**
	 * Number of full turns chosen by startSpin, which is 6 with the current weights; decelRunnable
	 * adds that many turns to the second phase.
	 */
	private int targetSlice = 0;
	/**
	 * Set by the posted auto-click and cleared by onSpinEnd's delayed runnable or by onStop; while
	 * it is set, onKeyUp consumes back so the first spin runs to the end.
	 */
	private boolean autoStart = false;

	/**
	 * Exists only while the balloon wait is running; its tickCount also tells adLoadListener
	 * whether the third tick has already passed.
	 */
	private BalloonCountdownTimer countdownTimer;
	private ShuffleView balloonView;

	private boolean fromEntrance = false;

	/* 服务器抽奖结果回调，转交给 handler 处理 */
	private GiftUtils.LotteryCallback lotteryCallback = new GiftUtils.LotteryCallback() {
		@Override
		public void onLotteryResult(int resultCode, JSONObject result) {
			// Hands the result to handler so that parsing and the prizeType change run on the main
			// thread. Putting it at the front of the queue lets it run ahead of other ready
			// messages, including a due decelRunnable.
			Message message = handler.obtainMessage(MSG_RESULT_READY);
			message.arg1 = resultCode;
			message.obj = result;
			handler.sendMessageAtFrontOfQueue(message);
		}
	};

	/* 广告展示 */
	private final long shownLimit = 3;
	/**
	 * Set when an ad is shown and reset by reloadAd; it stops the tick path and the load path from
	 * both showing the same ad.
	 */
	private boolean adShown = false;
	private AlertDialog houseAdDialog;
	private AlertDialog gosmsDialog;
	private AlertDialog adViewDialog;
	private AlertDialog nativeAdDialog;
	/**
	 * House ad taken from a non-SDK load result; showAd tries it last.
	 */
	private AdInfoBean adInfo;
	private NativeAd nativeAd;
	private AdView adView;
	private InterstitialAd interstitialAd;
	/**
	 * Created together with the activity on the main thread. It processes server results and
	 * drives the flashing-light loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_RESULT_READY:
					// Results that arrive after onSpinEnd's runnable has set spinFinished are
					// dropped, so a prize already on screen does not change.
					if (!spinFinished) {
						// arg1 of 1 means the request succeeded; any other code keeps the ad
						// prize.
						if (msg.arg1 == 1) parsePrizeResult((JSONObject) msg.obj);
						else resetPrizeType();
					}
					break;
				case MSG_TOGGLE_BACKGROUND:
					// Each message flips the light frame and reposts itself 700 ms later, so the
					// loop keeps running until onStop removes MSG_TOGGLE_BACKGROUND.
					flashState = !flashState;
					if (flashState) {
						backgroundView.setBackgroundResource(R.drawable.lottery_wheel_bg2);
						wheelLightImage.setImageResource(R.drawable.wheel2);
					} else {
						backgroundView.setBackgroundResource(R.drawable.lottery_wheel_bg);
						wheelLightImage.setImageResource(R.drawable.wheel);
					}
					sendEmptyMessageDelayed(MSG_TOGGLE_BACKGROUND, 700);
					break;
			}
		}
	};

	/**
	 * 控件初始化，事件绑定。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_);
		initViews();

		// Read after initViews, but the auto-click posted there runs only after onCreate returns,
		// and this flag is read only when a download completes.
		wecloudEntrance = getIntent().getBooleanExtra("extra_is_wecloud_enter", false);
	}

	/**
	 * Binds the wheel views and posts an automatic click on start, so the first spin begins from
	 * the message queue after creation instead of inside onCreate.
	 */
	private void initViews() {
		backgroundView = findViewById(R.id.ny);
		wheelLightImage = (ImageView) findViewById(R.id.a35);
		closeButton = (ImageView) findViewById(R.id.a38);
		wheelImage = (ImageView) findViewById(R.id.a36);
		startButton = (ImageView) findViewById(R.id.a37);
		progressView = (ProgressView) findViewById(R.id.a3e);

		closeButton.setOnClickListener(this);
		startButton.setOnClickListener(this);

		fromEntrance = getIntent().getBooleanExtra(ENTRANCE_EXIT, false);

		startButton.post(new Runnable() {
			@Override
			public void run() {
				// 自动启动抽奖
				autoStart = true;
				// Goes through onClick, so the automatic spin passes the same cool-down check as a
				// manual tap.
				startButton.performClick();
			}
		});
	}

	/**
	 * 触发抽奖动画。
	 */
	private void startSpin() {
		// Returns while a spin is running so a second spinAnimator is never started on top of the
		// first.
		if (spinning)
			return;

		spinning = true;
		// Cleared here so handler accepts a server result that arrives during this spin.
		spinFinished = false;
		setStartEnabled(false);
		// Picks one of the four weights. Every weight is 6, so sliceIndex always becomes 6: 6 ×
		// 360 = 2160 degrees over 6 × 400 = 2400 ms, which ends at the same angle modulo 360 as it
		// started.
		int sliceIndex = (int) (Math.random() * 4);
		sliceIndex = sliceWeights[sliceIndex];
		float rotation = wheelImage.getRotation();
		int targetRotation = sliceIndex * 360;
		// Starts from the current rotation so each spin continues from where the wheel last
		// stopped.
		spinAnimator = ObjectAnimator.ofFloat(wheelImage, "rotation", rotation, rotation + targetRotation);
		long moreSpinTime = sliceIndex * 400;
		spinAnimator.setDuration(moreSpinTime);
		spinAnimator.setInterpolator(new AccelerateInterpolator());
		spinAnimator.start();

		/* start decelerating prematurely */
		this.targetSlice = sliceIndex;
		// Fires 5 ms before the first phase would end (2395 ms for 6 turns). The server result
		// must be in prizeType by then, because decelRunnable uses it to choose the landing angle.
		handler.postDelayed(decelRunnable, moreSpinTime - 5);
	}

	/**
	 * Second spin phase. It adds targetSlice full turns plus an offset that brings the wheel to a
	 * resting angle fixed by prizeType, then starts decelAnimator with spinEndListener attached.
	 */
	private Runnable decelRunnable = new Runnable() {
		@Override
		public void run() {
			int baseRotation = targetSlice * 360;

			// Jumps the first phase to its end value, so the rotation read next is a whole number
			// of turns past where the spin started.
			spinAnimator.end();

			float rotation = wheelImage.getRotation();

			// The offsets assume the current angle is a multiple of 90. Each branch lands on one
			// angle modulo 360: filter 270, card 180, VIP 90, ad 0. Filter example: from 90,
			// adding 180 reaches 270; from 270, nothing is added.
			if (prizeType == 1) {
				if (rotation % 360 == 0) baseRotation += 270;
				else if (rotation % 360 == 90) baseRotation += 180;
				else if (rotation % 360 == 180) baseRotation += 90;

				ProStatistics.logEvent("custom_l_filter");

			} else if (prizeType == 2) {
				// Card example: from 270, adding 270 gives 540, which is 180 modulo 360.
				if (rotation % 360 == 0) baseRotation += 180;
				else if (rotation % 360 == 90) baseRotation += 90;
				else if (rotation % 360 == 270) baseRotation += 270;

				ProStatistics.logEvent("custom_l_gift_card");

			} else if (prizeType == 3) {
				// VIP example: from 180, adding 270 gives 450, which is 90 modulo 360.
				if (rotation % 360 == 0) baseRotation += 90;
				else if (rotation % 360 == 180) baseRotation += 270;
				else if (rotation % 360 == 270) baseRotation += 180;

				ProStatistics.logEvent("custom_l_discount_vip");

			} else {
				// Any other prizeType takes the ad angle. Example: from 90, adding 270 gives 360,
				// so the wheel rests at 0.
				if (rotation % 360 == 90) baseRotation += 270;
				else if (rotation % 360 == 180) baseRotation += 180;
				else if (rotation % 360 == 270) baseRotation += 90;

				ProStatistics.logEvent("custom_l_ad");
			}

			if (decelAnimator != null)
				decelAnimator.removeAllListeners();

			decelAnimator = ObjectAnimator.ofFloat(wheelImage, "rotation", rotation, rotation + baseRotation);
			// Keeps 400 ms per turn. Example: 6 turns plus 270 degrees is 2430 degrees, which
			// takes 400 × 2430 / 360 = 2700 ms.
			long time = (long) (400 * (baseRotation * 1.0f / 360));
			decelAnimator.setDuration(time);
			decelAnimator.setInterpolator(new DecelerateInterpolator());
			// Only this phase carries spinEndListener, so onSpinEnd runs once the wheel has
			// stopped, not when the first phase ends.
			decelAnimator.addListener(spinEndListener);
			decelAnimator.start();
		}
	};

	@Override
	public void onColorChanged() {
		super.onColorChanged();
	}

	/**
	 * 服务器抽奖结果。
	 */
	private void parsePrizeResult(JSONObject jsonObject) {
		// Any exception is swallowed. A filter or card prize whose read failed falls back to the
		// ad prize; other types keep the value last assigned before the failing read.
		try {
			// getInt and getJSONArray throw when a key is missing or has the wrong type, which
			// sends control to the catch below.
			prizeType = jsonObject.getInt("prizetype");
			int interval = jsonObject.getInt("lottryinterval");
			// A negative interval leaves the stored interval unchanged.
			if (interval >= 0)
				ShareRecorder.saveLotteryInterval(interval);
			// Filter and card prizes need payload data and fall back to the ad prize without it.
			// Every outcome that is kept records the grant through ShareRecorder.
			if (prizeType == 1) {
				parsePrizeFilters(jsonObject.getJSONArray("filter"));
				if (prizeFilters != null && prizeFilters.size() > 0) {
					ShareRecorder.markPrizeGranted();
				} else {
					prizeType = 4;
				}
			} else if (prizeType == 2) {
				prizeNumber = jsonObject.getString("prizenumber");
				if (TextUtils.isEmpty(prizeNumber)) {
					prizeType = 4;
				} else {
					ShareRecorder.markPrizeGranted();
				}
			} else if (prizeType == 3) {
				ShareRecorder.markPrizeGranted();
			} else if (prizeType == 4) {
				ShareRecorder.markPrizeGranted();
			} else {
				// An unknown type still records a grant and is then shown as the ad prize.
				ShareRecorder.markPrizeGranted();
				prizeType = 4;
			}
		} catch (Throwable t) {
			if (prizeType == 1 || prizeType == 2)
				prizeType = 4;
		}
	}

	/**
	 * Called when the server reports failure; onSpinEnd then takes the ad path.
	 */
	private void resetPrizeType() {
		prizeType = 4;
	}

	/**
	 * Set to true by onSpinEnd's delayed runnable and to false by startSpin; handler ignores
	 * server results while it is true.
	 */
	private boolean spinFinished;
	/**
	 * Attached only to decelAnimator. End and cancel both release spinning and schedule the prize
	 * display.
	 */
	private Animator.AnimatorListener spinEndListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			spinning = false;
			onSpinEnd();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			spinning = false;
			onSpinEnd();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	/**
	 * 点击事件分发。
	 */
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();

		} else if (v == startButton) {
			// Ignores taps while the wheel is turning.
			if (spinning)
				return;

			// A positive value is the wait before the next spin, shown in the toast and the
			// statistic; zero or less allows a spin.
			int minuteRemains = ShareRecorder.getSpinCount();
	
			if (minuteRemains <= 0) {
				// Preset so that a failed, missing or late server result ends on the ad prize.
				prizeType = 4; //实时网络抽奖结果为广告
				// The callback is passed as a WeakReference; the activity keeps its own strong
				// reference in lotteryCallback until onDestroy clears it.
				GiftUtils.requestSpin(this, new WeakReference<>(lotteryCallback), VipStatus.getLevel(), ShareRecorder.getSpinToken());
				startSpin();
				/* 标记本次抽奖开始的时间 */
				ShareRecorder.saveSpinTime(System.currentTimeMillis());
				ProStatistics.logEvent("custom_start_lottery");

			} else {
				// A count greater than 1 uses R.string.lb and a count of 1 or less uses
				// R.string.la; both strings take the count as their argument.
				if (minuteRemains > 1)
					Toast.makeText(this, getString(R.string.lb, minuteRemains), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, getString(R.string.la, minuteRemains), Toast.LENGTH_SHORT).show();

				ProStatistics.logEventWithValue("custom_start_lottery_fail", minuteRemains + "分钟");
			}

		}
	}

	/**
	 * Registers a download listener tied to this filter's package, starts the progress spinner and
	 * the download; completion ends the activity with the filter as its result.
	 */
	private void downloadPrizeFilter(final ContentInfo item) {
		/* put a download progress meter and set download listener */
		DownloadListener2 downloadListener = new DownloadListener2() {
			@Override
			public String getPackageName() {
				return item.getPackageName();
			}

			@Override
			public void onProgress(String pkgName, int progress) {
				// Events for other packages are ignored.
				if (pkgName != null && pkgName.equals(item.getPackageName())) {
					// Completes at a progress of 100 or more; lower values leave the spinner
					// running.
					if (progress != 0 && progress >= 100) {
						stopDownloadProgress();
						Intent intent = new Intent();
						intent.putExtra("extra_name", item.getName());
						intent.putExtra("extra_package_name", item.getPackageName());
						// The caller receives result code 123 with the filter's name and package
						// as extras.
						setResult(123, intent);
						ProStatistics.logEvent("custom_l_use_filter_s");
						finish();

						// Runs after finish() has been requested and opens the filter page using
						// this activity as the context.
						if (wecloudEntrance)	//从wecloud进入
							ActivityUtil.startFilterPage(LotteryWheelActivity.this, false, item.getPackageName(), item.getName());
					}
				}
			}

			@Override
			public void onFailed(String pkgName) {
				if (pkgName != null && pkgName.equals(item.getPackageName())) {
					stopDownloadProgress();
				}
			}

			@Override
			public String getListenerKey() {
				// The same string that onDestroy passes to removeListenerByTag.
				return LotteryWheelActivity.class.getCanonicalName();
			}
		};
		// The listener is added before the download starts so an early progress event is not
		// missed.
		DownloadManager.getInstance().addListener(downloadListener);

		startDownloadProgress();
		DownloadManager.getInstance().download(item, 1);
	}

	/**
	 * Disables the download button while the spinner runs so one tap starts one download;
	 * stopDownloadProgress re-enables it.
	 */
	private void startDownloadProgress() {
		progressRunning = true;
		progressView.start();
		// Null until showFilterPrize has inflated the filter panel.
		if (filterDownloadButton != null)
			filterDownloadButton.setEnabled(false);
	}

	private void stopDownloadProgress() {
		progressRunning = false;
		progressView.stop();
		if (filterDownloadButton != null)
			filterDownloadButton.setEnabled(true);
	}

	/**
	 * Returns a new list of the prizes whose package matches no FilterStore item, in server order.
	 * Example: prizes A, B and C with B owned give A and C. An empty result makes parsePrizeResult
	 * fall back to the ad prize.
	 */
	private List<ContentInfo> filterUnownedPrizes() {
		List<FilterItem> ownedItems = FilterStore.getInstance().getFilterItems();

		List<ContentInfo> unowned = new ArrayList<ContentInfo>();
		/* check each prize filter whether we already have it or not */
		for (ContentInfo prize : prizeFilters) {
			boolean owned = false;
			for (FilterItem ownedFilter : ownedItems) {
				// TextUtils.equals treats two nulls as equal, so a null prize package matches an
				// owned item whose package is also null.
				if (TextUtils.equals(ownedFilter.getPackageName(), prize.getPackageName())) {
					owned = true;
					break;
				}
			}

			if (!owned)
				unowned.add(prize);
		}

		return unowned;
	}

	/**
	 * Rebuilds prizeFilters from the server array, reusing the list object when one exists, then
	 * replaces it with the unowned subset. getJSONObject throws on an entry that is not an object,
	 * and parsePrizeResult's catch handles it.
	 */
	private void parsePrizeFilters(JSONArray jsonArray) throws Throwable {
		if (prizeFilters == null)
			prizeFilters = new ArrayList<ContentInfo>(3);
		else
			prizeFilters.clear();

		int n = jsonArray.length();
		for (int i = 0; i < n; i++) {
			ContentInfo filter = new ContentInfo();

			JSONObject j = jsonArray.getJSONObject(i);
			filter.setPrefix("");
			filter.setName(j.optString("name"));
			filter.setMapId(j.optInt("mapid"));
			String pkgName = j.optString("packagename");
			// Strips a trailing ".new" so the package can be compared with owned filters; for
			// example, "a.b.new" becomes "a.b".
			if (!TextUtils.isEmpty(pkgName) && pkgName.endsWith(".new"))
				pkgName = pkgName.substring(0, pkgName.length() - 4);
			filter.setPackageName(pkgName);
			filter.setIcon(j.optString("icon"));
			filter.setSize(j.optString("size"));
			filter.setImage(j.optString("image"));
			filter.setStatus(1);
			String rawSize = filter.getSize();
			// The file name is the part of size after the last '#'. Example: "12#f.zip" gives
			// "f.zip"; a value with no '#' is used whole.
			int k = rawSize.lastIndexOf("#");
			String size;
			if (k == -1) {
				size = rawSize;
			} else {
				size = rawSize.substring(k + 1, rawSize.length());
			}
			filter.setFileName(size);
			filter.setStype(j.optInt("stype"));
			filter.setType(j.optInt("type"));
			filter.setHasLock(j.optInt("haslock"));
			filter.setSelected(false);
			filter.setColor(j.optString("color"));
			filter.setDownloadUrl(j.optString("downloadurl"));

			prizeFilters.add(filter);
		}

		/* prize filters may have been owned already, filter those out */
		prizeFilters = filterUnownedPrizes();
	}

	/**
	 * Does nothing while a balloon view exists, so repeated calls do not stack animations or
	 * timers. Otherwise it starts the balloons, reloads the ad and starts the countdown; showAd or
	 * onFinish ends the wait through stopBalloonAnimation.
	 */
	public void startBalloonAnimation() {
		if (balloonView == null) {
			balloonView = new ShuffleView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			balloonView.setLayoutParams(params);
			/* attach the view to the activity */
			balloonView.attatchActivity(this);
			balloonView.start();

			// The ad load runs alongside the countdown. showAd waits for the third tick, or runs
			// as soon as the ad arrives if that tick has already passed.
			reloadAd();

			/* start initializing */
			if (countdownTimer != null)
				countdownTimer.cancel();
			// 20000 ms in 1000 ms ticks: the third tick triggers showAd, and onFinish handles an
			// ad that never loads.
			countdownTimer = new BalloonCountdownTimer(20000, 1000);
			countdownTimer.start();
		}
	}

	/**
	 * Re-enables start and tears down the balloons and the timer. The null checks make repeated
	 * calls no-ops, which matters because showAd, onFinish and onStop all call this method.
	 */
	private void stopBalloonAnimation() {
		setStartEnabled(true);

		if (balloonView != null) {
			balloonView.stop();
			balloonView.deattach(this);
			balloonView = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/**
	 * Destroys the previous ad objects and clears the ad fields before requesting a new ad, so
	 * showAd picks only from the new result.
	 */
	private void reloadAd() {
		if (nativeAd != null)
			nativeAd.destroy();
		if (adView != null) {
			// Detaches the banner from a reused dialog container first, so fillFacebookAdWindow
			// can add the next one.
			if (adView.getParent() != null)
				((ViewGroup) adView.getParent()).removeView(adView);
			adView.destroy();
		}

		interstitialAd = null;
		nativeAd = null;
		adView = null;
		adInfo = null;

		// Allows the next loaded ad to be shown.
		adShown = false;
		AdManager.getInstance().loadAd(new AdRequest(adLoadListener), fromEntrance);
	}

	/**
	 * Shows the first ready source in this order: loaded native ad, loaded interstitial, banner
	 * view, house ad. Each dialog is built once and refilled on later calls. After the first
	 * success adShown turns later calls into no-ops, and nothing happens when no source is ready.
	 */
	private void showAd() {
		// The countdown and the load callback can arrive after the activity has started finishing,
		// so showing is skipped then.
		if (isFinishing())
			return;

		if (!adShown) {
			if (nativeAd != null && nativeAd.isAdLoaded()) {
				// Facebook Native Ad
				adShown = true;

				if (nativeAdDialog == null) {
					nativeAdDialog = new AlertDialog.Builder(this, R.style.vip_dialog).create();
					nativeAdDialog.setCancelable(true);
					nativeAdDialog.setCanceledOnTouchOutside(false);

					// show() runs before setContentView so the AlertDialog has already built its
					// own content, and the custom layout then replaces it. The width is 90% of
					// ImageUtils.screenWidth: 1080 px gives 972 px.
					nativeAdDialog.show();
					Window window = nativeAdDialog.getWindow();
					window.setContentView(R.layout.fd);
					WindowManager.LayoutParams params = window.getAttributes();
					params.width = (int) (ImageUtils.screenWidth * 0.9f);
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					window.setAttributes(params);

					fillNativeAdWindow(window);

				} else {
					nativeAdDialog.show();
					fillNativeAdWindow(nativeAdDialog.getWindow());
				}

				// Stops the balloons and the countdown so onFinish's fallback dialog does not
				// follow an ad that was shown.
				stopBalloonAnimation();
				// The impression statistic needs the module data and the wrapper that
				// adLoadListener recorded.
				if (adWrapper != null && moduleDataItem != null) {
					AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
							fromEntrance ? AdConstants.ENTRANCE_PLACEMENT : AdConstants.DEFAULT_PLACEMENT);
				}

			} else if (interstitialAd != null && interstitialAd.isLoaded()) {
				// Google Interstitial Ad
				adShown = true;
				interstitialAd.show();

				stopBalloonAnimation();
				if (adWrapper != null && moduleDataItem != null) {
					AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
							fromEntrance ? AdConstants.ENTRANCE_PLACEMENT : AdConstants.DEFAULT_PLACEMENT);
				}

			} else if (adView != null) {
				// Admob Ad View
				adShown = true;

				if (adViewDialog == null) {
					adViewDialog = new AlertDialog.Builder(this,
							R.style.vip_dialog)
							.create();
					adViewDialog.setCancelable(true);
					adViewDialog.setCanceledOnTouchOutside(false);
					adViewDialog.show();
					Window window = adViewDialog.getWindow();
					window.setContentView(R.layout.fe);
					WindowManager.LayoutParams params = window.getAttributes();
					params.width = (int) (ImageUtils.screenWidth * 0.9f);
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					window.setAttributes(params);

					// Adds a close button in the container's top-right corner; the dialog cannot
					// be closed by touching outside it.
					RelativeLayout container = (RelativeLayout) window.findViewById(R.id.a3l);
					ImageView closeButton = new ImageView(this);
					closeButton.setScaleType(ImageView.ScaleType.CENTER);
					closeButton.setImageResource(R.drawable.lottery_ad_close);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					container.addView(closeButton, layoutParams);

					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							adViewDialog.dismiss();
						}
					});
					fillFacebookAdWindow(window);

				} else {
					adViewDialog.show();
					fillFacebookAdWindow(adViewDialog.getWindow());
				}

				stopBalloonAnimation();
				if (adWrapper != null && moduleDataItem != null) {
					AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
							fromEntrance ? AdConstants.ENTRANCE_PLACEMENT : AdConstants.DEFAULT_PLACEMENT);
				}

			} else if (adInfo != null) {
				// House Ad
				adShown = true;

				if (houseAdDialog == null) {
					houseAdDialog = new AlertDialog.Builder(this, R.style.vip_dialog).create();
					houseAdDialog.setCancelable(true);
					houseAdDialog.setCanceledOnTouchOutside(false);

					houseAdDialog.show();
					Window window = houseAdDialog.getWindow();
					window.setContentView(R.layout.fk);
					WindowManager.LayoutParams params = window.getAttributes();
					params.width = (int) (ImageUtils.screenWidth * 0.9f);
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					window.setAttributes(params);

					fillHouseAdWindow(window);

				} else {
					houseAdDialog.show();
					fillHouseAdWindow(houseAdDialog.getWindow());
				}

				stopBalloonAnimation();
				// House ads report their impression through showAdvert instead of the SDK
				// statistic.
				AdSdkApi.showAdvert(CameraApp.getApplication(), adInfo,
						fromEntrance ? AdConstants.ENTRANCE_PLACEMENT : AdConstants.DEFAULT_PLACEMENT, "");
			}
		}
	}

	/**
	 * Fills the native layout from nativeAd and registers the clickable view with it;
	 * adLoadListener.onAdClicked dismisses this dialog.
	 */
	private void fillNativeAdWindow(Window window) {
		KPNetworkImageView adIcon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
		TextView adTitle = (TextView) window.findViewById(R.id.ad_title);
		TextView adContext = (TextView) window.findViewById(R.id.ad_context);
		MediaView adCorm = (MediaView) window.findViewById(R.id.ad_cormImage);
		Button adDownload = (Button) window.findViewById(R.id.ad_download);

		NativeAd.Image adIconObj = nativeAd.getAdIcon();
		// A missing icon passes a null URL to the image view.
		String adIconUrl = adIconObj != null ? adIconObj.getUrl() : null;

		adIcon.setImageUrl(adIconUrl);
		adTitle.setText(nativeAd.getAdTitle());
		adContext.setText(nativeAd.getAdBody());
		adCorm.setNativeAd(nativeAd);
		adDownload.setText(nativeAd.getAdCallToAction());

		View clickView = window.findViewById(R.id.pu);
		nativeAd.registerViewForInteraction(clickView);
	}

	/**
	 * Centers adView in the dialog container; reloadAd removes it from there before destroying it.
	 */
	private void fillFacebookAdWindow(Window window) {
		RelativeLayout container = (RelativeLayout) window.findViewById(R.id.a3l);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		container.addView(adView, params);
	}

	/**
	 * Fills the shared house layout from adInfo. The click handler checks adInfo again because
	 * reloadAd clears that field between loads.
	 */
	private void fillHouseAdWindow(Window window) {
		KPNetworkImageView adIcon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
		TextView adTitle = (TextView) window.findViewById(R.id.ad_title);
		TextView adContext = (TextView) window.findViewById(R.id.ad_context);
		KPNetworkImageView adCorm = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
		TextView adDownloadCount = (TextView) window.findViewById(R.id.ad_download_count);
		Button adDownload = (Button) window.findViewById(R.id.ad_download);

		adIcon.setImageUrl(adInfo.getIcon());
		adTitle.setText(adInfo.getName());
		adContext.setText(adInfo.getRemdMsg());
		// The placeholder shows until the banner URL has loaded.
		adCorm.setDefaultImageResId(R.drawable.lottery_prize_placeholder);
		adCorm.setImageUrl(adInfo.getBanner());
		adDownloadCount.setText(adInfo.getDownloadCountStr());
		adDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adInfo != null)
					AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), adInfo,
							fromEntrance ? AdConstants.ENTRANCE_PLACEMENT : AdConstants.DEFAULT_PLACEMENT, null, false);
			}
		});
	}

	/**
	 * Fallback promotion dialog, used when there is no network at spin end or when the countdown
	 * ends without an ad; it is built once and refilled on later calls.
	 */
	private void showGosmsDialog() {
		if (gosmsDialog == null) {
			gosmsDialog = new AlertDialog.Builder(this, R.style.vip_dialog).create();
			gosmsDialog.setCancelable(true);
			gosmsDialog.setCanceledOnTouchOutside(false);

			gosmsDialog.show();
			Window window = gosmsDialog.getWindow();
			window.setContentView(R.layout.fk);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = (int) (ImageUtils.screenWidth * 0.9f);
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);

			fillGosmsWindow(window);

		} else {
			gosmsDialog.show();
			fillGosmsWindow(gosmsDialog.getWindow());
		}
	}

	private void fillGosmsWindow(Window window) {
		KPNetworkImageView adIcon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
		TextView adTitle = (TextView) window.findViewById(R.id.ad_title);
		TextView adContext = (TextView) window.findViewById(R.id.ad_context);
		KPNetworkImageView adCorm = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
		Button adDownload = (Button) window.findViewById(R.id.ad_download);
		ImageView adMask = (ImageView) window.findViewById(R.id.ad_mask);

		// Hides the mask view that the shared house-ad layout contains.
		adMask.setVisibility(View.GONE);

		adIcon.setImageResource(R.drawable.home_page_icon_gosms);
		adTitle.setText(R.string.f3);
		adContext.setText(R.string.f2);
		adCorm.setImageResource(R.drawable.gosms_down_logo);
		adDownload.setText(R.string.f1);
		adDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store listing for the promoted app, then logs the click.
				MarketLauncher.openMarket(LotteryWheelActivity.this,
						"market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.jb.zcamera_" + "wheelHyperlink%26utm_campaign%3Dtraffic", false);
				ProStatistics.logEvent("cus_lottery_d_gosms");
			}
		});
	}

	@Override
	protected void onStart() {
		// Starts the light loop; onStop removes it, so each start and stop pair runs one loop.
		super.onStart();
		/* start lighting */
		handler.sendEmptyMessageDelayed(MSG_TOGGLE_BACKGROUND, 700);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the balloon wait while the screen is hidden; a later ad wait starts only from a
		// new spin end.
		stopBalloonAnimation();
		// If a pending decelRunnable is removed here, spinEndListener is never attached for this
		// spin, so spinning and the start button are reset by hand below.
		handler.removeCallbacks(decelRunnable);
		handler.removeMessages(MSG_TOGGLE_BACKGROUND);
		// Ending a running decelAnimator fires spinEndListener, so onSpinEnd still schedules the
		// prize display.
		if (spinAnimator != null && spinAnimator.isRunning())
			spinAnimator.end();
		if (decelAnimator != null && decelAnimator.isRunning())
			decelAnimator.end();
		spinning = false;
		setStartEnabled(true);
		// Back is no longer consumed once the screen comes back.
		autoStart = false;
	}

	@Override
	protected void onDestroy() {
		if (nativeAd != null)
			nativeAd.destroy();
		if (adView != null)
			adView.destroy();
		// Removes the listener added in downloadPrizeFilter, which uses this class's canonical
		// name as its key.
		DownloadManager.getInstance().removeListenerByTag(getClass().getCanonicalName());

		// Drops the activity's strong reference to the callback that requestSpin holds only
		// weakly.
		lotteryCallback = null;
		
		super.onDestroy();
	}

	/**
	 * Waits 100 ms after the wheel stops, then marks the spin finished and shows the prize for the
	 * current prizeType. For the ad prize it shows a toast for VIP level 1 or blocked features,
	 * starts a balloon wait with an ad when online, and shows the fallback dialog when offline.
	 */
	private void onSpinEnd() {
		/* spin finished, however, the result might not be ready -- prepare to display some prize */
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Set before the finishing check so late server results are ignored even while the
				// activity closes.
				spinFinished = true;

				if (isFinishing())
					return;

				// The first spin is over, so back works normally again.
				autoStart = false;

				if (prizeType == 1) {
					showFilterPrize();

				} else if (prizeType == 2) {
					showCardPrize();

				} else if (prizeType == 3) {
					showVipPrize();

				} else if (VipStatus.getLevel() == 1 || CameraFeatures.isBlocked()) {
					// VIP level 1 and blocked features get no ad, only a toast and an enabled
					// start button.
					Toast.makeText(LotteryWheelActivity.this, R.string.h7, Toast.LENGTH_SHORT).show();
					setStartEnabled(true);

				} else {
					// stop spinning, start loading an ad
					if (NetworkUtils.isNetworkAvailable(LotteryWheelActivity.this)) {
						// The start button stays disabled until stopBalloonAnimation re-enables
						// it.
						startBalloonAnimation();

					} else {
						setStartEnabled(true);
						showGosmsDialog();
					}
				}
			}
		}, 100);
	}

	/**
	 * Inflates the filter panel on first use and shows the first unowned prize. parsePrizeResult
	 * keeps prizeType 1 only when that list is non-empty, so get(0) has an element.
	 */
	private void showFilterPrize() {
		if (filterView == null) {
			filterView = ((ViewStub)findViewById(R.id.a3c)).inflate();
			filterImage = (KPNetworkImageView) filterView.findViewById(R.id.a2y);
			filterCancelButton = (Button) filterView.findViewById(R.id.a32);
			filterDownloadButton = (Button) filterView.findViewById(R.id.a33);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();

					// Cancel also stops a running download spinner; the download listener stays
					// registered until onDestroy.
					if (id == R.id.a32) {
						setStartEnabled(true);
						stopDownloadProgress();
						filterView.setVisibility(View.GONE);

					} else if (id == R.id.a33) {
						ProStatistics.logEvent("custom_l_use_filter");
						// Downloads the same first prize that the panel shows.
						ContentInfo filter = prizeFilters.get(0);
						StoreNetUtil.getInstance().sendStatistics(AccountEmailProvider.getAccount(LotteryWheelActivity.this), filter.getPackageName(), LotteryWheelActivity.this);
						downloadPrizeFilter(filter);
					}
				}
			};

			filterCancelButton.setOnClickListener(listener);
			filterDownloadButton.setOnClickListener(listener);
		}

		filterImage.setDefaultImageResId(R.drawable.lottery_prize_placeholder);
		ContentInfo filter = prizeFilters.get(0);
		filterImage.setImageUrl(filter.getImage());
		((TextView) filterView.findViewById(R.id.lottery_filter_name)).setText(filter.getName());

		// The start button stays disabled while a prize panel is visible.
		setStartEnabled(false);
		filterView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the card panel on first use, draws prizeNumber onto the card image and shows it;
	 * confirm saves that image as a PNG in the background.
	 */
	private void showCardPrize() {
		if (cardView == null) {
			cardView = ((ViewStub)findViewById(R.id.a39)).inflate();
			cardImage = (ImageView) cardView.findViewById(R.id.a2y);
			final Button confirmButton = (Button) cardView.findViewById(R.id.a31);

			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stays disabled until the save callback re-enables it, so one tap starts one
					// save.
					confirmButton.setEnabled(false);

					Drawable drawable = cardImage.getDrawable();
					// With no image there is nothing to save, so the panel closes after an error
					// toast.
					if (drawable == null) {
						
						Toast.makeText(LotteryWheelActivity.this, R.string.je, Toast.LENGTH_SHORT).show();
					
						setStartEnabled(true);
						
						cardView.setVisibility(View.GONE);
						return;
					}

					// The image comes from setImageBitmap in showCardPrize, and ImageView wraps it
					// in a BitmapDrawable, so this cast holds.
					final BitmapDrawable bd = (BitmapDrawable) drawable;
					/* got a picture, let's save it */
					new AsyncTask<String, Integer, Boolean>() {
						@Override
						protected void onPreExecute() {
							if (saveProgressDialog == null) {
								LayoutInflater inflater = getLayoutInflater();
								View contentView = inflater.inflate(R.layout.h3, null, false);

								saveProgressDialog = new ProgressDialog(LotteryWheelActivity.this, 1);
								saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								saveProgressDialog.setCancelable(false);

								WindowManager.LayoutParams params = new WindowManager.LayoutParams();
								params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								params.width = ViewGroup.LayoutParams.MATCH_PARENT;
								params.gravity = Gravity.CENTER;

								// show() before setContentView, so the custom view replaces the
								// dialog's own content.
								saveProgressDialog.show();
								saveProgressDialog.setContentView(contentView, params);

							} else {
								saveProgressDialog.show();
							}
						}

						@Override
						protected Boolean doInBackground(String... params) {
							String saveDirectory = FileUtils.getSaveDirectory();
							String fileName = "zcamera-" + ImageUtils.formatTime(System.currentTimeMillis()) + ".png";
							// The UI reset runs from the save callback on the UI thread, while the
							// success or error toast comes separately from onPostExecute's boolean
							// result.
							return ImageUtils.saveBitmap(LotteryWheelActivity.this, bd.getBitmap(), saveDirectory, fileName, new FileUtils.SaveCallback() {
								@Override
								public void onSaved(String imagePath, Uri uri, final int result) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											confirmButton.setEnabled(true);
											setStartEnabled(true);
											cardView.setVisibility(View.GONE);
											saveProgressDialog.dismiss();
											ProStatistics.logEvent("custom_l_save_card");
										}
									});
								}
							});
						}

						@Override
						protected void onPostExecute(Boolean aBoolean) {
							if (aBoolean) {
								Toast.makeText(LotteryWheelActivity.this, R.string.jf, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LotteryWheelActivity.this, R.string.je, Toast.LENGTH_SHORT).show();
							}
						}

					}.execute();
				}
			});
		}

		// Rebuilt on every call so a new prizeNumber replaces the previous card.
		Bitmap bitmap = GiftBitmapUtils.loadBitmap(R.drawable.google_card, prizeNumber);

		cardImage.setImageBitmap(bitmap);

		setStartEnabled(false);
		cardView.setVisibility(View.VISIBLE);
	}

	/**
	 * Inflates the VIP panel on first use. Subscribe sets up a subscription controller that starts
	 * a purchase once it reports availability, and both buttons close the panel.
	 */
	private void showVipPrize() {
		if (vipView == null) {
			vipView = ((ViewStub)findViewById(R.id.a3a)).inflate();
			Button giveupButton = (Button) vipView.findViewById(R.id.a32);
			Button subscribeButton = (Button) vipView.findViewById(R.id.a33);

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == R.id.a32) {
						setStartEnabled(true);
						vipView.setVisibility(View.GONE);

					} else if (id == R.id.a33) {
						// An existing controller is reused. Error, purchase result and
						// unavailability each dispose of it and clear the field.
						if (subscriptionHelper == null)
							subscriptionHelper = new SVipController(LotteryWheelActivity.this, new SVipController.LoadingCallback(LotteryWheelActivity.this) {
								@Override
								public void onAvailabilityChanged(boolean isAvailable) {
									if (isAvailable) {
										subscriptionHelper.handlePurchaseOutcome("com.jb.zcamera.subst.onsalevip2", true);
										/* post statistics for vip click */
										ProStatistics.logEventWithValue("svip_click", String.valueOf(8));
										ProStatistics.logEventWithValue("svip_click_sl_yearly", String.valueOf(8));

									} else {
										subscriptionHelper.dispose();
										subscriptionHelper = null;
									}
								}

								@Override
								public void onPurchaseResult(String sku, boolean purchased) {
									if (subscriptionHelper != null) {
										subscriptionHelper.dispose();
										subscriptionHelper = null;
									}

									ProStatistics.logEvent("custom_l_buy_vip_s");
									ProStatistics.logEventWithValue("svip_purchase", String.valueOf(8));

									if (purchased) {
										ProStatistics.logEventWithValue("svip_purchase_sl_yearly", String.valueOf(8));
									}
								}

								@Override
								public void onError(String reason) {
									if (subscriptionHelper != null) {
										subscriptionHelper.dispose();
										subscriptionHelper = null;
									}
								}
							}, 8);
						subscriptionHelper.startSetup();

						// The panel closes right after setup starts; the purchase outcome arrives
						// through the callbacks.
						setStartEnabled(true);
						vipView.setVisibility(View.GONE);
					}
				}
			};

			giveupButton.setOnClickListener(onClickListener);
			subscribeButton.setOnClickListener(onClickListener);
		}

		setStartEnabled(false);
		vipView.setVisibility(View.VISIBLE);
		ProStatistics.logEventWithValue("svip_enter", String.valueOf(8));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results of the purchase flow come back through onActivityResult and are forwarded to the
		// live controller.
		if (subscriptionHelper != null && subscriptionHelper.handleActivityResult(requestCode, resultCode, data)) {
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the first visible panel in the order card, VIP, filter, and re-enables
		// start; during the automatic first spin it is consumed so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (cardView != null && cardView.getVisibility() == View.VISIBLE) {
				cardView.setVisibility(View.GONE);
				setStartEnabled(true);
				return true;
			}
			if (vipView != null && vipView.getVisibility() == View.VISIBLE) {
				vipView.setVisibility(View.GONE);
				setStartEnabled(true);
				return true;
			}
			if (filterView != null && filterView.getVisibility() == View.VISIBLE) {
				stopDownloadProgress();
				filterView.setVisibility(View.GONE);
				setStartEnabled(true);
				return true;
			}
			if (autoStart)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Keeps the button's enabled state and its start or stop image in step.
	 */
	private void setStartEnabled(boolean enabled) {
		startButton.setEnabled(enabled);

		if (enabled)
			startButton.setImageResource(R.drawable.lottery_start_selector);
		else
			startButton.setImageResource(R.drawable.lottery_stop_selector);
	}

	/**
	 * Counts ticks during the balloon wait. With 1000 ms ticks the third tick calls showAd, and
	 * tickCount keeps rising so adLoadListener can tell that point has passed. onFinish shows the
	 * fallback dialog only if no ad was shown.
	 */
	class BalloonCountdownTimer extends CountdownTimer {
		int tickCount = 0;

		public BalloonCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tickCount++;
			// The equality check fires showAd exactly once from the timer; ads that load later go
			// through adLoadListener's >= check.
			if (tickCount == shownLimit) {
				showAd();
			}
		}

		@Override
		public void onFinish() {
			if (!adShown) {
				if (!isFinishing()) {
					showGosmsDialog();
				}
			}
			stopBalloonAnimation();
		}
	}

	/**
	 * First wrapper of the last SDK ad result; together with moduleDataItem it feeds the
	 * impression and click statistics. reloadAd leaves both fields set.
	 */
	private SdkAdSourceAdWrapper adWrapper;
	private BaseModuleDataItemBean moduleDataItem;

	/**
	 * Stores the loaded ad in the field that matches its kind, then shows it at once if the
	 * countdown has passed its third tick.
	 */
	private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {
		@Override
		public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adModuleInfoBean) {
			if (adModuleInfoBean != null) {
				// Type 2 carries an SDK ad object whose class selects the field. Other types carry
				// house ad entries, and the first entry is used only when it has an icon.
				if (adModuleInfoBean.getAdType() == 2) {
					SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
					moduleDataItem = adModuleInfoBean.getModuleDataItemBean();
					if (sdkAdSourceAdInfoBean != null && sdkAdSourceAdInfoBean.getAdViewList() != null && !sdkAdSourceAdInfoBean.getAdViewList().isEmpty()) {
						List<SdkAdSourceAdWrapper> adWrapperList = sdkAdSourceAdInfoBean.getAdViewList();
						// Only the first wrapper is used.
						adWrapper = adWrapperList.get(0);
						Object ad = adWrapper.getAdObject();
						if (ad instanceof NativeAd) {
							nativeAd = (NativeAd) ad;
							if (DebugLog.isEnabled()) {
								DebugLog.d(TAG, "试试手气Native广告位FB广告加载成功" + nativeAd.getId());
							}
						} else if (ad instanceof InterstitialAd) {
							interstitialAd = (InterstitialAd) ad;
							if (DebugLog.isEnabled()) {
								DebugLog.d(TAG, "试试手气Native广告位Admob全屏广告加载成功" + interstitialAd.getAdUnitId());
							}
						} else if (ad instanceof AdView) {
							adView = (AdView) ad;
							if (DebugLog.isEnabled()) {
								DebugLog.d(TAG, "试试手气Native广告位Admob Native广告加载成功" + adView.getAdUnitId());
							}
						}
					}

				} else {
					if (DebugLog.isEnabled()) {
						DebugLog.d(TAG, "试试手气Native广告位离线广告加载成功");
					}
					if (adModuleInfoBean.getAdInfoList() != null && adModuleInfoBean.getAdInfoList().size() > 0) {
						if (adModuleInfoBean.getAdInfoList().get(0) != null
								&& adModuleInfoBean.getAdInfoList().get(0).getIcon() != null) {
							adInfo = adModuleInfoBean.getAdInfoList().get(0);
						}
					}
				}

				if (!isFinishing()) {
					// 回调可能不在主线程
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Uses >= because the timer itself calls showAd only on the third
							// tick; an ad that loads later can be shown only through this path.
							if (countdownTimer != null && countdownTimer.tickCount >= shownLimit)
								showAd();
						}
					});
				}
			}
		}

		@Override
		public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
		}

		@Override
		public void onAdFail(int errorCode) {
		}

		@Override
		public void onAdShowed(Object ad) {
		}

		@Override
		public void onAdClicked(Object ad) {
			try {
				// Errors from the statistic call or the dismiss are caught and ignored.
				if (adWrapper != null && moduleDataItem != null) {
					AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
							fromEntrance ? AdConstants.ENTRANCE_PLACEMENT : AdConstants.DEFAULT_PLACEMENT);
				}

				if (!isFinishing() && nativeAdDialog != null && nativeAdDialog.isShowing()) {
					nativeAdDialog.dismiss();
				}

			} catch (Exception e) {
				// do nothing
			}

			if (DebugLog.isEnabled()) {
				DebugLog.d(TAG, "试试手气Native广告位SDK广告onAdClicked()");
			}
		}

		@Override
		public void onAdClosed(Object ad) {

		}
	};
}
