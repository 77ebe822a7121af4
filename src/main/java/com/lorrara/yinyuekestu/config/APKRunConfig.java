/*
 * Collects run-mode codes, the preferences file name, a run counter, the student role code and the
 * download file name.
 */
package com.lorrara.yinyuekestu.config;

/**
 * 
 * APK运行的一些基本配置.
 *
 */
public class APKRunConfig {

	/**
	 * 是否是调试模式
	 */
	public static final int RUN_DEBUG = 1;
	/**
	 * Codes 1, 2 and 3 are distinct; RUN_MODE is a compile-time constant, so it is inlined into
	 * callers.
	 */
	public static final int RUN_PRODUCT = 2;
	public static final int RUN_NEICHE = 3;
	//最终打包一定要改为发布模式
	public final static int RUN_MODE = RUN_DEBUG;
	/**
	 * Share preferences file name.
	 */
	public static final String SHAR_PREF_FILE_NAME = "SharedPreferencesFileName";
	
	/**
	 * 运行的次数，此属性存放在 shared preferences
	 */
	public static int RUN_TIMES = 0;
	
	
	/**
	 * 用户角色,学生端
	 */
	public final static String USER_ROLE_STUDENT = "0";
	
	/**
	 * 用于存储下载的文件的命名
	 */
	public final static String saveFileName = "yinyuekestu.apk";
}
