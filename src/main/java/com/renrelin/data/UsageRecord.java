/*
 * A plain holder for one data_usage row: received, transmitted and total counters, their boot-time
 * snapshots, and timestamps. Getters and setters copy values without checks or conversion, except
 * getStartTimeMillis.
 */
package com.renrelin.data;

public class UsageRecord {
	private long id;
	/**
	 * Treated as seconds by getStartTimeMillis, which scales it by 1000; the other time fields get
	 * no such conversion.
	 */
	private long startTime;
	private long updateTime;
	private long received;
	private long transmitted;
	private long total;
	private long lastBootReceived;
	private long lastBootTransmitted;
	/**
	 * UsageDao.sumTotalBetween compares this column against its range bounds when summing totals.
	 */
	private long periodStartTime;
	
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public long getLastBootReceived() {
		return lastBootReceived;
	}
	public long getLastBootTransmitted() {
		return lastBootTransmitted;
	}
	public void setReceived(long received) {
		this.received = received;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setTransmitted(long transmitted) {
		this.transmitted = transmitted;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	/**
	 * Scales seconds to milliseconds: a startTime of 90 returns 90,000.
	 */
	public long getStartTimeMillis() {
		return this.startTime * 1000l;
	}
	public void setLastBootReceived(long lastBootReceived) {
		this.lastBootReceived = lastBootReceived;
	}
	public void setLastBootTransmitted(long lastBootTransmitted) {
		this.lastBootTransmitted = lastBootTransmitted;
	}
	public void setPeriodStartTime(long periodStartTime) {
		this.periodStartTime = periodStartTime;
	}
	public long getPeriodStartTime() {
		return periodStartTime;
	}
	public long getReceived() {
		return received;
	}
	public void setTotal(long total) {
		this.total = total;
	}
	public long getTotal() {
		return total;
	}
	public long getTransmitted() {
		return transmitted;
	}
	
	
}
