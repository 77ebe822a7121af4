package com.lorrara.yinyuekestu.config;

/**
 * 
 * share preferences 相关的键值.
 *
 */
public class SharedPreferencesKey {
	
	/**
	 * 添加私有构造方法，防止该类被实例化
	 */
	private SharedPreferencesKey(){
		
	}
	/**
	 * 运行的次数
	 */
	public static final String RUN_TIME = "run_times";
	
	/**
	 * 账号
	 */
	public static final String ACCOUNT = "student_user_account";

	/**
	 * 密码
	 */
	public static final String PASSWORD = "student_user_password";

	/**
	 * 服务端返回的学生uid
	 */
	public static final String USER_SUID = "student_uid";

	/**
	 * 服务端返回的可用金额数量
	 */
	public static final String AMOUNTNUM = "useable_amount_num";
}
