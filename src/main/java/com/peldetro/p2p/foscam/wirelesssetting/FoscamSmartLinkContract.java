/*
 * Pairs the smart-link screen's navigation callbacks with the presenter's lifecycle and task
 * methods. The view reacts to results, and the presenter starts and stops the linking work.
 */
package com.peldetro.p2p.foscam.wirelesssetting;

public class FoscamSmartLinkContract {
    interface IFoscamSmartLinkView {
        /**
         * 登入admin 有密码,跳转登录界面
         */
        void goAccountVerifyUI();

        /**
         * 登入admin 无密码,跳转设设置密码界面
         */
        void goModifyDefaultAccountUI();

        /**
         * SmartLink fail
         */
        void showSmartlinkFail();
    }

    interface IFoscamSmartLinkPresenter {

        void attachView(IFoscamSmartLinkView view);

        void detachView();

        boolean isViewAttached();

        void startSmartLinkTask(String ssid, String pwd);

        void stopSmartLinkTask();
    }
}
