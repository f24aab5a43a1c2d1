/*
 * Turns a numeric error code from a request into user feedback, mostly a toast through Tt with a
 * localized string. Codes 1005 and 1021 also set a static flag and send a broadcast. Codes 1006
 * and 1016 hand off to parseEvent, which picks its message from the request's event id instead of
 * the code.
 */
package com.peldetro.helper;

import android.content.Context;
import android.content.Intent;

import com.peldetro.R;
import com.peldetro.broadcast.MyJumpReceiver;
import com.peldetro.data.EnumEvent;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.PushPopupsUtils;
import com.ralsanix.ComBase;
import com.ralsanix.Tt;

public class ErrorHelper {
	/**
	 * Supplies both the string resources and the toast target for every branch.
	 */
	private Context context;
	private ErrorHelper(Context context){
		this.context = context;
	}
	/**
	 * Builds a new instance on each call; nothing is cached.
	 */
	public static ErrorHelper getE(Context context){
		return new ErrorHelper(context);
	}
	
	public void showError(int errorCode, String errorMsg, int event){
		
		// Every branch needs the context for getString, Tt or sendBroadcast, so a null context
		// silently drops the error.
		if(context == null){
			return;
		}
		// 错误提示
		switch (errorCode) {
		case 710:
			Tt.showTop(context, context.getString(R.string.alreadyRegister));
			break;

		case 3007:
			Tt.show(context, context.getString(R.string.alreadyRegister));
			break;

		case -4:
			Tt.show(context,(context.getString(ComBase.NET_FAIL_REMIND_RES)));
			break;
			
		case 10000:	
			Tt.show(context,(context.getString(ComBase.NET_FAIL_REMIND_RES)));
			break;

		case 999:
			Tt.show(context, context.getString(R.string.SubmitUnknownError));
			break;

		case 1003:
			Tt.show(context, context.getString(R.string.UserLoginError));
			break;
			
		case 1004:
			// Only this branch shows the server's errorMsg text directly.
			Tt.show(context, errorMsg);
			break;

		case 1005:
		case 1021:
			// Sets the flag before the toast and the broadcast.
			PushPopupsUtils.systemOut = true;
			Tt.show(context, (context.getString(R.string.error_token_fail)));
			
			// 广播推送重新加载
			Intent notificationPushDict = new Intent();
			notificationPushDict.setAction(MyJumpReceiver.PUSH_RELOAD);
			context.sendBroadcast(notificationPushDict);
			break;

		case 1006:
			parseEvent(context,event,errorMsg);
			break;

		case 1009:
			Tt.show(context, context.getString(R.string.SubmitParamError));
			break;

		case 1016:
			parseEvent(context,event,errorMsg);
			break;
			
		case 3032:
			Tt.show(context,context.getString(R.string.personal_update_fail_tel_exists));
			break;


		case 1023:
			Tt.show(context,context.getString(R.string.error_time));
			break;

		case 3003:
			Tt.show(context, context.getString(R.string.plsSetCorrectVerification));
			break;
		case 3004:
			Tt.show(context, context.getString(R.string.plsSetCorrectVerification));
			break;
		case 3002:
			Tt.show(context,(context.getString(R.string.error_verification_fail)));
			break;
		case 404:
			Tt.show(context, (context.getString(R.string.VerificationError)));
			break;

		case 3013:
			Tt.show(context, context.getString(R.string.noFoundLoginName));
			break;
			
		case 3029:
			Tt.show(context, context.getString(R.string.RegisterPhoneNoBind));
			break;
			
		case 3030:
			Tt.show(context, context.getString(R.string.RegisterEMailNoBind));
			break;

		case 6002:
		case 106002:
			Tt.show(context, (context.getString(R.string.CanNotDelIpc)));
			break;
			
		case 4005:
			Tt.show(context, context.getString(R.string.ShareError4005));
			break;
			
		case 3033:
			Tt.show(context, context.getString(R.string.EmailAlreadyBind));
			break;
			
		case 3034:
			Tt.show(context, context.getString(R.string.AlreadyFriend));
			break;

		case 3036:
			Tt.show(context, context.getString(R.string.NoAddSelf));
			break;
		case 3037:
			Tt.show(context, context.getString(R.string.FriendAcceptIng));
			break;
		case 3038:
			Tt.show(context, context.getString(R.string.add_friend_fail));
			break;
		default:
			// Unlisted codes append the raw number, e.g. 5000 shows the fail_timeout text followed
			// by " 5000".
			Tt.show(context, context.getString(R.string.fail_timeout) + " " + errorCode);
			break;
		}
	}

	private void parseEvent(Context context,int event,String errorMsg){
		EnumEvent _event = EnumEvent.intMapValue(event);
		// Compares the raw int, apart from the enum switch below, so the version toast does not
		// depend on the mapped enum value.
		if(event == HttpUtil.GetAppVersinoEvent)
		{
			Tt.show(context, (context.getString(R.string.NoNewVersionsOfService)));
		}
		switch (_event) {
		case GetNewEzCameraIdInfo:
			// errorMsg is passed through transferUTF8 only for this event.
			Tt.show(context, ComBase.transferUTF8(errorMsg));
			break;

		// Other events show nothing more, so a 1006 or 1016 for them can end with no message.
		default:
			break;
		}
	}
	
}
