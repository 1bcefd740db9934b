/*
 * Event carrying an OTP string, set once in the constructor and read through getOtp.
 */
package com.apps.peachstudio.kachingmerchant.Event;

public class PostOtp {
    String otp;
    public PostOtp(String s){
        otp = s;
    }

    public String getOtp() {
        return otp;
    }
}
