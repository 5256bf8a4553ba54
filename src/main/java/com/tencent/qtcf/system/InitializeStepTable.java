/*
 * Builds the fixed, ordered list of startup steps that set up the app's libraries against the
 * Application object. Each step subclasses the private InitStep, which maps Step's doWork onto
 * execute and reads the Application as the first step parameter. getSteps hands out the same
 * static list so a caller in this package can run it. Several steps depend on earlier ones:
 * AppConfig.loadConfigs and TLog.init run in the second step, before later steps read
 * AppConfig.isDebugMode or log through TLog. The directory step also comes before the image loader
 * and downloader steps that use CDirectoryUtil paths.
 */
package com.tencent.qtcf.system;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.base.PerformanceTool;
import com.tencent.common.base.QTActivity;
import com.tencent.common.beacon.BeaconHelper;
import com.tencent.common.beacon.NetworkStats;
import com.tencent.common.beacon.QtUncaughtExceptionHandler;
import com.tencent.common.debug.DebugHelper;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.network.Network;
import com.tencent.dslist.DSFragment;
import com.tencent.imageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.tencent.imageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.ImageLoaderConfiguration;
import com.tencent.imageloader.core.assist.QueueProcessingType;
import com.tencent.latte.im.LMLogger;
import com.tencent.latte.im.LatteIM;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qt.alg.util.Res;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.sns.ChannelEventDispatcher;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginservice.NetworkAddress;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.mta.MtaReport;
import com.tencent.qt.sns.network.ProtocolSender;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qt.sns.utils.CSmartNetworkSensor;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.step.CFContextAccessor;
import com.tencent.qtcf.step.Step;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tgp.cache.PoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用的初始化步骤表, 各步骤按表中的顺序依次执行. <br/><br/>
 * 
 * 修改步骤表时请注意步骤之间的执行顺序.
 * 
 * @see Step
 */
public class InitializeStepTable {

	/**
	 * Filled by the instance initializer of an anonymous ArrayList subclass, so a new step has to
	 * be inserted after every step whose setup it relies on.
	 */
	private static final List<Step<Application>> steps = new ArrayList<Step<Application>>() {
		// Declared because the anonymous subclass inherits ArrayList's Serializable.
		private static final long serialVersionUID = 1L;
		{
			this.add(new SmartProgressInitStep());
			this.add(new AppConfigLoggerInitStep());
			this.add(new VideoPlayerSdkInitStep());
			this.add(new MTAHelperInit());
			this.add(new BeaconInit());
			this.add(new CFSystemInitStep());
			this.add(new QTActivityInitStep());
			this.add(new DirectoryInitStep());
			this.add(new AlgorithmInitStep());
			this.add(new NetworkEngineInitStep());
			this.add(new ImageLoaderInitStep());
			this.add(new MtaReportInitStep());
			this.add(new ActivityTrackerInitStep());
			this.add(new DownloaderInitStep());
			this.add(new DSListFrameworkInitStep());
		}
	};
	
	/**
	 * Returns the shared list itself rather than a copy, so anything a caller adds or removes
	 * changes the table for every later caller.
	 */
	static List<Step<Application>> getSteps(){
		return steps;
	}
	
	/**
	 * Adapter between Step and the concrete steps: subclasses implement execute and call
	 * getApplication, which reads getParams()[0] without a length check, so a step may only run
	 * with the Application as its first parameter.
	 */
	private static abstract class InitStep extends Step<Application> {

		protected Application getApplication() {
			return this.getParams()[0];
		}

		protected abstract void execute();

		@Override
		protected void doWork() {
			execute();
		}
	}
	
	private static class DSListFrameworkInitStep extends InitStep {

		@Override
		protected void execute() {
			// Only the helper class is registered here, not an instance.
			DSFragment.setVisibleChangeListenerClazz(DSListFragmentReportHelper.class);
		}

		@Override
		protected String getName() {
			return "DSListFrameworkInit";
		}
	}
	
	private static class DownloaderInitStep extends InitStep {

		@Override
		protected void execute() {
			createDownloadDir();
		}
		
		@Override
		protected String getName() {
			return "Downloader Init";
		}
		
		/**
		 * 初始化下载目录
		 */
		private void createDownloadDir(){
			// The downloader cache lives in a downloader subfolder of CDirectoryUtil.cacheDir.
			File fileDir = new File(CDirectoryUtil.cacheDir, "downloader");
			// Any Exception from creating the folder or clearing the cache is swallowed and does
			// not reach the step runner.
			try {
				// A failed mkdirs is only logged at verbose level; the exists check below then
				// skips clearCache instead of failing.
				if (!fileDir.exists() && !fileDir.mkdirs()) {
					TLog.verbose("DownloaderInit", "error makdir");
				}
				if (fileDir.exists())
					Downloader.Config.clearCache(this.getApplication(),fileDir);
				
			} catch (Exception e) {
			}

		}
	}
	
	/**
	 * 性能工具及Activity生命周期跟踪的初始化步骤
	 * 
	 */
	private static class ActivityTrackerInitStep extends InitStep {

		@Override
		protected void execute() {
			// PerformanceTool is switched on only in debug mode, while DebugHelper.init runs in
			// every build.
			PerformanceTool.setEnabled(AppConfig.isDebugMode());
			DebugHelper.init(this.getApplication());
			//性能测试工具初始化
			if(AppConfig.isDebugMode()) {
				// enableMonitors is called only after init and only in debug mode.
				DebugHelper.enableMonitors(this.getApplication(), 35);
			}
		}
		
		@Override
		protected String getName() {
			return "ActivityLifeTracker Init";
		}
	}
	
	/**
	 * MTA上报模块初始化
	 */
	private static class MtaReportInitStep extends InitStep {

		@Override
		protected void execute() {
			MtaReport.setContext(getApplication());
		}

		@Override
		protected String getName() {
			return "MtaReport Init";
		}
	}
	
	/**
	 * 图片缓存机制初始化
	 * 
	 */
	private static class ImageLoaderInitStep extends InitStep {

		@Override
		protected void execute() {
			configureImageLoader();
		}
		
		@Override
		protected String getName() {
			return "ImageLoader Init";
		}

		/**
		 * Returns the per-app heap limit in megabytes, as reported by
		 * ActivityManager.getMemoryClass.
		 */
		private static int getMemoryClass(Context context) { 
		    return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass(); 
		  }
		
		/**
		 * 初始化图片缓存加载配置
		 */
		private void configureImageLoader() {
			
			int memoryClass = getMemoryClass(getApplication());
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplication());
			config.denyCacheImageMultipleSizesInMemory();
			// The memory cache gets a tenth of the heap limit in bytes: a memory class of 64 gives
			// 64*1024*1024/10 = 6710886 bytes, about 6.4 MB.
			int maxSize = memoryClass*1024*1024/10;
			config.memoryCache(new LRULimitedMemoryCache(maxSize));
			// Image files on disk are capped at 50*1024*1024 = 52428800 bytes inside
			// CDirectoryUtil.imageDir.
			config.discCache(new TotalSizeLimitedDiscCache(new File(CDirectoryUtil.imageDir), 50*1024*1024));
			// With LIFO, the most recently queued image request is processed first.
			config.tasksProcessingOrder(QueueProcessingType.LIFO);
			DisplayImageOptions.Builder def = new DisplayImageOptions.Builder();
			def.cacheInMemory(true);
			def.cacheOnDisk(true);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel with no alpha channel, instead of four for
			// ARGB_8888. Together with memory and disk caching, it becomes the default for display
			// calls that pass no options.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			def.decodingOptions(opt);
			config.defaultDisplayImageOptions(def.build());
			ImageLoader.getInstance().init(config.build());
		}
	}
	
	/**
	 * 网络引擎初始化.
	 */
	private static class NetworkEngineInitStep extends InitStep {

		@Override
		protected void execute() {
			// The network sensor is installed with the application context before the shared
			// engine is configured.
			Network.getInstance().setSensor(new CSmartNetworkSensor(getApplication().getApplicationContext()));
			//全局网络引擎配置
			configureNetworkEngine();
		}

		@Override
		protected String getName() {
			return "NetworkEngine Init";
		}
		
		private void configureNetworkEngine() {
			// 接收shareNetworkEngine的channel广播
			NetworkEngine.shareEngine().addBroadcastHandler(new ChannelEventDispatcher());
			
			// 网络流量和次数统计
			NetworkEngine.shareEngine().setFlowController(new NetworkStats());
			// Identifiers 2 and 3 get the same key from ProtocolSender, but only identifier 2 is
			// given proxy hosts below.
			NetworkEngine.shareEngine().setEncryptKey(2, ProtocolSender.encryptKey);
			
			NetworkEngine.shareEngine().setEncryptKey(3, ProtocolSender.encryptKey);
				
			List<NetworkAddress> addresses = ProtocolSender.getProxyAddresses();
			// Parallel arrays sized to the address list and filled in place by
			// NetworkAddress.split; an empty list yields empty arrays.
			String[] hosts = new String[addresses.size()];
			int[] ports = new int[addresses.size()];
			NetworkAddress.split(addresses, hosts, ports);
			NetworkEngine.shareEngine().setHosts(2, hosts, ports);
		}
	}
	
	
	/**
	 * 算法初始化.
	 */
	private static class AlgorithmInitStep extends InitStep {

		@Override
		protected void execute() {
			Res.init(getApplication());
		}
		
		@Override
		protected String getName() {
			return "Algorithm Init";
		}
	}
	
	/**
	 * 初始化文件夹
	 */
	private static class DirectoryInitStep extends InitStep {

		@Override
		protected void execute() {
			CDirectoryUtil.createAllDirectories();
		}

		@Override
		protected String getName() {
			return "Directory Init";
		}
	}
	
	private static class SmartProgressInitStep extends InitStep {

		@Override
		protected void execute() {
			com.tencent.qt.qtl.ui.component.base.QTProgressDialog.setLayoutResource(R.layout.layout_cf_progress_dialog);
		}
		
		@Override
		protected String getName() {
			return "SmartProgressInit";
		}
	}
	
	private static class QTActivityInitStep extends InitStep
	{

		@Override
		protected void execute()
		{
			QTActivity.setSkipLaunchRedirect(true);
		}

		@Override
		protected String getName()
		{
			return "QTActivity Init";
		}
		
	}
	
	/**
	 * 视频播放库的初始化
	 */
	private static class VideoPlayerSdkInitStep extends InitStep {

		@Override
		protected void execute() {
			TVK_SDKMgr.setDebugEnable(AppConfig.isDebugMode());
			// Every level of the video SDK's log goes to the matching TLog level with the tag
			// prefixed by QQVideo_, so a tag "net" appears as "QQVideo_net". Each method returns
			// 0.
			TVK_SDKMgr.setOnLogListener(new TVK_SDKMgr.OnLogListener() {
				@Override
				public int v(String tag, String msg) {
					TLog.verbose("QQVideo_" + tag, msg);
					return 0;
				}
				@Override
				public int d(String tag, String msg) {
					TLog.debug("QQVideo_" + tag, msg);
					return 0;
				}
				@Override
				public int i(String tag, String msg) {
					TLog.info("QQVideo_" + tag, msg);
					return 0;
				}
				@Override
				public int w(String tag, String msg) {
					TLog.warn("QQVideo_" + tag, msg);
					return 0;
				}
				@Override
				public int e(String tag, String msg) {
					TLog.error("QQVideo_" + tag, msg);
					return 0;
				}
			});
			
			// initSdk is called only after the debug flag and the log listener have been set.
			TVK_SDKMgr.initSdk(getApplication(), "YOUR_TVK_SDK_KEY", "");
		}

		@Override
		protected String getName() {
			return "VideoPlayerSDK Init";
		}
		
	}
	
	/**
	 * CF系统核心模块的初始化.
	 */
	private static class CFSystemInitStep extends InitStep {

		@Override
		protected void execute() {
			// Logging and barcode setup, the context accessor and the broadcast receivers are
			// initialized in that order, each with the same Application.
			CFSystemCore.initLogAndBarcode(getApplication());
			CFContextAccessor.initialize(getApplication());
			CFCargo.registerReceivers(getApplication());
		}
		
		@Override
		protected String getName() {
			return "CFSystem Init";
		}
	}
	
	public static class CFUncaughtExceptionHandler extends QtUncaughtExceptionHandler {

		public CFUncaughtExceptionHandler(String logDir) {
			super(logDir);
		}
		
		@Override
		protected String getExtraMessage(){
			// Adds the WebView crash extra message to crash reports, looked up with whatever
			// context CFContext holds when this is called.
			return WebView.getCrashExtraMessage(CFContext.getContext());
		}
	}
	
	public static class BeaconInit extends InitStep {
		@Override
		protected String getName() {
			return "BeaconInit Init";
		}
		
		@Override
		protected void execute() {
			// The handler is built with CDirectoryUtil.logDir. The channel is passed exactly as
			// read, without the null-to-empty substitution MTAHelperInit performs.
			String logDir = CDirectoryUtil.logDir;
			BeaconHelper.init(CFSystemUtils.readChannel(getApplication()), false, getApplication(), 
					new CFUncaughtExceptionHandler(logDir));
		}
	}
	
	/**
	 * 腾讯移动分析MTA的初始化
	 */
	public static class MTAHelperInit extends InitStep {

		@Override
		protected void execute() {
			String channel = CFSystemUtils.readChannel(getApplication());
			// A missing channel becomes an empty string, so both the log line and MtaHelper.init
			// receive a non-null value.
			if(channel == null){
				channel = "";
			}
			TLog.info("MTAHelper", "App channel:"+channel);
			MtaHelper.init(getApplication(), false, channel);
			CFMTAHelper.setContext(getApplication());
		}
		
		@Override
		protected String getName() {
			return "MTAHelper Init";
		}
	}
	
	/**
	 * Forwards LatteIM log output to TLog, always at verbose level. initLogger registers it as a
	 * class object rather than as an instance.
	 */
	public static class TLogLoggerBridge implements LMLogger.LoggerInterface {
		@Override
		public void print(String tag, String log) {
			TLog.verbose(tag, log);
		}
	}
	
	/**
	 * 初始化配置与log设置
	 */
	private static class AppConfigLoggerInitStep extends InitStep {

		@Override
		protected void execute() {
			// Configs are loaded first because isDebugMode is read right below by PoolManager.init
			// and by the steps that follow.
			AppConfig.loadConfigs();
			initLogger();
			PoolManager.init(getApplication(), CDirectoryUtil.cacheDir, AppConfig.isDebugMode());

			// The X5 callbacks only log completion and whether the X5 core is in use; nothing in
			// this step waits for them.
			QbSdk.initX5Environment(getApplication(), new QbSdk.PreInitCallback() {
				@Override
				public void onCoreInitFinished() {
					TLog.info("QbSdk","onCoreInitFinished");
				}

				@Override
				public void onViewInitFinished(boolean isX5Core) {
					TLog.info("QbSdk","onViewInitFinished:"+ isX5Core);
				}
			});
		}

		@Override
		protected String getName() {
			return "AppConfigAndLogger Init";
		}
		
		/**
		 * 初始化log设置
		 */
		private void initLogger() {
			// Uses CFApplication.getInstance() instead of the step's Application parameter. Log
			// files go under CDirectoryUtil.logDir.
			TLog.init(CFApplication.getInstance(), true, CDirectoryUtil.logDir, "cf");
			LatteIM.getInstance().setLogger(TLogLoggerBridge.class);
		}
	}
}
