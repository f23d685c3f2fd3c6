/*
 * Holds one named entry with a rank, three float values and a float sort key. Entries order
 * themselves by sortKey for sorting. The second group of setters writes the same fields under
 * package-cost names, so both groups share one storage.
 */
package com.renrelin.data;

public class AppUsage implements Comparable<AppUsage>{

	private int rank;
	
	private String name;
	
	private float ratio;
	
	private float firstValue;
	
	private float secondValue;
	
	private float sortKey;

	public void setName(String name) {
		this.name = name;
	}

	public float getRatio() {
		return ratio;
	}

	public void setFirstValue(float firstValue) {
		this.firstValue = firstValue;
	}

	public void setSortKey(float sortKey) {
		this.sortKey = sortKey;
	}

	public String getName() {
		return name;
	}

	public float getFirstValue() {
		return firstValue;
	}

	public float getSortKey() {
		return sortKey;
	}

	public float getSecondValue() {
		return secondValue;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public int getRank() {
		return rank;
	}

	public void setSecondValue(float secondValue) {
		this.secondValue = secondValue;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Orders ascending by sortKey, so sorting puts the smallest total first; for example, totals
	 * 12.5 and 8.0 sort as 8.0 then 12.5. Float.compare places NaN after every number and -0.0
	 * before 0.0.
	 */
	@Override
	public int compareTo(AppUsage another) {
		return Float.compare(getSortKey(), another.getSortKey());
	}

	// A package's cost summary as OptimizeCostFragment shows it: package name in name, SMS cost in
	// firstValue, call cost in secondValue, total in sortKey, monthly fee in ratio, package id in rank.

	public void setPackageName(String packageName) {
		this.name = packageName;
	}

	public void setSmsFee(float smsFee) {
		this.firstValue = smsFee;
	}

	public void setCallFee(float callFee) {
		this.secondValue = callFee;
	}

	public void setTotalFee(float totalFee) {
		this.sortKey = totalFee;
	}

	public void setSubscriptionFee(float subscriptionFee) {
		this.ratio = subscriptionFee;
	}

	public void setPackageId(int packageId) {
		this.rank = packageId;
	}
}
