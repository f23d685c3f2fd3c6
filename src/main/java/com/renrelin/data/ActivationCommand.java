/*
 * Describes one way to activate a service on one carrier network: either an SMS with a given
 * syntax sent to a prefix number, or a dialled key. Each command targets prepaid subscribers,
 * postpaid subscribers or the whole network. Commands are built with chainable setters, and many
 * setters are aliases that write the same few fields. buildDescription turns a command into a
 * Vietnamese instruction sentence unless a description was set. findMatching picks the first
 * command in a list that fits the user's network value and prepaid status.
 */
package com.renrelin.data;

import android.content.Context;

import com.renrelin.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivationCommand {

	/**
	 * Values for type; buildDescription treats any value other than TYPE_SMS as a dialled key.
	 */
	public static int TYPE_SMS = 1;
	public static int TYPE_CALL = 2;
	
	/**
	 * Values for chargeType: findMatching maps a prepaid status of 1 to CHARGE_BEFORE, and
	 * buildDescription words it as a prepaid package ("trả trước"), while CHARGE_AFTER is worded
	 * as postpaid.
	 */
	public static int CHARGE_BEFORE = 0;
	
	public static int CHARGE_AFTER = 1;
	
	/**
	 * A command with this chargeType matches every subscriber of its network in findMatching, and
	 * buildDescription names only the network.
	 */
	public static int NETWORK_CHARGE_TYPE = 2;

	// The same constants under the names the screens use.
	public static int ACTION_SMS = TYPE_SMS;
	public static int ACTION_CALL = TYPE_CALL;
	/** A USSD code is dialled like a call key. */
	public static int TYPE_USSD = TYPE_CALL;
	public static int SUBSCRIBER_PREPAID = CHARGE_BEFORE;
	public static int SUBSCRIBER_ALL = NETWORK_CHARGE_TYPE;
	
	private String network;
	
	private String syntax;
	
	private String prefix;
	
	private String key;
	
	private String note;
	
	private int chargeType;
	
	private int type;

	/**
	 * When non-null, buildDescription returns this text unchanged, so setDescription overrides the
	 * generated sentence.
	 */
	private String cachedDescription;
	
	/**
	 * getItems and getParams both return this same list reference, not a copy.
	 */
	ArrayList<String> items;
	
	public ActivationCommand setChargeType(int chargeType) {
		this.chargeType = chargeType;
		return this;
	}

	public String getSyntax() {
		return syntax;
	}
	
	public String getNetwork() {
		return network;
	}
	
	public ArrayList<String> getItems() {
		return items;
	}

	public ActivationCommand setPrefix(String prefix) {
		this.prefix = prefix;
		return this;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getType() {
		return type;
	}

	public String getKey() {
		return key;
	}
	
	/**
	 * Builds the text fresh on each call and never stores it in cachedDescription. Example:
	 * CHARGE_BEFORE, network "X", TYPE_SMS, syntax "DK", prefix "191", no note gives "Với gói cước
	 * trả trước của X soạn tin nhắn với cú pháp DK gửi tới đầu số 191".
	 */
	public String buildDescription() {
		if (cachedDescription != null) {
			return cachedDescription;
		}
		String result = "";
		if (chargeType != NETWORK_CHARGE_TYPE) {
			result = "Với " +(chargeType == CHARGE_BEFORE ? "gói cước trả trước":"gói cước trả sau") +" của " +network +" ";
		} else {
			result = "Với mạng " +network +" ";
		}
		if (type == TYPE_SMS) {
			result +="soạn tin nhắn với cú pháp "+syntax + " gửi tới đầu số "+prefix;
			// The SMS wording drops a null note entirely.
			if (note != null) {
				result +=" ("+note+")";
			}
		} else {
			// The call wording always ends in parentheses: a null note becomes "(miễn phí)"
			// (free), otherwise the note itself.
			result += "Bấm "+key +" và gọi " +(note == null ?"(miễn phí)" : "("+note+")");
		}
		return result;
	}

	public ActivationCommand setSyntax(String syntax) {
		this.syntax = syntax;
		return this;
	}

	public ActivationCommand setNetwork(String network) {
		this.network = network;
		return this;
	}

	public ActivationCommand setNote(String note) {
		this.note = note;
		return this;
	}

	public String getNote() {
		return note;
	}

	public ActivationCommand setKey(String key) {
		this.key = key;
		return this;
	}

	public ActivationCommand setType(int type) {
		this.type = type;
		return this;
	}

	public ActivationCommand setCachedDescription(String cachedDescription) {
		this.cachedDescription = cachedDescription;
		return this;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}
	
	/**
	 * Returns null when the user's msisdn is null or nothing matches. Each command's network must
	 * be non-null, because equals is called on it. Commands are checked in list order and the
	 * first hit wins, so a network-wide command listed before a prepaid one takes precedence.
	 */
	public static ActivationCommand findMatching(List<ActivationCommand> commands, UserInfo userinfo, Context context) {
		if (userinfo.getMsisdn() == null) {
			return null;
		}
		int prepaid = userinfo.getPrepaidStatus();
		// A status of -1 triggers syncPackage to fetch it. Any result other than 1, including a
		// second -1, is treated as CHARGE_AFTER.
		if (prepaid == -1) {
			prepaid = userinfo.syncPackage(context);
		}
		int chargeType = prepaid == 1 ? CHARGE_BEFORE : CHARGE_AFTER;
		for (ActivationCommand command:commands) {
			if (command.getNetwork().equals(userinfo.getMsisdn())) {
				if (command.chargeType == NETWORK_CHARGE_TYPE) {
					return command;
				}
				if (command.chargeType == chargeType ) {
					return command;
				}
			}
		}
		return null;
	}

	// The screens build commands with these names: the SMS text (template) is syntax, the SMS
	// number prefix, the dialled code key, the fee text note, the carrier network, the subscriber
	// type chargeType, the action type type, the text shown description.

	public ActivationCommand setContentFormat(String format) {
		return setSyntax(format);
	}

	public ActivationCommand setSmsTemplate(String template) {
		return setSyntax(template);
	}

	public ActivationCommand setSmsContent(String content) {
		return setSyntax(content);
	}

	public String getSmsTemplate() {
		return syntax;
	}

	public ActivationCommand setDestinationNumber(String number) {
		return setPrefix(number);
	}

	public ActivationCommand setSmsNumber(String number) {
		return setPrefix(number);
	}

	public String getSmsNumber() {
		return prefix;
	}

	public ActivationCommand setCallCommand(String command) {
		return setKey(command);
	}

	public ActivationCommand setCallNumber(String number) {
		return setKey(number);
	}

	public ActivationCommand setUssdCode(String code) {
		return setKey(code);
	}

	public String getDialTemplate() {
		return key;
	}

	public ActivationCommand setFeeNote(String note) {
		return setNote(note);
	}

	public ActivationCommand setFeeText(String text) {
		return setNote(text);
	}

	public ActivationCommand setPrice(String price) {
		return setNote(price);
	}

	public ActivationCommand setTelco(String telco) {
		return setNetwork(telco);
	}

	public ActivationCommand setSubscriberType(int subscriberType) {
		return setChargeType(subscriberType);
	}

	public ActivationCommand setActionType(int actionType) {
		return setType(actionType);
	}

	public ActivationCommand setDescription(String description) {
		return setCachedDescription(description);
	}

	/** The values for the {1}, {2}, ... placeholders of the SMS or dial template. */
	public ArrayList<String> getParams() {
		return items;
	}
}
