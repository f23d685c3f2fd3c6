/*
 * A mutable record whose generic fields are reached through plain getters and setters. A second
 * set of accessors reads or writes the same fields under history-column names, so one instance
 * serves both views. No setter validates its input, and add merges two records by accumulating
 * only weight and sum.
 */
package com.renrelin.data;

public class AppUsageInfo {
	private String key;
	private String label;
	private String packageName;
	private String summary;
	private String note;
	private long timestamp;
	private float weight;
	private int index;
	private int sum;
	private int count;
	private int appType;
	private int rank;
	private int position;
	/**
	 * Starts at 0 explicitly; because getPackageType returns this field, callers see 0 until
	 * setFlags is called.
	 */
	private int flags = 0;
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public int getIndex() {
		return index;
	}
	public int getPosition() {
		return position;
	}
	public String getNote() {
		return note;
	}
	public int getCount() {
		return count;
	}
	public int getFlags() {
		return flags;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	public String getLabel() {
		return label;
	}
	public int getAppType() {
		return appType;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public String getSummary() {
		return summary;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getSum() {
		return sum;
	}
	public void setAppType(int appType) {
		this.appType = appType;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public float getWeight() {
		return weight;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public int getRank() {
		return rank;
	}
	/**
	 * Accumulates only weight and sum from other into this record; key, label, counts and every
	 * other field keep this record's values. For example, weight 1.5 and sum 60 plus weight 2.0
	 * and sum 30 give 3.5 and 90. A null other throws NullPointerException.
	 */
	public void add(AppUsageInfo other) {
		this.weight += other.weight;
		this.sum += other.sum;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

	// The history columns under their own names: cost is weight, duration sum, number label, name
	// key, _time timestamp, content summary, type appType, is_intra position, sim_num flags.

	public float getCost() {
		// Cost and weight are one stored float, so setWeight and add change what this returns.
		return weight;
	}

	public int getDuration() {
		return sum;
	}

	public String getPhoneNumber() {
		return label;
	}

	public String getContactName() {
		return key;
	}

	public long getTime() {
		return timestamp;
	}

	public String getContent() {
		return summary;
	}

	public int getType() {
		return appType;
	}

	/** 1 on-net, 0 off-net, 2 service number, 3 international (is_intra). */
	public void setNetworkType(int networkType) {
		this.position = networkType;
	}

	/** Which SIM the record belongs to (sim_num); 2 selects SIM 2's promotions. */
	public int getPackageType() {
		return flags;
	}
}
