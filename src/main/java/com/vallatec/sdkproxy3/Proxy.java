/*
 * Adapts the BaseProxy operations to MiCommplatform, using the activity from GetActivity for every
 * SDK call. Login, pay and exit hand work to the SDK along with a listener, then return at once.
 * The outcome reaches the caller later through CallbackLogin, CallbackPay or CallbackExit. SDK
 * result codes for login and pay are folded into codes from 0 to 4. The parameters for pay and
 * extra methods arrive as JSON text that WrappedJSON parses.
 */
package com.vallatec.sdkproxy3;

import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class Proxy extends BaseProxy
{
    @Override
    protected int _Init(String param)
    {
        return 0;
    }

    @Override
    protected int _Login(String param)
    {
        // onUserAgreed runs before miLogin on every login, and the permissionAndPolicy type of
        // _ExtraMethod also reaches it.
        MiCommplatform.getInstance().onUserAgreed(GetActivity());

        MiCommplatform.getInstance().miLogin(GetActivity(), new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo account) {
                // Each SDK code maps to exactly one callback: 0 reports uid and session, and -102,
                // -12 and -18006 map to 1, 2 and 3. Any other code is logged under MIERR and
                // reported as 4. Every case ends in break, so only one CallbackLogin fires per
                // result.
                switch (code) {
                    case 0: {
                        WrappedJSON json = new WrappedJSON();
                        json.Put("err", 0);
                        json.Put("uid", account.getUid());
                        json.Put("sess", account.getSessionId());
                        CallbackLogin(json.toString());
                    }
                    break;
                    case -102: {
                        CallbackLogin(WrappedJSON.QuickCreate(1, null));
                    }
                    break;
                    case -12:
                        CallbackLogin(WrappedJSON.QuickCreate(2, null));
                        break;
                    case -18006:
                        CallbackLogin(WrappedJSON.QuickCreate(3, null));
                        break;
                    default:
                        Log.d("MIERR", String.valueOf(code));
                        CallbackLogin(WrappedJSON.QuickCreate(4, null));
                        break;
                }
            }
        });

        // 0 only means the login was started; the real outcome arrives in finishLoginProcess.
        return 0;
    }

    @Override
    protected int _Pay(String param)
    {
        // When Parse yields null, 11 is returned and no SDK call is made.
        WrappedJSON json = WrappedJSON.Parse(param);
        if(json == null){
            return 11;
        }

        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // orderId, packageId and amount are read from the JSON and copied into the buy info
        // unchanged.
        miBuyInfo.setCpOrderId(json.GetString("orderId"));
        miBuyInfo.setCpUserInfo(json.GetString("packageId"));
        miBuyInfo.setAmount(json.GetInt("amount"));

        MiCommplatform.getInstance().miUniPay(GetActivity(),miBuyInfo,new OnPayProcessListener(){
            @Override
            public void finishPayProcess(int code) {
                // 0 maps to 0, -18004 to 1, -18003 to 2 and -18006 to 3, the same 3 that login
                // reports for -18006. Any other code is reported as 4.
                switch (code){
                    case 0:
                        CallbackPay(WrappedJSON.QuickCreate(0, null));
                        break;
                    case -18004:
                        CallbackPay(WrappedJSON.QuickCreate(1, null));
                        break;
                    case -18006:
                        CallbackPay(WrappedJSON.QuickCreate(3, null));
                        break;
                    case -18003:
                        CallbackPay(WrappedJSON.QuickCreate(2, null));
                        break;
                    default:
                        CallbackPay(WrappedJSON.QuickCreate(4, null));
                        break;
                }
            }
        });

        return 0;
    }

    @Override
    protected int _ExtraMethod(String param)
    {
        WrappedJSON json = WrappedJSON.Parse(param);
        if(json == null){
            return 11;
        }

        String method = json.GetString("type");

        if(method.equals("roleData"))
        {

        }
        else if(method.equals("permissionAndPolicy"))
        {
            MiCommplatform.getInstance().onUserAgreed(GetActivity());
        }

        // -1 is returned for every param that parses, whatever its type.
        return -1;
    }

    @Override
    protected int _Logout(String param) {
        return 0;
    }

    @Override
    protected int _Exit(String param) {
        MiCommplatform.getInstance().miAppExit(GetActivity(), new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 triggers CallbackExit; for any other code no exit callback is
                // made.
                if(code == 10001){
                    CallbackExit("");
                }
            }
        });

        return 0;
    }
}
