/*
 * Holds the server endpoint addresses, each built by prefixing a fixed path with basePre and
 * grouped in nested classes by feature area. fixUrl turns relative picture paths from the server
 * into absolute addresses on the same host. Event holds plain event names used on the EventBus
 * rather than addresses.
 */
package net.duohuo.magapp.net;

import android.text.TextUtils;

/**
 * Api统一类，包括各种接口 以类为区分域
 */
public class API {

	public static final String basePre = "http://app.portal.example/";
	public static String fixUrl(String pic) {
		if (TextUtils.isEmpty(pic)) {
			pic = "";
		} else if (!pic.startsWith("http://") && !pic.startsWith("https://")) {
			if (pic.startsWith("/")) {
				pic = "http://app.portal.example" + pic;
			} else {
				pic = basePre + pic;
			}
		}
		return pic;
	}
	/**
	 * Forum endpoints, plus the help list, which shares this group.
	 */
	public static class Discuss{
		public static final String forumlist = basePre + "s_bbs_forumlist"; 
		public static final String contentlist = basePre + "s_bbs_contentlist"; 
		public static final String bbsadd = basePre + "s_bbs_add"; 
		public static final String commentadd = basePre + "s_bbs_commentadd"; 
		public static final String foruminfo = basePre + "s_bbs_foruminfo"; 
		public static final String follow = basePre + "s_bbs_follow"; 
		public static final String followlist = basePre + "s_bbs_followlist"; 
		public static final String helplist = basePre + "s_cms_helplist"; 
		/**
		 * Unlike its neighbours, this value ends in "bbs-" rather than a complete endpoint name,
		 * so callers append to it.
		 */
		public static final String contentView = basePre + "bbs-"; 
	}
	public static class Info{
		public static final String info_index = basePre + "s_index_home"; 
	}
	public static class Mail{
		public static final String mail_index = basePre + "s_cms_mallhome"; 
		public static final String mobile_user_exchange = basePre + "s_user_exchange"; 
	}

	public static class OtherList{
		public static final String grouplist = basePre + "s_cms_grouplist"; 
		public static final String expresslist = basePre + "s_cms_expresslist"; 
		public static final String dingcanlist = basePre + "s_cms_dingcanlist"; 
		public static final String takeoutlist = basePre + "s_cms_takeoutlist"; 
		public static final String servicelist = basePre + "s_cms_servicelist"; 
		public static final String serviceconfig = basePre + "s_cms_serviceconfig";
		public static final String picshowlist = basePre + "s_cms_picshowlist";
		public static final String activitylist = basePre + "s_cms_activitylist";
	}

	/**
	 * App-wide endpoints for configuration, phone binding, verification codes, update checks,
	 * reports and attachment uploads.
	 */
	public static class Global{
		public static final String appaction = basePre + "s_index_appaction";
		public static final String bindphone = basePre + "s_index_bindphone";
		public static final String mobilecode = basePre  + "s_index_mobilecode";
		/**
		 * The field is spelled "upldatecheck" while the path it points to is s_index_updateconfig.
		 * Callers must use the field name exactly as spelled.
		 */
		public static final String upldatecheck  = basePre  + "s_index_updateconfig";
		public static final String config  = basePre  + "s_index_config";
		public static final String userreport  = basePre  + "s_index_userreport";
		public static final String uploadPic = basePre + "s_attachment_uploadpictrue";
		public static final String uploadVoice = basePre + "s_attachment_uploadatt";
	}
	/**
	 * Endpoints for shared posts, their comments, applause and labels.
	 */
	public static class Share{
		public static final String contentlist = basePre + "s_wshare_contentlist";
		/**
		 * indexnavi and headerlist resolve to the same address.
		 */
		public static final String indexnavi = basePre + "s_wshare_headerlist";
		public static final String detailview = basePre + "s_wshare_view";
		public static final String contentnewlist = basePre + "s_wshare_contentnewlist";
		public static final String contenthotlist = basePre + "s_wshare_contenthotlist";
		public static final String contentlabellist = basePre + "s_wshare_contentlabellist";
		public static final String headerlist = basePre + "s_wshare_headerlist";
		public static final String  add = basePre + "s_wshare_add";
		public static final String  del = basePre + "s_wshare_del";
		public static final String  comment = basePre + "s_wshare_comment";
		public static final String  applaud = basePre + "s_wshare_applaud";
		public static final String  commentlist = basePre + "s_wshare_commentlist";
		public static final String lablelist =  basePre + "s_wshare_lablelist";
		}
	public static class House{
		public static final String mapxflist =  basePre + "s_house_mapxflist";
		public static final String flaglist =  basePre + "s_house_home";
		public static final String cmslist =  basePre + "s_house_cmslist";
		public static final String tuanlist =  basePre + "s_house_grouplist";
		public static final String xinfanglist =  basePre + "s_house_xflist";
		
	} 
	/**
	 * User endpoints for login, registration, profile, fans, follows and reminders.
	 */
	public static class User{
		public static final String login = basePre + "s_user_login";
		public static final String regist = basePre + "s_user_regist";
		public static final String visitlist = basePre + "s_user_visitlist";
		public static final String attentionlist = basePre + "s_user_attentionlist";
		//与我相关,就是用户发帖所参与的帖子
		public static final String threadslist = basePre + "s_user_threadslist";
		//用户发帖
		public static final String userdiscuss = basePre + "s_user_postslist";
		//用户基本资料信息 用于更新本地信息
		public static final String info = basePre + "s_user_info";
		//获取用信息 包括好友
		public static final String detail = basePre + "s_user_detail";
		//批量获取用户信息,用于更新聊天通讯录 logo
		public static final String loadbyids = basePre + "s_user_detailbyid";
		//用户编辑 设置昵称等
		public static final String	edit = basePre + "s_user_edit";
		public static final String	fanslist = basePre + "s_user_fanslist";
		public static final String	fansadd = basePre + "s_user_fansadd";
		/**
		 * sharelist and friendsharelist sit under User but point to s_wshare and
		 * s_user_attentiondnamic paths.
		 */
		public static final String	sharelist = basePre + "s_wshare_contentuserlist";
		public static final String	nearlist = basePre + "s_user_nearlist";
		public static final String	sysmsgs = basePre + "s_msg_remindlist";
		public static final String	friendsharelist = basePre + "s_user_attentiondnamic";
		public static final String	fanscancel = basePre + "s_user_fanscancel";
	}
	
	
	/**
	 * Plain strings, not addresses. They are not prefixed with basePre because they are event
	 * names passed to EventBus.fireEvent.
	 */
	public static class Event{
		//EventBus事件名
		public static final String new_msg = "new_msg";
		public static final String discuss_cat_change = "discuss_cat_change";
		public static final String logout_out = "logout_out";
	}
}
