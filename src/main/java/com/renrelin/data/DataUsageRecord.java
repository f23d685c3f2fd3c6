/*
 * Holds one data_analytics row: its id, a checkpoint time, four checkpoint counters, and rx/tx
 * counts for data, wifi and roaming. The no-argument constructor and setters build records for
 * inserts and for the summed query results. The Cursor constructor reads a whole row by column
 * position. There are no setters for id, roamRx or roamTx, so they stay 0 unless read from a
 * cursor.
 */
package com.renrelin.data;

import android.database.Cursor;

public class DataUsageRecord {
	
	/**
	 * Package-private fields, so classes in this package can also set them directly.
	 */
	int id;
	long checkpointTime;
	long dataRxCheckpoint;
	long allRxCheckpoint;
	long allTxCheckpoint;
	long dataTxCheckpoint;
	long dataRx;
	long dataTx;
	
	long wifiRx;
	long wifiTx;
	
	long roamRx;
	long roamTx;
	
	
	public DataUsageRecord() {
		
	}
	
	public long getAllRxCheckpoint() {
		return allRxCheckpoint;
	}
	public long getAllTxCheckpoint() {
		return allTxCheckpoint;
	}
	
	public long getDataRx() {
		return dataRx;
	}
	public long getDataRxCheckpoint() {
		return dataRxCheckpoint;
	}
	public long getDataTx() {
		return dataTx;
	}
	public long getDataTxCheckpoint() {
		return dataTxCheckpoint;
	}
	public int getId() {
		return id;
	}
	 
	public void setWifiRx(long wifiRx) {
		this.wifiRx = wifiRx;
	}

	public void setWifiTx(long wifiTx) {
		this.wifiTx = wifiTx;
	}

	public long getCheckpointTime() {
		return checkpointTime;
	}

	public long getWifiRx() {
		return wifiRx;
	}

	public long getWifiTx() {
		return wifiTx;
	}

	public long getRoamRx() {
		return roamRx;
	}

	public long getRoamTx() {
		return roamTx;
	}

	/**
	 * The cursor must list all columns in table order: id, checkpoint_time, datarx_checkpoint,
	 * datatx_checkpoint, allrx_checkpoint, alltx_checkpoint, datarx, datatx, wifirx, wifitx,
	 * roamrx, roamtx. This is what DataUsageDao.loadLatest passes in.
	 */
	public DataUsageRecord(Cursor c) {
		this.id = c.getInt(0);
		this.checkpointTime = c.getLong(1);
		this.dataRxCheckpoint = c.getLong(2);
		this.dataTxCheckpoint = c.getLong(3);
		this.allRxCheckpoint = c.getLong(4);
		this.allTxCheckpoint = c.getLong(5);
		this.dataRx=c.getLong(6);
		this.dataTx = c.getLong(7);
		this.wifiRx = c.getLong(8);
		this.wifiTx = c.getLong(9);
		this.roamRx = c.getLong(10);
		this.roamTx = c.getLong(11);
	}
	
	public void setAllRxCheckpoint(long totalrx) {
		this.allRxCheckpoint = totalrx;
	}
	public void setAllTxCheckpoint(long totaltx) {
		this.allTxCheckpoint = totaltx;
	}
	public void setDataRx(long dataRx) {
		this.dataRx = dataRx;
	}
	public void setDataRxCheckpoint(long dataRxCheckpoint) {
		this.dataRxCheckpoint = dataRxCheckpoint;
	}
	public void setDataTx(long dataTx) {
		this.dataTx = dataTx;
	}
	public void setDataTxCheckpoint(long dataTxCheckpoint) {
		this.dataTxCheckpoint = dataTxCheckpoint;
	}
	public void setCheckpointTime(long checkpointTime) {
		this.checkpointTime = checkpointTime;
	}

}
