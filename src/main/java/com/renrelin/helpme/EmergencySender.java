/*
 * Sends the saved emergency message by SMS to every stored contact, adding a map link when a
 * location fix exists, and optionally dials them afterwards. sendEmergency loads HelpConfig, asks
 * LocationService for the most accurate cached fix, builds the text and hands each number to
 * AppUtils. The fromScreenLock flag decides what a missing fix does: the lock-screen trigger sends
 * anyway, while a UI caller stops and prompts for location.
 */
package com.renrelin.helpme;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.cardlist.CardAccount;
import com.renrelin.utils.AppUtils;

public class EmergencySender extends BaseFragment
{
    // Used only as a static helper: it shows no screen of its own, so it has no title.
    @Override
    public String getTitle()
    {
        return null;
    }

    /**
     * view is read only when fromScreenLock is false, so the lock-screen caller can pass null.
     */
    public static void sendEmergency(Context context, boolean fromScreenLock, View view)
    {
        if (context == null)
            return;

        HelpConfig config = HelpConfig.load(context);

        // No saved config, no message or no contacts ends the call silently with nothing sent.
        if (config == null
                || config.message == null
                || config.getContacts() == null
                || config.getContacts().size() == 0)
        {
            return;
        }

        LocationService locationService = new LocationService(context);
        Location loc = locationService.findBestLocation();

        double latitude = 0;
        double longitude = 0;

        if (loc != null)
        {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }
        String realMessage = config.message;

        // A coordinate of exactly 0 counts as no fix, so both must be non-zero; e.g. 10.77 and
        // 106.7 append a link ending in q=10.77,106.7.
        if (latitude != 0 && longitude != 0)
        {
            realMessage = realMessage + " tại vị trí http://maps.google.com/maps?q=" + latitude + "," + longitude;
        }
        else if (!fromScreenLock)
        {
            // From the UI nothing is sent without a location; the action opens the system location
            // settings so the user can enable it and retry.
            Snackbar.make(view, "Hãy bật định vị GPS, sau đó bấm gọi lần nữa!", Snackbar.LENGTH_LONG)
                    .setAction("Bật GPS", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setActionTextColor(context.getResources().getColor(R.color.white))
                    .show();

            return;
        }

        // Every text goes out before any call is dialled; calls only when the call flag is set.
        for (CardAccount c : config.getContacts())
        {
            AppUtils.sendSms(context, realMessage, c.getNumber());
        }

        if (config.isCall() && config.getContacts() != null && config.getContacts().size() > 0)
        {
            for (CardAccount c : config.getContacts())
            {
                AppUtils.dialNumber(c.getNumber(), context);
            }
        }

        if (!fromScreenLock)
        {
            config.isPostFacebook();
        }
    }
}
