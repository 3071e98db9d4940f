/*
 * Supplies the parameters added to every request: app version code, client type, session token
 * and, when it has changed, the user's location. The constructor injects the location component
 * and preferences, then reads the version code once. getGlobalParams refreshes location at most
 * every 30 minutes and remembers the last coordinates it sent.
 */
package net.duohuo.magapp.net;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.net.GlobalParams;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.uikit.util.LocationCmp;

/**
 * 全局参数
 */
public class MyGolbalParams extends GlobalParams {
	@Inject
	LocationCmp locationcmp;
	@Inject
	UserPerference perference;

	public MyGolbalParams() {
		InjectUtil.inject(this);
		
		PackageManager packageManager = IocContainer.getShare()
				.getApplicationContext().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(IocContainer.getShare()
					.getApplicationContext().getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The version code is read once here and reused for every request.
		version = packInfo.versionCode + "";
		
	}
	double lat;
	double lng;
	/**
	 * Time of the last location request. It starts at 0, so the first getGlobalParams call always
	 * triggers a request.
	 */
	long time;
	String version ;

	@Override
	public Map<String, String> getGlobalParams() {
		// 定时30分钟更新经纬度
		if (System.currentTimeMillis() - time > 1000 * 60 * 30) {
			locationcmp.requestLocattion();
			time = System.currentTimeMillis();
		}
		Map<String, String> map = new HashMap<String, String>();
		
		// getLocation may still return a cached or null fix, because the request above is not
		// awaited.
		BDLocation location = locationcmp.getLocation();
		if (location != null) {
			// ulat and ulng are sent only when the coordinates differ from those last sent.
			// Requests in between carry no location.
			if (lat != location.getLatitude()
					|| lng != location.getLongitude()) {
				map.put("ulat", location.getLatitude() + "");
				map.put("ulng", location.getLongitude() + "");
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
		}
		map.put("version", version);
		map.put("clienttype", "android");
		// The token is read on every call, so a new token saved after login is used at once.
		map.put("_token", perference.token);
		return map;
	}

}
