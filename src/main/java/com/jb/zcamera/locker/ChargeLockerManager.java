/*
 * Lazily created singleton that starts or stops the charge-locker library according to the locker
 * ad switch. For some channels it also waits a configured number of hours after first start. start
 * must run before refreshLocker does anything; while the remaining delay is positive,
 * refreshLocker keeps the locker stopped and reschedules itself on the UI thread. lockerStarted
 * records whether initAPI has run, so start and stop are not repeated, and the methods that read
 * or change lockerRequested or lockerStarted synchronize on the instance.
 */
package com.jb.zcamera.locker;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.buychannel.AdConfig;
import com.jb.zcamera.channel.ChannelUtil;
import com.jb.zcamera.charge.ChargeConfig;
import com.jb.zcamera.config.ConfigManager;
import com.jb.zcamera.utils.AppInstallChecker;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.utils.TimeUtil;
import com.jiubang.commerce.dyload.pl.chargelocker.CLProductType;
import com.jiubang.commerce.dyload.pl.chargelocker.ChargeLockerAPI;

import java.util.concurrent.TimeUnit;

/**
 * Locker操作 管理器
 */
public class ChargeLockerManager {
	
	private static final String TAG = ChargeLockerManager.class.getSimpleName();
	private static ChargeLockerManager instance;
	
	private boolean lockerRequested;
	private boolean lockerStarted;
	
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshLocker();
		}
	};

	private ChargeLockerManager() {
		
	}
	
	public static synchronized ChargeLockerManager getInstance() {
		if (instance == null) {
			instance = new ChargeLockerManager();
		}
		return instance;
	}
	
	/**
	 * 开始LockerApi的调用。
	 */
	public synchronized void start() {
		// Repeated calls are ignored; only the first enables refreshLocker.
		if (lockerRequested) {
			return;
		}
		lockerRequested = true;
		refreshLocker();
	}
	
	/**
	 * 刷新Locker状态。
	 * 将根据需要显示Locker的具体接口根据情况调用。
	 */
	public synchronized void refreshLocker() {
		if (!lockerRequested) {
			return;
		}
		
		CameraApp.removeRunnable(refreshTask);
		
		// 根据锁屏广告开关处理Locker逻辑
		if (AdSwitch.isLockerOn()) { // 开启锁屏
			if (ChannelUtil.needDelayStart()) { // 根据条件定期检查初始化API
				long delay = getNextCheckDelay();
				if (delay < 0) {
					stopLockerService();
				} 
				else if(delay == 0) {
					startLockerService();
				} else {
					stopLockerService();
					// Example: with a 24-hour interval and 23 hours elapsed, the delay is one
					// hour. The check reruns one second later, when getNextCheckDelay returns 0,
					// and the locker starts.
					CameraApp.postDelayedRunOnUiThread(refreshTask, delay + 1000);
				}
			} else { // 直接调用初始化API
				startLockerService();
			}

		} else { // 关闭锁屏
			stopLockerService();
		}
	}
	
	public synchronized void startLockerService() {
		if (!lockerStarted) {
			// 初始化Loker
			if (ConfigManager.getInstance().getBoolean("广告日志开关")) {
				ChargeLockerAPI.setShowLog(CameraApp.getApplication(), true);
			}
			
			ChargeLockerAPI.initAPI(CameraApp.getApplication(), CLProductType.ZeroCamera,
					AppInstallChecker.getDeviceId(), TimeUtil.getFirstStartTime(),
					TimeUtil.isUpgraded() ? 2 : 1, AdConfig.getBuyChannel(), "19",
					ChannelUtil.getChannel(), "1");
			// Marked started only after initAPI, so stopLockerService and updateBuyChannel act
			// only after a successful init call.
			lockerStarted = true;
		}
	}
	
	public synchronized void stopLockerService() {
		if (lockerStarted) {
			// 停止Locker
			ChargeLockerAPI.stopChargeLockerService(CameraApp.getApplication(), 0);
			lockerStarted = false;
		}
	}
	
	public synchronized boolean isLockerStarted() {
		return lockerStarted;
	}
	
	/**
	 * 清楚Locker的本地Http启动状态记录。本方法只会执行一次。
	 */
	public void clearLocalHttpConfig() {
		if (!ShareRecorder.isLockerConfigCleared()) {
			ShareRecorder.setLockerConfigCleared(true);
			ChargeLockerAPI.clearLocalHttpConfig(CameraApp.getApplication());
		}
	}
	
	/**
	 * Locker更新Channel
	 */
	public synchronized void updateBuyChannel() {
		if (lockerStarted) {
			ChargeLockerAPI.setBuychannel(CameraApp.getApplication(), CLProductType.ZeroCamera, AdConfig.getBuyChannel());
		}
	}
	
	/**
	 * 查询是否展示锁屏开关
	 */
	public synchronized boolean canShowUserSwitch() {
		// The locker must be started, config must not hide the switch, and the library must allow
		// it.
		return !AdConfig.isLockerSwitchHidden() && ChargeLockerManager.getInstance().isLockerStarted()
				&& ChargeLockerAPI.canShowUserLockerSwitch(CameraApp.getApplication());
	}
	
	public boolean getLockerSwitch() {
		return ChargeLockerAPI.getLockerSwitch(CameraApp.getApplication(),
				CLProductType.ZeroCamera, "1");
	}
	
	public void setLockerSwitch(boolean isOpen) {
		ChargeLockerAPI.setLockerSwitch(CameraApp.getApplication(),
				CLProductType.ZeroCamera, "1", isOpen);
	}

	public void setShowLog(boolean isShowLog) {
		ChargeLockerAPI.setShowLog(CameraApp.getApplication(), isShowLog);
	}


	/**
	 * 返回下一次检查时间间隔。
	 * 单位：毫秒
	 * 0：可以立即请求
	 * 负数：不需要请求
	 */
	public long getNextCheckDelay() {
		int intervalInHours = ChargeConfig.getInstance().getHours();
		long min = -1;
		
		if (intervalInHours < 0) {
			// 配置为负数，不请求
			min = -1;
		} else if (intervalInHours == 0) {
			// 配置0，立即请求
			min = 0;
		} else {
			long cur = System.currentTimeMillis();
			long pre = TimeUtil.getFirstStartTime();
			long interval = TimeUnit.HOURS.toMillis(intervalInHours);
			
			// Example: 12 hours configured and first start 5 hours ago leaves 7 hours in
			// milliseconds. After 13 hours the difference is negative and is clamped to 0.
			min = interval - (cur - pre);
			if (min < 0) { // 已经过了请求时间间隔
				min = 0;
			}
		}
		return min;
	}

	/**
	 * A VIP was bought: the locker follows the ad switch again.
	 */
	public void onVipPurchased() {
		refreshLocker();
	}
}
