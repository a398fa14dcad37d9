/*
 * Serializable so that a whole Account, with its nested AccountVerification, can travel as an
 * intent extra, the way SettingsActivity forwards it under "account". Fields are filled through
 * setters. Of the account's own fields only the verification can be read back here, while
 * AccountVerification exposes its OTP, login notify and order verify password settings.
 */
package com.w38s.data;

import java.io.Serializable;

/** The account details that AccountActivity loads and hands on to the settings screens. */
public class Account implements Serializable {
    /**
     * balance is an int and balanceStr its separate text form; setting one does not update the
     * other.
     */
    private int id, balance, totalTrx;
    private String username, fullName, email, gender, phone, address, balanceStr, status, type, regDate;
    /**
     * Null until setVerification is called, so callers of getVerification must allow for null.
     */
    private AccountVerification verification;

    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBalanceStr(String balanceStr) {
        this.balanceStr = balanceStr;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTotalTrx(int totalTrx) {
        this.totalTrx = totalTrx;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public AccountVerification getVerification() {
        return verification;
    }

    public void setVerification(AccountVerification verification) {
        this.verification = verification;
    }

    /** What the account has verified, and its security choices. */
    public static class AccountVerification implements Serializable {
        /**
         * For the outer Account to serialize, every field of this nested class must be
         * serializable as well; booleans and Strings are.
         */
        private boolean phoneVerified, emailVerified, ktpVerified, loginNotify;
        /**
         * These two settings are kept as strings, not booleans, so callers compare their text
         * themselves.
         */
        private String otp, orderVerifyPassword;

        public void setPhoneVerified(boolean phoneVerified) {
            this.phoneVerified = phoneVerified;
        }

        public void setEmailVerified(boolean emailVerified) {
            this.emailVerified = emailVerified;
        }

        public void setKtpVerified(boolean ktpVerified) {
            this.ktpVerified = ktpVerified;
        }

        public String getOtp() {
            return otp;
        }

        public void setOtp(String otp) {
            this.otp = otp;
        }

        public boolean isLoginNotify() {
            return loginNotify;
        }

        public void setLoginNotify(boolean loginNotify) {
            this.loginNotify = loginNotify;
        }

        public String getOrderVerifyPassword() {
            return orderVerifyPassword;
        }

        public void setOrderVerifyPassword(String orderVerifyPassword) {
            this.orderVerifyPassword = orderVerifyPassword;
        }
    }
}
