/*
 * Records uncaught exceptions in a log file in the app's private files directory and uploads that
 * file. init installs the singleton as the default handler, keeps the previous one, reads settings
 * and uploads any log left from an earlier run. On a crash, package, device and build details plus
 * the stack trace are built in memory, appended to the file and uploaded, and then the crash is
 * passed to the previous handler. The file is deleted only after the server answers, so reports
 * gather in it until an upload succeeds.
 */
package com.sellevo.dr.crash;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.sellevo.dr.config.AppConfig;
import com.sellevo.dr.cache2.ImageLoader;
import com.sellevo.dr.net.DRBindingTarget;
import com.sellevo.dr.util.DRUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static final String TAG = "DRCrashHandler";
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
	/**
	 * This is the single instance; getLogFile reads its context, so the log path depends on init
	 * having run.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();
	
	/**
	 * This is the handler that was default before init; it is given each crash after logging and
	 * may be null.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	private Context context;
	
	public static CrashHandler getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Returns CrashLog.log under DRLog/CrashLog in the app's files directory, or null before init
	 * or when that directory is unavailable.
	 */
	private static File getLogFile(){
		final Context ctx = INSTANCE.context;
		if(ctx != null && ctx.getFilesDir() != null){
			//保存在应用私有存储目录
			return new File(ctx.getFilesDir(), "DRLog/CrashLog/CrashLog.log");
		}
		return null;
	}
	/**
	 * 初始化
	 */
	public final void init(final Context context)
	{
		// A null context returns before the handler is installed.
		if(context == null) return;
		
		// Keeps the current default handler so the crash can be passed on after it is logged; a
		// second init keeps the one it had, as passing the crash on to itself would never end.
		if(Thread.getDefaultUncaughtExceptionHandler() != this){
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		// uncaughtException uses this context for the package manager and the system services.
		this.context = context;
		// the upload address (DR_SERVER) is read here, as init may come before AppConfig.init
		AppConfig.readSettings(context);
		
		// This runs after context is set, since getLogFile needs it.
		checkLastCrash();  //检查上次是否崩溃
	}
	
	/**
	 * 每次启动SDK检查上次是否崩溃过，若崩溃过先上传上次的崩溃信息
	 */
	private synchronized void checkLastCrash()
	{
		File localLog = getLogFile();
		if(localLog != null && localLog.exists())
		{
			uploadLastCrash();
		}
	}
	

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// These are declared outside the try so the second block can write whatever the first one
		// built.
		FileWriter writer = null;
		StringWriter sw = null;
		try {
			//收集设备信息
			final Date crashTime = new Date();
			//所有崩溃都追加保存到同一个文件
			final File crashFile = getLogFile();
			// With no log file nothing is recorded, but the crash is still passed on.
			if (crashFile != null) {
				if (!crashFile.getParentFile().exists()) {
					crashFile.getParentFile().mkdirs();
				}
				if (!crashFile.exists()) {
					crashFile.createNewFile();
				}
				sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				// The file is opened in append mode, so reports not yet uploaded stay ahead of the
				// new one.
				writer = new FileWriter(crashFile, true);
				pw.println(" Date:" + DATE_FORMAT.format(crashTime));
				pw.println("---------------"+"System Infomation"+ "---------------");
				final String pkgName = context.getPackageName();
				pw.println(" AppPkgName:" + pkgName);
				//写入SDK版本号和APPID
				pw.println(" DR_SDK_VERSION:1.2.1");
				pw.println(" APPID:" + AppConfig.getAppId());
				
				try {
					final PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
					pw.println(" VersionCode:" + pi.versionCode);
					pw.println(" VersionName:" + pi.versionName);
					// Debuggable is read from the FLAG_DEBUGGABLE bit of the application flags.
					final boolean debug = (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
					pw.println(" Debug:" + debug);
				} catch (Exception e) {
					// Any failure reading package info writes placeholder values so the report
					// continues.
					pw.println(" VersionCode:-1");
					pw.println(" VersionName:null");
					pw.println(" Debug:Unkown");
				}
				pw.println(" imei:" + getImei(context));
				// Each system property is requested with "unknown" as its default value.
				pw.println(" Board:" + SystemPropertyReader.get("ro.product.board","unknown"));
				pw.println(" ro.bootloader:" + SystemPropertyReader.get("ro.bootloader","unknown"));
				pw.println(" ro.product.brand:" + SystemPropertyReader.get("ro.product.brand","unknown"));
				pw.println(" ro.product.cpu.abi:" + SystemPropertyReader.get("ro.product.cpu.abi","unknown"));
				pw.println(" ro.product.cpu.abi2:" + SystemPropertyReader.get("ro.product.cpu.abi2","unknown"));
				pw.println(" ro.product.device:" + SystemPropertyReader.get("ro.product.device","unknown"));
				pw.println(" ro.build.display.id:" + SystemPropertyReader.get("ro.build.display.id","unknown"));
				pw.println(" ro.build.fingerprint:" + SystemPropertyReader.get("ro.build.fingerprint","unknown"));
				pw.println(" ro.hardware:" + SystemPropertyReader.get("ro.hardware","unknown"));
				pw.println(" ro.build.host:" + SystemPropertyReader.get("ro.build.host","unknown"));
				pw.println(" ro.build.id:" + SystemPropertyReader.get("ro.build.id","unknown"));
				pw.println(" ro.product.manufacturer:" + SystemPropertyReader.get("ro.product.manufacturer","unknown"));
				pw.println(" ro.product.model:" + SystemPropertyReader.get("ro.product.model","unknown"));
				pw.println(" ro.product.name:" + SystemPropertyReader.get("ro.product.name","unknown"));
				pw.println(" gsm.version.baseband:" + SystemPropertyReader.get("gsm.version.baseband","unknown"));
				pw.println(" ro.build.tags:" + SystemPropertyReader.get("ro.build.tags","unknown"));
				pw.println(" ro.build.type:" + SystemPropertyReader.get("ro.build.type","unknown"));
				pw.println(" ro.build.user:" + SystemPropertyReader.get("ro.build.user","unknown"));
				pw.println(" ro.build.version.codename:" + SystemPropertyReader.get("ro.build.version.codename","unknown"));
				pw.println(" ro.build.version.incremental:" + SystemPropertyReader.get("ro.build.version.incremental","unknown"));
				pw.println(" ro.build.version.release:" + SystemPropertyReader.get("ro.build.version.release","unknown"));
				pw.println(" ro.build.version.sdk:" + SystemPropertyReader.get("ro.build.version.sdk","unknown"));
				pw.println("\n\n"+ "------------" + "Exception" + "-----------"+ "\n\n");
				pw.println("---------Exception message:" + ex.getLocalizedMessage()+"\n");
				pw.println("---------Exception StackTrace:");
				pw.println(" Process:" + getProcessName() + ", PID:" + Process.myPid()+"\n");
				ex.printStackTrace(pw);
				// Closing pw only moves the text into sw; nothing reaches the file until the block
				// below.
				pw.close();
			}
		} catch (Throwable t) {
		}
		try {
			// Both are set once the file is open, so any part of the report built before an error
			// is still written.
			if(sw != null && writer != null){
				writer.write(sw.toString());
				writer.flush();
				writer.close();
				sw.close();
				// The upload reads the whole file, so it also carries earlier reports still kept
				// there.
				uploadLastCrash();
			}
		} catch (IOException e) {
		}
		// The previous handler is called last, after logging and the upload request.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
	/**
	 * 日志上传接口
	 */
	private synchronized void uploadLastCrash()
	{
		// This shares its lock with checkLastCrash, so a startup check and a crash upload never
		// read the file at the same time.
		final File logFile = getLogFile();
		if(logFile == null) return;
			//上传日志
			StringBuffer report = null;
			try {
				FileReader fr = new FileReader(logFile);
				BufferedReader br = new BufferedReader(fr);
				String line;
				report = new StringBuffer();
				// readLine strips line terminators, so each line gets its newline back.
				while ((line = br.readLine()) != null) {
					report.append(line).append('\n');
				}
				fr.close();
				br.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The file is deleted once the server has answered the upload. Until then, and when it
			// was not read, the network is gone or the upload failed, it stays for the next
			// checkLastCrash.
			if(report != null && DRUtil.isNetworkAvailable(context))
			{
				// The file text is sent to the configured log upload URL through the shared
				// ImageLoader.
				ImageLoader.getInstance().loadWithParams(AppConfig.getLogUploadUrl(), report.toString(), false, new DRBindingTarget() {
					@Override
					public void onLoaded(String url, Object data) {
						logFile.delete();
					}

					@Override
					public void onLoadError(Throwable error) {
					}
				});
			}
		
	}
	
	
	/**
	 * 获取手机的IMEI号码; "unknown" when the app may not read it, so the report goes on.
	 */
	private static String getImei(final Context context) {
		try {
			return  ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return "unknown";
		}
	}
	
	/**
	 * 获得当前进程的名称
	 */
	private String getProcessName(){
		String processName = null;
		// Searches the running processes for the current PID and returns its name, or null when
		// none matches.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (Iterator<RunningAppProcessInfo> iterator = processes.iterator(); iterator
				.hasNext();) {
			RunningAppProcessInfo info = iterator.next();

			if (info.pid == Process.myPid()) {

				processName = info.processName;
				break;
			}
		}
		return processName;
	}
	
}
