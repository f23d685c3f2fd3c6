/*
 * Recognises promotion SMS messages by sender and body. parsePatterns turns a JSON document with a
 * "patterns" array into ServicePatterns whose regexes are compiled up front. match fills the
 * shared static list from UserInfoStore.loadSmsPatterns on its first call. It then returns a
 * Promotion, with the body as content, for the first pattern whose service number equals the
 * sender and whose regex finds a match. It returns null otherwise.
 */
package com.renrelin.promotion;

import android.content.Context;

import com.renrelin.UserInfoStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServicePattern {
	public static List<ServicePattern> patterns = null;

	public static List<ServicePattern> parsePatterns(String result) {
		List<ServicePattern> pattern1 = new ArrayList<ServicePattern>();
		// Any failure, whether bad JSON, a missing key or an invalid regex, stops parsing but
		// still returns the patterns built before it.
		try {
			JSONObject json = new JSONObject(result);
			JSONArray patterns = json.getJSONArray("patterns");
			for(int i = 0; i < patterns.length(); i++) {
				JSONObject patternObj = patterns.getJSONObject(i);
				ServicePattern pattern = new ServicePattern();
				pattern.setRegex(patternObj.getString("regex"));
				// time_regex is optional. When it is present, time_format is read too.
				if (!patternObj.isNull("time_regex")) {
					pattern.setTimeRegex(patternObj.getString("time_regex"));
					pattern.setTimeFormat(patternObj.getString("time_format"));
				}
				pattern.setServiceNumber(patternObj.getString("service_number"));
				pattern.setTelco(patternObj.getString("telco"));
				pattern.regexPattern = Pattern.compile(pattern.getRegex());
				if (pattern.timeRegex != null) {
					pattern.timePattern = Pattern.compile(pattern.getTimeRegex());
				}
				pattern1.add(pattern);
			}
			return pattern1;
		} catch (Exception ex) {
			return pattern1;
		}
	}

	String regex;
	Pattern regexPattern = null;
	Pattern timePattern = null;
	String serviceNumber;
	String timeRegex;
	String timeFormat;
	public String getRegex() {
		return regex;
	}
	public String getServiceNumber() {
		return serviceNumber;
	}
	public String getTimeRegex() {
		return timeRegex;
	}
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
	public void setTimeRegex(String timeRegex) {
		this.timeRegex = timeRegex;
	}
	public void setTelco(String telco) {
	}
	public void setRegex(String regex) {
		this.regex = regex;
	}
	public void setServiceNumber(String serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	public static Promotion match(Context context, String body, String address) {
		if (patterns == null) {
			patterns = UserInfoStore.loadSmsPatterns(context);
		}

		for (ServicePattern search : patterns) {
			// The sender must equal service_number exactly as a string. Patterns are tried in list
			// order, and the first match wins.
			if (search.getServiceNumber().equals(address)) {
				Matcher matcher = search.regexPattern.matcher(body);
				if (matcher.find()) {
					Promotion promotion = new Promotion();
					promotion.setContent(body);
					if (search.timePattern != null) {
						Matcher timeMatcher = search.timePattern.matcher(body);
						if (timeMatcher.find()) {
							// Capture group 1 of the time regex holds the date text, which is
							// parsed with time_format and stored as seconds. If parsing fails, the
							// start time stays unset, but the promotion is still returned.
							String timeText = timeMatcher.group(1);
							try {
								long timeValue = new SimpleDateFormat(search.timeFormat).parse(timeText).getTime();
								promotion.setStartTime(timeValue / 1000);
							} catch (Exception ex) {
							}
						}
					}
					return promotion;
				}
			}
		}
		return null;
	}
}
