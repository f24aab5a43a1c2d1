/*
 * Declares the view and presenter contract for changing a device account. The presenter validates
 * the old and new names and passwords and runs the change. The view is told which field failed
 * which check, whether the change or a sync succeeded, and when to show or hide a loading
 * animation.
 */
package com.peldetro.p2p.foscam;

public class ConfigAccountContract {
    public interface IConfigAccountView {
        void showOldAccountNotNull();

        void showOldAccountTooShort();

        void showOldPasswordNotNull();

        void showOldPasswordTooShort();

        void showAccountNotNull();

        void showAccountTooShort();

        void showAccountTooLong();

        void showPasswordNotNull();

        void showPasswordTooLong();

        void showPasswordTooShort();

        void showAgainPasswordTooShort();

        void showAgainPasswordTooLong();

        void showAgainPasswordNotNull();

        void showPasswordNotEqual();

        void showOldAccountNameAndPasswordError();

        void modifyAccountSuccess();

        void modifyAccountFail();

        void syncAccount2IotpYunSuccess();

        void syncAccount2IotpYunFail(String fosResultDescription);

        void showConfigAccountLoadingAnim();

        void dismissConfigAccountLoadingAnim();
    }

    public interface IConfigAccountPresenter {
        boolean isConfigAccount();

        boolean isValidAccount(String account, String password);

        /**
         * This overload takes a third argument for the repeated entry, which matches the
         * showAgainPassword and showPasswordNotEqual view methods.
         */
        boolean isValidAccount(String account, String password, String account_again);

        void startConfigAccountTask(String oldAccountName, String oldAccountPassword, String newAccountName, String newAccountPassword, String newAccountPasswordAgain);

        /**
         * A second way to start the change, which takes a verification code in place of the new
         * name and passwords.
         */
        void startConfigAccountTask(String oldAccountName, String oldAccountPassword, String verificationCode);

    }
}
