/*
 * Holds the in-game purchase table and the state of the purchase in progress. sendSMS records the
 * chosen billing ID, resets the result byte and starts a charge through the game billing
 * GameInterface. It uses that ID to pick a payment code and a flag, and hands one shared callback
 * object to receive the reply. gainGoods later reads the same recorded ID to grant the matching
 * reward in game state, then saves. The parallel string and price arrays describe six items by
 * index.
 */
package yc.game.WildernessSurvivalTrip;

import cn.cmgame.billing.api.GameInterface;

import com.a.game.GameCanvas;
import com.a.game.GameScreen;
import com.a.game.Player;
import com.a.game.SaveData;
import com.yc.framework.core.JoyYiCaiLibActivity;

public class Billing {
	public static final int billing_ACTIVE = 0;
	public static final int billing_DIE = 1;
	public static final int billing_GS = 2;
	public static final int billing_LS = 3;
	public static final int billing_BLS = 4;
	public static final int billing_LSYL = 5;
	public static final int billing_XSSW = 6;
	public static final int billing_MRSP = 7;
	public static final int billing_MAP = 8;
	public static final int billing_EQUIP = 9;
	public static final int billing_DEMO = 10;
	
	public static final int  hxb_ACTIVE =0;
	public static final int  hxb_DIE = 1;
	public static final int  hxb_callback = 2;
	public static final int  hxb_develop =3;
	public static final int  hxb_goldluck=4;
	public static final int  hxb_gold500 = 5;
	public static final int  hxb_gold6000 = 6;
	public static final int  hxb_gold12800 = 7;
	public static final int  hxb_gold80000= 8;
	public static final int  hxb_gold150000 = 9;
	
	
	/**
	 * Result byte of the purchase in progress: sendSMS resets it to 0, equal to INITIAL, before
	 * each request, and getResult returns it unchanged.
	 */
	public static byte sms_value = 0;

	public static final byte DEALWITH = 50;
	public static final byte SUCCEED = 100;
	public static final byte FAIL = -1;
	public static final byte INITIAL = 0;
	
	public static boolean hasLogin;

	/**
	 * Payment codes indexed by billing ID, ten entries covering IDs 0 to 9; for example ID 1 sends
	 * code 005.
	 */
	static final String[] paymentCodes = { "001", "005", "003", //
    	"002", "004", "006", //
    	"007", "008", "009", "010",//
    };

	/**
	 * A single callback instance shared by every doBilling call.
	 */
	static final GameInterface.IPayCallback payCallback = new PayCallback();
	
	/**
	 * Per-ID flag passed as the third doBilling argument, indexed like paymentCodes; only ID 0 is
	 * false.
	 */
	static final boolean[] billingFlags = new boolean[] { false, true, true, //
		true, true, true, //
		true, true, true, true, //
	};
	

	/**
	 * Six entries each, kept parallel by index with smsCode, smsName, smsDISC and smsTIPS, so an
	 * edit to one needs the same position edited in the others.
	 */
	public static int[] smsPrice = new int[] 
	                             {5, 2, 2, 
		                          2, 2, 2};

	public static String[] smsCode = new String[] 
	                                          {"30000281967901","30000281967902","30000281967903",
	                                           "30000281967904","30000281967905","30000281967906"};

	public static String[] smsName = new String[] {"激活正版","死亡复活","兑换水晶","蓝色幽灵",
		                                               "血色守卫","末日审判"};

	public static String[] smsDISC =  new String[] {
// 1   激活正版  		
		                           "超炫丽的游戏画面，超爽快的射击感等你体验，更多的boss等你来消灭！",
// 2	 死亡复活				   
			                       "满状态复活。英雄怎能在这里倒下？爆发吧，世界需要你来拯救！",
// 3   兑换3000个水晶			   
			                       "获得3000个能量水晶，可用于兑换强大的武器装备。",
// 4   解锁蓝色幽灵			   
			                       "解锁僚机“蓝色幽灵”。装配最为先进的磁轨飞弹，每发都会对敌机照成毁灭性的打击。",
// 5 解锁血色守卫			   
			                       "解锁僚机“血色守卫”。蓄满能量的粒子射线炮可以毁灭前方范围内的任意敌人。",
// 6 解锁末日审判			   
			                       "解锁僚机“末日审判”。拥有最为强大的火控弹幕系统，倾泻的弹幕瞬间将敌人化为灰烬。"
	                           };

	public static String[] smsTIPS =  new String[] {
		                       "恭喜短信发送成功,继续精彩的游戏之旅！",
			                   "恭喜短信发送成功,你复活成功，爆发吧，世界需要你来拯救！",
			                   "恭喜短信发送成功,你获得3000个能量水晶，兑换强大的武器装备吧！",
			                   "恭喜短信发送成功,拥有僚机“蓝色幽灵”，赶快去装备体验吧！",
			                   "恭喜短信发送成功,拥有僚机“血色守卫”，赶快去装备体验吧！",
			                   "恭喜短信发送成功,拥有僚机“末日审判”，赶快去装备体验吧！"
	                          };


	/**
	 * Written by sendSMS and read by gainGoods, so gainGoods always grants the reward for the most
	 * recent request.
	 */
	public static int curBillingID = billing_ACTIVE;

	public static boolean isbuyDemo = false;

	public static byte getResult(){
		return sms_value;
	}


	/**
	 * msgID must be 0 to 9, because it indexes both ten-entry arrays; billing_DEMO (10) lies
	 * outside that range.
	 */
	public static void sendSMS(int msgID) {		
		sms_value = 0;
		curBillingID = msgID;

		cn.cmgame.billing.api.GameInterface.doBilling(
			JoyYiCaiLibActivity.hostActivity, 
			true, 
			billingFlags[curBillingID], 
			paymentCodes[curBillingID], 
			null, 
			payCallback);
	}
	
	public static void launchGameRecommend() {
	  }
	
	public static void launchGameScore(int menuID, int index) {
	}
	public static void launchGameCommunity() {
	}
	
	public static boolean hasbuydie = false;
	/**
	 * Grants the reward for curBillingID. An ID with no case, such as 10, only reaches the save.
	 * IDs 5 to 9 match the hxb constants, so ID 7 adds 50000 to the score and ID 5 adds 200.
	 */
	public static void gainGoods() {
		switch (curBillingID) {
		case billing_ACTIVE:
			GameScreen.skipAllowed = true;
			GameCanvas.smsSent = false;
			break;
		case billing_DIE:
			Player.lives = Player.maxLives;
			Player.gameOver = false;
			break;
		case billing_GS:
			GameScreen.upgradeLevels[0][0] += 1;
			break;
		case billing_LS:
			GameScreen.upgradeLevels[0][4] += 1;
			// Besides adding one level at row 0, column 4, this sets row 1, column 0 straight to
			// its maximum instead of incrementing it.
			GameScreen.upgradeLevels[1][0] = GameScreen.upgradeMaxLevels[1][0];
			break;
		case billing_BLS:
			GameScreen.upgradeLevels[0][1] += 1;
			break;
		case hxb_gold500:
			GameCanvas.score +=200;
			break;
		case hxb_gold6000:
			GameCanvas.score +=6000;
			break;
		case hxb_gold12800:
			GameCanvas.score +=50000;
			break;
		case hxb_gold80000:
			GameCanvas.score +=80000;
			break;
		case hxb_gold150000:
			GameCanvas.score +=200000;
			break;
		}
		// Saves under the mrwj_SCORE key after every call, whichever branch ran.
		SaveData.save("mrwj_SCORE");
	}
}
