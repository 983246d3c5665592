/*
 * Turns numeric message codes posted to this Handler into calls on the iGame singleton for
 * billing, login, logout, registration, order checks, offer wall, invites and purchase events. The
 * constructor starts the PB and Flurry sessions and uses a preference flag to send the channel to
 * Flurry only on the first launch. A code-1 purchase Bundle is copied into fields that payByOther
 * then reads, so that method depends on handleMessage filling them first.
 */
package com.veltevio.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.PBAppInfo;
import org.cocos2dx.PBInstance;
import org.motu.iGame.iGame;

public class MessageHandler extends Handler implements Configuration{


	private Context iContext;
	private String productName;
	private String order;
	private Dialog purchaseDialog;
	private SharedPreferences sharedPreferences;
	private double price;
	private String userID;
	private String token;
	private String productID;
	private String ext1;
	private String ext2;
	private String ext3;
	/**
	 * The context is cast to Activity for PBAppInfo, so passing any other Context throws
	 * ClassCastException.
	 */
	public MessageHandler(Context aContext){
		
		iContext = aContext;
		// The preference file is named after the package and holds the first_open flag.
		sharedPreferences = iContext.getSharedPreferences(iContext.getPackageName(), Context.MODE_PRIVATE);
		//for userTrack
		PBAppInfo info = new PBAppInfo((Activity) iContext,"YOUR_PB_APP_ID", "800043");

		PBInstance.initialized(info);
		PBInstance.AppSessionStart();
		
		
		FlurryAgent.onStartSession(iContext, "YOUR_FLURRY_API_KEY");
		
		// report the channel to Flurry only on the first launch
		if (sharedPreferences.getBoolean("first_open", true)) {
			String channelID = "800043";
			sendFlurryMessage("Channel info", channelID);
			// commit writes the flag synchronously, so later launches skip this block.
			sharedPreferences.edit().putBoolean("first_open", false).commit();
		}
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		

		case 1:
			Bundle purchaseBundle = (Bundle) msg.obj;
			productName = purchaseBundle.getString("productName");
			// The price string is parsed as an int and widened, so "30" becomes 30.0, and a
			// missing or non-numeric price throws NumberFormatException.
			price = Integer.parseInt(purchaseBundle.getString("price"));
			order = purchaseBundle.getString("order");
			productID = purchaseBundle.getString("productID");
			ext1 = purchaseBundle.getString("ext1");
			ext2 = purchaseBundle.getString("ext2");
			ext3 = purchaseBundle.getString("ext3");
			Log.e("ljk","ext3:" + ext3);
			Log.e("ljk","order:" + order);

	         payByOther(productName,order) ;

				break;
		case 2:
			Login();
			break;
		case 6:
			Log.e("ljk", "java call----------> logout");
           	
			Logout();
			break;
		case 5:
			iGame.getInstance().sendRegistration();
			break;
		case 7:
			iGame.getInstance().checkOrder();
			break;
		case 8:
			int serverID = msg.arg1;
			int roleID = msg.arg2;
			// arg1 3 and arg2 105 give the id "3_105".
			String gameUserId = serverID+"_"+roleID;
			iGame.getInstance().showOfferWall(gameUserId);
			break;
		case 9:
			Bundle msgBundle = (Bundle) msg.obj;
			String roleId = msgBundle.getString("roleId");
			String serverId = msgBundle.getString("serverId");
			inviteFB(roleId,serverId);
			break;
		case 10:
			Bundle billingBundle = (Bundle) msg.obj;
			String fprice = billingBundle.getString("price");
			iGame.getInstance().setAppsFlyerPurchaseEvent(fprice);
		// Case 10 has no break and falls into default, which only breaks.
		default:
			break;
		}
	}

	private void inviteFB(String roleId,String serverId){
		iGame.getInstance().inviteFB(roleId, serverId);
	}
	
	public static boolean isLogin(){
		boolean isLogin = false;
		Log.e("ljk", "java call---------->"+isLogin);
		return iGame.getInstance().isLogin;
	}
	


	public void Login() {
		iGame.getInstance().Login();
	}
	
	public  void Logout(){
		iGame.getInstance().Logout();
	}
	
	public void sendFlurryMessage(String event, String param) {
		Log.i("ljk","event:" + event + "&param:" + param);
		Map<String, String> articleParams = new HashMap<String, String>();
		// The map is keyed by the event name itself, so the channel event sends {"Channel info":
		// "800043"}.
		articleParams.put(event, param);
		FlurryAgent.logEvent(event, articleParams);
	  }
	
	public static void shutDown() {
		//for use track
		PBInstance.AppSessionEnd();
	}
	
	private void payByOther(String productName, String order) {
		Log.e("ljk","productName:" + productName);
	        // The price field set in case 1 is sent as text, so 30.0 goes as "30.0".
	        iGame.getInstance().dobilling(productName,ext1,ext2,price+"");
	}

}
