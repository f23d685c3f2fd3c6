/*
 * Opens the SMS app pre-filled for a package, addressed to a number looked up by the package's
 * name in a fixed network table.
 */
package com.renrelin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrelin.data.PackageInfo2;

import java.util.HashMap;

public class SmsLauncher
{
	/**
	 * Keyed by network name; VINA and MOBI share 900.
	 */
	static HashMap<String, String> smsNumbers = new HashMap<String, String>();
	static
	{
		smsNumbers.put("VIETTEL", "195");
		smsNumbers.put("VINA", "900");
		smsNumbers.put("MOBI", "900");
	}

	static void sendSms(PackageInfo2 p, Context context)
	{
		String time = smsNumbers.get(p.getName());
		// A package whose name is not in the table returns silently without opening anything.
		if (time == null) return;
		String msg = p.getDescription();
		// Falls back to the detail text when the description is null or empty.
		if (msg == null || msg.length() == 0) msg = p.getDetail();
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:" + time));
		// The sms: URI and the sms_body and address extras carry the recipient and message into
		// the SMS app.
		sendIntent.putExtra("sms_body", msg);
		sendIntent.putExtra("address", time);
		context.startActivity(sendIntent);
	}
}
