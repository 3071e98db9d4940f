/*
 * On application start, this class sets the global paging, response, database and network
 * constants and initializes the injection container with this application. It then configures the
 * shared image loader and registers singleton implementations for the database, dialogs, the
 * global handler, value fixing and global request parameters. It finishes by setting up jump
 * actions and the push agent. The order matters: the container must be initialized before anything
 * is fetched from it, and the constants must be set before the objects that read them are created.
 */
package net.duohuo.magapp;

import com.easemob.chatuidemo.DemoApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.socialize.utils.Log;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.GlobalHandler;
import net.duohuo.dhroid.net.GlobalParams;
import net.duohuo.magapp.aidangjia.receiver.MyPushIntentService;
import net.duohuo.magapp.net.MyGolbalHander;
import net.duohuo.magapp.net.MyGolbalParams;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.magapp.view.dialog.MagDialogImp;

public class MajiaApplication extends DemoApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 基础通用配置----------------------------
		Const.netadapter_page_no = "p";
		Const.netadapter_step = "step";
		Const.response_data = "data";
		Const.netadapter_step_default = 20;
		Const.netadapter_json_timeline = "pubdate";
		// This value is read lazily by the DhDB prepare callback below, so it must be set before
		// the first DhDB instance is created.
		Const.DATABASE_VERSION = 22;
		Const.net_pool_size = 30;
		Const.net_error_try = true;
		// This must run before the VF binding is used, because VF's static initializer reads the
		// application context from Ioc.
		Ioc.initApplication(this);
		// The loader uses three worker threads and a memory cache of about 1.5 MB. It keeps one
		// decoded size per image in memory and names disk-cache files by the MD5 of their URI.
		ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPoolSize(3)
		.threadPriority(3)
		.memoryCacheSize(1500000) // 1.5 Mb
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.build();
		// The image loader must be initialized here, before any screen or VF option set asks it to
		// display an image.
		ImageLoader.getInstance().init(imageconfig);
		
		// Database----------------------------------------
		IocContainer.getShare()
				.bind(DhDB.class)
				.to(DhDB.class)
				.scope(Instance.InstanceScope.SCOPE_SINGLETON)
				.perpare(new Instance.PerpareAction() {
					// This runs once, when the singleton DhDB is first created, and opens the
					// database under the fixed name with the version set above.
					@Override
					public void perpare(Object obj) {
						DhDB db = (DhDB) obj;
						db.init("dhdbname", Const.DATABASE_VERSION);
					}
				});
		
        // Each binding maps a concrete class to the framework interface as a singleton, so every
        // lookup of IDialog, GlobalHandler, ValueFix or GlobalParams gets the same shared
        // instance.
        Ioc.bind(MagDialogImp.class).to(IDialog.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);
        Ioc.bind(MyGolbalHander.class).to(GlobalHandler.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);
        Ioc.bind(VF.class).to(ValueFix.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);
        Ioc.bind(MyGolbalParams.class).to(GlobalParams.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);
        UserPerference perference = Ioc.get(UserPerference.class);
        
        //友盟
        Log.LOG= true;
        JumpUtil.initJumpAction();
        
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Debug mode is on and a custom intent service replaces the default handling of incoming
        // push messages.
        mPushAgent.setDebugMode(true);
        String pkgs[] = new String[] { "net.duohuo.magapp" };
		Const.ioc_instal_pkg = pkgs;
		//自定义消息接收
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        
	}
}
