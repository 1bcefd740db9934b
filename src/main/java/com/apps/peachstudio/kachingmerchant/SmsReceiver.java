/*
 * Reads each part of an incoming SMS broadcast and, when its text has four digits after the word
 * OTP, posts those digits as a PostOtp event on the default EventBus.
 */
package com.apps.peachstudio.kachingmerchant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.apps.peachstudio.kachingmerchant.Event.PostOtp;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// hands the 4-digit code of an incoming OTP SMS to the OTP screens
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            // The lazy .*? takes the first four digits after OTP on the same line, so "OTP is
            // 48213" gives 4821; each matching part posts its own event.
            Matcher m = Pattern.compile("OTP.*?(\\d{4})").matcher(String.valueOf(message.getMessageBody()));
            if (m.find())
                EventBus.getDefault().post(new PostOtp(m.group(1)));
        }
    }
}
