/*
 * Looks up resource ids by name through reflection on the application package's generated R$id and
 * R$layout classes.
 */
package net.duohuo.uikit;

import net.duohuo.dhroid.ioc.Ioc;

public class UIKit {
	 /**
	  * 获取资源id
	  * @param id
	  * 资源名称
	  * @return
	  */
	public static int getId(String id){
		int rid=0;
		String R=Ioc.getApplicationContext().getPackageName()+".R$id";
		try {
			Class clazz =  Class.forName(R);
			// getInt(null) reads the static field; a missing class or field becomes a
			// RuntimeException without its cause.
			rid = clazz.getDeclaredField(id).getInt(null);
		} catch (Exception e) {
			throw new RuntimeException();
		}
		return rid;
	}
	/**
	 * Same lookup as getId, but in the layout resources.
	 */
	public static int getLayout(String layout){
		int rid=0;
		String R=Ioc.getApplicationContext().getPackageName()+".R$layout";
		try {
			Class clazz =  Class.forName(R);
			rid = clazz.getDeclaredField(layout).getInt(null);
		} catch (Exception e) {
			throw new RuntimeException();
		}
		return rid;
	}
}
