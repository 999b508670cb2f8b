// Stand-in for MPAndroidChart 2.2's ILineDataSet (no registry serves it): a line data set as the chart sees it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    String getLabel();

    List<Entry> getEntries();
}
