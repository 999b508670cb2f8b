// Stand-in for MPAndroidChart 2.2's LineDataProvider (no registry serves it): what a FillFormatter may ask the chart.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider {
    LineData getLineData();
}
