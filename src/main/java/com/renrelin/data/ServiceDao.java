/*
 * Loads the services rows of one network, highest priority first, either as a list or as a map
 * keyed by each row's description. Both paths read every column and convert rows through
 * fromCursor, which hands all twenty columns to ServiceInfo setters by position.
 */
package com.renrelin.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceDao extends BaseDao {


    public ServiceDao(Context context) {
        super(context);
    }

    public Map<String, ServiceInfo> findServiceMap(String network) {
        Map<String, ServiceInfo> serviceInfos = new HashMap<>();
        // A null network yields an empty map without querying.
        if (network == null) {
            return serviceInfos;
        }
        Cursor cursor = db.query("services", null, "network = ? order by priority desc", new String[]{network}, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ServiceInfo serviceInfo = fromCursor(cursor);
            // A later row with the same description replaces an earlier one, and rows arrive by
            // descending priority, so when rows with priorities 5 and 2 share a description the
            // map keeps the priority-2 row. The HashMap itself keeps no order.
            serviceInfos.put(serviceInfo.getDescription(),serviceInfo);
            cursor.moveToNext();
        }

        cursor.close();
        return serviceInfos;
    }
    public List<ServiceInfo> findServiceList(String network) {
        List<ServiceInfo> serviceInfos = new ArrayList<>();

        // Unlike findServiceMap there is no null check here: a null network is bound as the text
        // "null".
        Cursor cursor = db.query("services", null, "network = ? order by priority desc", new String[]{String.valueOf(network)}, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ServiceInfo serviceInfo = fromCursor(cursor);
            serviceInfos.add(serviceInfo);
            cursor.moveToNext();
        }

        cursor.close();
        return serviceInfos;
    }

    /**
     * Only columns 2 to 8 are retained; ServiceInfo's setters for the other columns have empty
     * bodies.
     */
    private ServiceInfo fromCursor(Cursor cursor) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setTimeout(cursor.getInt(0));
        serviceInfo.setHint(cursor.getString(1));
        serviceInfo.setServiceName(cursor.getString(2));
        serviceInfo.setServiceCode(cursor.getString(3));
        serviceInfo.setPriority(cursor.getInt(4));
        serviceInfo.setDescription(cursor.getString(5));
        serviceInfo.setShortName(cursor.getString(6));
        serviceInfo.setLogoUrl(cursor.getString(7));
        serviceInfo.setStatus(cursor.getString(8));
        serviceInfo.setNote(cursor.getString(9));
        serviceInfo.setColor(cursor.getString(10));
        serviceInfo.setTitle(cursor.getString(11));
        serviceInfo.setIconName(cursor.getString(12));
        serviceInfo.setCategory(cursor.getString(13));
        serviceInfo.setMinAmount(cursor.getFloat(14));
        serviceInfo.setSubtitle(cursor.getString(15));
        serviceInfo.setFlag(cursor.getString(16));
        serviceInfo.setFooter(cursor.getString(17));
        serviceInfo.setUnit(cursor.getString(18));
        serviceInfo.setHelpUrl(cursor.getString(19));
        return serviceInfo;
    }

}
