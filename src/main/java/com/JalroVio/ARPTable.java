/*
 * Reads the kernel ARP table from /proc/net/arp into arpEntries, keeping each row's IP and MAC.
 * Read clears the list first, so it holds only the latest scan. On SDK levels above 28 no scan is
 * made and the list stays empty.
 */
package com.JalroVio;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

class ARPTable {
    class ArpEntry {
        String ip;
        String mac;
    }

    ArrayList<ArpEntry> arpEntries = new ArrayList<ArpEntry>();

    void Read() {
        arpEntries.clear();
        getClientList();
    }

    /*****************************************************************************
     * Purpose: Finds devices attached
     * PRE:     None
     * POST:    List of devices stored in ArrayList<ArpEntry> arpEntries
     *****************************************************************************/
    private void getClientList() {
        if (android.os.Build.VERSION.SDK_INT <= 28) {
            String line;
            try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {
                while ((line = br.readLine()) != null) {
                    ArpEntry ent = new ArpEntry();
                    // Columns are split on runs of spaces. The header line's fourth token is not
                    // MAC-shaped, so the pattern test drops it.
                    String[] splitted = line.split(" +");
                    String mac = splitted[3];
                    if (mac.matches("..:..:..:..:..:..")) {
                        ent.mac = mac;
                        ent.ip = splitted[0];
                        arpEntries.add(ent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
