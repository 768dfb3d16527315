package com.yc.framework.core;

import android.content.DialogInterface;

/** Launches the MIDlet picked in the chooser that JamManager shows for several MIDlets. */
final class MidletChoiceListener implements DialogInterface.OnClickListener {
    final JamManager jam;
    final String[] names;

    MidletChoiceListener(JamManager jam, String[] names) {
        this.jam = jam;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the chosen row, so names must be in the order shown. The name is
        // then looked up in jam.midlets.
        jam.launchMidlet((String) jam.midlets.get(names[which]));
    }
}
