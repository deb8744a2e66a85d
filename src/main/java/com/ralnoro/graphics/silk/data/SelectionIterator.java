package com.ralnoro.graphics.silk.data;

import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.Extract;

import java.util.BitSet;

/**
 * Used by clients to iterate over selected data. It is real-time, meaning that the
 * iterator picks up changes in DataFilter subsetting and supports reverse subsetting.
 * It is attached to a DataFilter via the constructor.
 */
public class SelectionIterator  implements DataFilterListenerInterface {
    private BitSet selections = null;
    private int current = 0;
    private DataFilterReadInterface filter = null;
    /**
     * Original row indices that lie in the current subset; null when there is no subset.
     */
    private BitSet reverseList = null;

    public SelectionIterator(BitSet selections, DataFilterReadInterface dfri) {
        this.selections = selections;
        filter = dfri;
        filter.addDataFilterListener(this);
        // Builds the initial subset state, so filter must already be assigned.
        dataFilterChanged(null);
    }

    /**
     * True if there are more selected observations.
     *
     * @return True if there are more selections, false otherwise.
     */
    public boolean hasMoreSelections() {
        if (null == reverseList) {
            return selections.nextSetBit(current) >= 0;
        }
        // some observations are subset; look for a remaining selection that is in the subset
        for (int i = selections.nextSetBit(current); i >= 0; i = selections.nextSetBit(i + 1)) {
            if (reverseList.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next selected index. The selected indices are sorted in ascending order.
     *
     * @return The next selected index.
     */
    public int nextSelectedIndex() {
        if (null == reverseList) {
            int rc = selections.nextSetBit(current);
            // When no selections are left this returns -1 and current becomes 0, so the next call
            // starts over.
            current = rc + 1;
            return rc;
        }
        // skip all subset observations
        boolean done = false;
        int rc = selections.nextSetBit(current);
        while (!done) {
            current = rc + 1;
            // Selected rows outside the subset are passed over.
            if (rc >= 0 && !reverseList.get(rc)) {
                rc = selections.nextSetBit(current);
                continue;
            }
            done = true;
        }

        // need to adjust for subsetted observations
        int count = 0;
        for (int i = reverseList.nextSetBit(0); (i >= 0); i = reverseList.nextSetBit(i + 1)) {
            if (i == rc) {
                return count;
            }
            count++;
        }

        // Reached only when no selection remains, so rc is -1.
        return rc;
    }

    /**
     * Resets the iterator to the first selection.
     */
    public void reset() {
        current = 0;
    }

    /**
     * Count of selections. This is real-time count and may be complex if subsetting
     * is being used.
     *
     * @return The number of selections, taking into account any subset criteria.
     */
    public int cardinality() {
        if (null == reverseList) {
            return selections.cardinality();
        }
        int rc = 0;
        for (int i = reverseList.nextSetBit(0); (i >= 0); i = reverseList.nextSetBit(i + 1)) {
            if (selections.get(i)) {
                rc++;
            }
        }
        return rc;
    }

    /**
     * Listener method. Handles changes in subsetting.
     *
     * @param evt The change event, or null.
     */
    @Override
    public void dataFilterChanged(DvrDataFilterEvent evt) {
        // subsetting is all we are interested in
        if ((null != evt) && (evt.type == 2)) {
            return;
        }
        Object subsetList = filter.getSubsetList();
        // null means no subset list
        if (null == subsetList) {
            reverseList = null;
            return;
        }
        int type = Extract.getSourceType(subsetList);
        int numInSubset = Extract.getNumberItems(subsetList, type);
        // The BitSet is reused across events and cleared before refilling.
        if (null == reverseList) {
            reverseList = new BitSet();
        }
        else {
            reverseList.clear();
        }
        // convert to BitSet
        for (int i = 0; i < numInSubset; i++) {
            reverseList.set((int) Extract.getNumeric(subsetList, i, type));
        }
    }
}
