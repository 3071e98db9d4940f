/*
 * Runs after a network response has been handled by the base GlobalHandler. It keeps the stored
 * unread-message count in step with the server and surfaces server messages as toasts. When a
 * successful reply carries a changed "msgcount", the new count is saved to UserPerference and a
 * new_msg event is fired. Replies with code "100", and every failed reply, show the response
 * message.
 */
package net.duohuo.magapp.net;

import android.content.Context;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.annotation.FieldsInjectable;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.net.GlobalHandler;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.perference.UserPerference;

import org.json.JSONObject;

public class MyGolbalHander extends GlobalHandler implements FieldsInjectable {
	@Inject
	UserPerference perference;
	@Inject
	EventBus bus;
	@Override
	public void doInUI(Context c, Response response, Integer transfer) {
		super.doInUI(c, response, transfer);
		if(response.isSuccess()){
			JSONObject jo = response.jSON();
			if(jo.has("msgcount")){
				int msgcount =  JSONUtil.getInt(jo,"msgcount");
				// The event fires only when the count differs from the stored one, so repeated
				// identical counts do not wake listeners again.
				if(msgcount!=perference.msgcount){
				perference.msgcount = msgcount;
				perference.commit();
				bus.fireEvent(API.Event.new_msg);
				}
			}
			if(jo.has("code")){
				String code = JSONUtil.getString(jo, "code");
				// Successful replies toast only for code "100". Other codes pass silently.
				if("100".equals(code)){
				Ioc.get(IDialog.class).showToastShort(c, response.getMsg());
				}
			}
		}else{
			Ioc.get(IDialog.class).showToastShort(c, response.getMsg());	
		}

		
		
	}

	@Override
	public void injected() {
	}

}
