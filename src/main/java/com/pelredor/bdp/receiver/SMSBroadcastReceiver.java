package com.pelredor.bdp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the verification code (the first run of four to six digits) out of an incoming SMS and
 * hands it to the listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public interface MessageListener {
		void onReceived(String message);
	}

	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private MessageListener listener;

	public void setOnReceivedMessageListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(message.getMessageBody());
		}
		Matcher matcher = CODE.matcher(body);
		if (matcher.find() && listener != null) {
			listener.onReceived(matcher.group());
		}
	}
}
