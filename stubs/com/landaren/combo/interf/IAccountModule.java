/*
 * Stand-in for the game-side framework's account module interface: what the framework and the
 * other modules read from the account module (a Java interface, so Kotlin reads getLoginData()
 * as loginData).
 */
package com.landaren.combo.interf;

public interface IAccountModule {

    LoginData getLoginData();

    /** The logged-in account as the game sees it. */
    class LoginData {
        private final String openId;
        private final String channelToken;

        public LoginData(String openId, String channelToken) {
            this.openId = openId;
            this.channelToken = channelToken;
        }

        public String getOpenId() {
            return openId;
        }

        public String getChannelToken() {
            return channelToken;
        }
    }

    /** What the user centre tells the game. */
    interface IUserCenterCallback {
        void onSuccess(String message);

        void onFailed(int code, String message);
    }

    interface IAccountModuleInitCallback {
        void onSuccess();

        void onFailed(int code, String message);
    }

    interface ILoginCallback {
        void onSuccess(String loginData);

        void onFailed(int code, String message);

        void onCancel();
    }

    interface ILogoutCallback {
        void onSuccess();

        void onFailed(int code, String message);
    }

    interface ISwitchRoleCallback {
        void onSuccess();

        void onFailed(int code, String message);
    }

    interface IExitCallback {
        void onExit();

        void onCancel();
    }

    interface IResultCallback {
        void onSuccess(String result);

        void onFailed(int code, String message);
    }

    interface IGuestBindCallback {
        void onSuccess(String result);

        void onFailed(int code, String message);
    }

    interface IMiHoYoSDKNotifyCallback {
        void onNotify(String type, String data);
    }
}
