// Stand-in for MPAndroidChart 2.2's Legend (no registry serves it): only its on/off switch.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
