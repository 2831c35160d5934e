// Stand-in for the WOA sign-in service's internal class dt: the environment settings of each
// SDK mode (0 release, 1 test) and the status texts of the codes the stand-in answers.
package com.quararex.woa;

import java.util.HashMap;
import java.util.Map;

public class dt {
	// 每个模式的帐号存储、环境名、统计日志标签、票据日志标签
	public static final String[] d = { "woa_release", "woa_test" };
	public static final String[] h = { "正式环境", "测试环境" };
	public static final String[] f = { "woa_stat", "woa_stat_test" };
	public static final String[] q = { "woa_ticket", "woa_ticket_test" };
	public static int a = 0;
	public static int b = 0;
	public static int c = 1;
	public static String e = d[0];
	public static String i = h[0];
	public static String g = f[0];
	public static String r = q[0];
	public static final Map<Integer, String> t = new HashMap<Integer, String>();

	static {
		t.put(0, "成功");
		t.put(-10801002, "验证码错误，请重新输入");
		t.put(-10801003, "验证码已失效，请重新获取");
		t.put(-10801005, "用户名或密码错误");
		t.put(-10801007, "没有可自动登录的帐号");
		t.put(-10801008, "请先登录帐号");
		t.put(-10801011, "用户名已存在");
		t.put(-10801012, "帐号不存在");
		t.put(-10801023, "参数为空");
		t.put(-10801031, "登录验证已失效，请重新登录");
		t.put(-10801099, "SDK未初始化");
		t.put(-10801101, "本机未绑定手机号码，请输入手机号码");
		t.put(-10801102, "验证码已发送，请输入验证码");
		t.put(-10801104, "未获取到设备标识");
		t.put(-10801303, "未检测到SIM卡");
		t.put(-10801309, "飞行模式下无法使用手机登录");
		t.put(-10801310, "短信被拦截，请允许应用接收短信");
	}
}
