/*
 * Holds id, signal and used for one satellite. getId and getSignal zero-pad to at least two
 * digits, so 5 gives "05" and 123 stays "123".
 */
package com.aldavio.bean;

import java.util.Locale;

public class SatelliteInfo {
    public int used;
    public int id;
    public int signal;

    public SatelliteInfo(int id, int signal, int used) {
        this.id = id;
        this.signal = signal;
        this.used = used;
    }

    public int getUsed() {
        return used;
    }

    public String getId() {
        return String.format(Locale.CHINA, "%02d", id);
    }

    public String getSignal() {
        return String.format(Locale.CHINA, "%02d", signal);
    }
}
