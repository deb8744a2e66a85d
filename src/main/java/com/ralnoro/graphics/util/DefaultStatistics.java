package com.ralnoro.graphics.util;

import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.silk.interfaces.DataFilterStatisticsInterface;
import com.ralnoro.graphics.silk.util.FilterFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The default implementation of {@link DataFilterStatisticsInterface}.
 */
public class DefaultStatistics implements DataFilterStatisticsInterface, DataFilterListenerInterface {

   private DataFilterReadInterface filter = null;
   private SortContext sortContext = null;

   // Keys are Objects corresponding to variables
   private Hashtable columnStats = new Hashtable();

   public static final int BASIC_STATISTICS = 1;
   public static final int BOX_STATISTICS = 2;

   // Key of the single summary value used
   // when no summary variables are specified.
   static final String NULL_SUMMARY_VAR_KEY = "___NULL_SUMMARY_VAR_KEY___";

   // This is used when no response variable was passed as a key
   // in a summary stats node.
   static final String NULL_RESPONSE_KEY = "___NULL_RESPONSE_KEY___";

   public static final String STATISTIC_NAME_N = "N";
   public static final String STATISTIC_NAME_SUM = "SUM";
   public static final String STATISTIC_NAME_MEAN = "MEAN";
   public static final String STATISTIC_NAME_MEDIAN = "MEDIAN";
   public static final String STATISTIC_NAME_MODE = "MODE";
   public static final String STATISTIC_NAME_STD = "STD";
   public static final String STATISTIC_NAME_MIN = "MIN";
   public static final String STATISTIC_NAME_MAX = "MAX";
   public static final String STATISTIC_NAME_NMISS = "NMISS";
   public static final String STATISTIC_NAME_RANGE = "RANGE";
   public static final String STATISTIC_NAME_VARIANCE = "VARIANCE";
   public static final String STATISTIC_NAME_PERCENT = "PERCENT";
   public static final String STATISTIC_NAME_FREQUENCY = "FREQUENCY";
   public static final String STATISTIC_NAME_LOW_WHISKER = "LOW_WHISKER";
   public static final String STATISTIC_NAME_HIGH_WHISKER = "HIGH_WHISKER";
   public static final String STATISTIC_NAME_Q1 = "Q1";
   public static final String STATISTIC_NAME_Q3 = "Q3";


   /** Used when no summary variable will be passed in. */
   public static final String DEFAULT_SUMMARY_VAR = "NONE";

   // Vector of SummaryStatsNode objects
   private Vector summaryStats = new Vector(2);
   private SummaryStatsNode globalSummaryStats = null;

   /**
    * Which type of statistics calculations to make.
    *
    * Defaults to 'BASIC'. Can be set to BOX in the constructor.
    */
   int whichStatistics = BASIC_STATISTICS;

   // ---------------------------------------------------------------------
   // Constructor
   // ---------------------------------------------------------------------

   /**
    * Computes basic statistics for the given data.
    */
   public DefaultStatistics(Object data) {
      this(data, BASIC_STATISTICS);
   }

   /**
    * Sets the data to use, and the type of statistics to compute.
    *
    * whichStatistics {@code BASIC_STATISTICS} or {@code BOX_STATISTICS}.
    */
   public DefaultStatistics(Object data, int whichStatistics) {

      // The listener is registered so that changes to the data clear the cached statistics.
      filter = FilterFactory.getDataSourceFilter(data);

      if (filter != null) {
         filter.addDataFilterListener(this);
      }

      this.whichStatistics = whichStatistics;
   }

   @Override
   public void dispose() {

      // The caches are cleared before the filter is released. The fields are nulled afterwards,
      // and clearAllStatistics checks for null, so it can still be called after dispose.
      clearAllStatistics();

      FilterFactory.detachFilter(filter);

      if (filter != null) {

         filter.removeDataFilterListener(this);

         // remove my "use" of the data source filter
         filter.removeSource();
      }

      filter = null;
      sortContext = null;
      columnStats = null;
      summaryStats = null;
      globalSummaryStats = null;

   }

   // ---------------------------------------------------------------------
   // Methods required by DataFilterStatisticsInterface
   // ---------------------------------------------------------------------

   /**
    * Returns the named statistic for that column.
    * <P>
    * The statistics for a column are computed all at once when any statistic for that column is requested.
    * These values are cached and used for subsequent requests for that column.
    * <P>
    * If the sort context or the data of the filter change, the cached
    * statistics are cleared by calling {@link #clearAllStatistics()}.
    */
   @Override
   public Object getStatistic(Object statistic, Object variable) {

      // The variable must not be null, since Hashtable rejects null keys.
      ColumnStats col = (ColumnStats) (columnStats.get(variable));

      if (col == null) {
         col = new ColumnStats();
         columnStats.put(variable, col);
      }

      // All statistics of a column are computed in one pass and cached until clearAllStatistics
      // runs.
      if (!col.statisticsValid) {
         computeStats(col, variable);
      }

      int stat = getStatisticIndex(statistic);

      Object rc = col.retrieveStatistic(stat);

      return rc;
   }

   /**
    * For computing response summary statistics.
    *
    * Returns the given statistic of the response variable over the
    * observations whose summary variables have the given values.
    *
    * @return Double.NaN if the summary variables or the statistic are not valid, or the statistic if it is valid.
    */
   public double getSummaryStatistic(Object[] summaryVariables, Object variable, Object[] summaryVariableValues, int statistic) {
      return getSummaryStatistic(summaryVariables, variable, null, summaryVariableValues, statistic);
   }

   public double getSummaryStatistic(Object[] summaryVariables, Object variable, Object freqVar, Object[] summaryVariableValues, int statistic) {

      double d = Double.NaN;

      // Box statistics skip the check below, so null summary variables select the global node.
      if (whichStatistics != BOX_STATISTICS) {

         if (summaryVariables == null ||
             summaryVariables.length <= 0 ||
             summaryVariableValues == null ||
             summaryVariables.length != summaryVariableValues.length) {
            return d;
         }
      }

      // Make sure this is a valid type of summary statistic.

      switch (statistic) {
         // These indices must stay in step with getStatisticIndex. N, MODE, STD, NMISS, RANGE and
         // VARIANCE are not kept per group and give NaN.
         case 1:  // SUM
         case 2:  // MEAN
         case 6:  // MIN
         case 7:  // MAX
         case 11: // PERCENT
         case 12: // FREQUENCY
            break;

         // For whiskers, box statistics have to be requested.
         case 3:  // MEDIAN
         case 13: // LOW_WHISKER
         case 14: // HIGH_WHISKER
         case 15: // Q1
         case 16: // Q3
            // The median, whiskers and quartiles exist only when the object was built with
            // BOX_STATISTICS.
            if (whichStatistics == BOX_STATISTICS) {
               break;
            } else {
               return d;
            }

         default:
            return d;
      }

      SummaryStatsNode statsNode = getSummaryStatsNode(summaryVariables, variable, freqVar, true);

      if (statsNode == null)
         return Double.NaN;

      return statsNode.getSummaryStatistic(summaryVariableValues, variable, statistic);
   }

   public double[] getSummaryOutliers(Object[] summaryVariables, Object variable, Object[] summaryVariableValues, boolean farOutliers) {
      return getSummaryOutliers(summaryVariables, variable, null, summaryVariableValues, farOutliers);
   }

   /**
    * Returns the outliers, or the far outliers, of the box statistics.
    *
    * Only the outlier values are returned, not their indices.
    */
   public double[] getSummaryOutliers(Object[] summaryVariables, Object variable, Object freqVar, Object[] summaryVariableValues, boolean farOutliers) {

      SummaryStatsNode statsNode = getSummaryStatsNode(summaryVariables, variable, freqVar, true);
      if (statsNode == null)
         return null;

      return statsNode.getSummaryOutliers(summaryVariableValues, variable, farOutliers);
   }

   /**
    * Returns the tuples of summary variable values found in the data.
    */
   public Vector getSummaryVarsTuples(Object[] summaryVariables, Object variable) {
      return getSummaryVarsTuples(summaryVariables, variable, null);
   }

   public Vector getSummaryVarsTuples(Object[] summaryVariables, Object variable, Object freqVar) {
      SummaryStatsNode statsNode = getSummaryStatsNode(summaryVariables, variable, freqVar, true);
      if (statsNode == null)
         return null;
      return statsNode.getSummaryVarsTuples();
   }

   private SummaryStatsNode getSummaryStatsNode(Object[] summaryVariables, Object variable, Object freqVar, boolean create) {
      SummaryStatsNode statsNode = null;

      if (summaryVariables != null) {

         // Nodes are matched on the summary variables and the frequency variable, both compared by
         // string ignoring case.
         for (int i = 0; i < summaryStats.size(); i++) {
            SummaryStatsNode ssn = (SummaryStatsNode) (summaryStats.elementAt(i));

            // Check whether it's a match with given summary variables, AND frequency variable.
            if (ssn.isEqual(summaryVariables, freqVar)) {
               statsNode = ssn;
               break;
            }
         }
      } else {
         // With no summary variables the single global node is used.
         statsNode = globalSummaryStats;
      }

      if ((statsNode == null) && create) {

         statsNode = new SummaryStatsNode(summaryVariables);
         statsNode.addFrequencyVariable(freqVar);

         if (summaryVariables == null) {
            globalSummaryStats = statsNode;
         } else {
            summaryStats.addElement(statsNode);
         }
      }

      if (statsNode == null)
         return null;

      // Each response variable is computed once per node and then cached until the statistics are
      // cleared.
      if (!statsNode.containsResponse(variable)) {
         statsNode.addResponseVariable(variable);

         statsNode.computeSummaryStatistics(filter, sortContext, variable, freqVar);
      }

      return statsNode;
   }


   // ---------------------------------------------------------------------
   // Private methods
   // ---------------------------------------------------------------------

   /**
    * Computes the statistics for the given column. Note these statistics are NOT
    * computed for arrays - numbers only.
    */
   protected void computeStats(ColumnStats col, Object variable) {

      // An unknown variable leaves the statistics invalid, so every later request for it tries
      // again.
      if (filter == null || filter.getVariableIndex(variable) < 0) {
         col.statisticsValid = false;
         return;
      }

      col.reset();

      int varIndex = filter.getVariableIndex(variable);

      col.n = filter.getNumberObservations(varIndex);

      // Both numeric and non-numeric requires compute of the mode
      // if there is one.
      HashMap uniqueValues = new HashMap();
      int most = 0;

      if (filter.isNumericVariable(varIndex)) {


         // Holds the non-missing values, in observation order, in its first k entries.
         // quickSelect reorders this array, so it is used for the median only after the variance
         // loop has read it.
         double[] values = new double[(int) col.n]; // array needed to compute the median
         int k = 0;

         for (int i = 0; i < col.n; i++) {

            Object o = filter.getValue(varIndex, i);
            double dVal = filter.getNumericValue(varIndex, i);
            if (!Double.isNaN(dVal))
               values[k++] = dVal;

            // ---------------------------------------------------------
            // Update the mode information
            // ---------------------------------------------------------
            int freqVal = 0;
            if (uniqueValues.containsKey(o)) {
               freqVal = ((Number) (uniqueValues.get(o))).intValue();
               freqVal++;
            } else {
               freqVal = 1;
            }

            uniqueValues.put(o, new Integer(freqVal));

            // Ties keep the earlier mode: a value only replaces the mode when its count becomes
            // strictly greater. For a, b, b, a the mode is b, because b reaches 2 first.
            if (most < freqVal) {
               most = freqVal;
               col.mode = o;
            }

            // ---------------------------------------------------------
            // Update the rest of the statistics.
            // ---------------------------------------------------------

            if (Double.isNaN(dVal)) {
               // Missing numeric values come back as NaN. They are counted in nmiss and left out
               // of sum, min and max.
               col.nmiss++;
            } else {
               col.sum += dVal;
               if (col.max < dVal) {
                  col.max = dVal;
               }
               if (col.min > dVal) {
                  col.min = dVal;
               }
            }
         }

         col.mean = col.sum / k;

         // Now compute the variance, and then the std.

         // compute the variance
         double sumOfSquares = 0.0f;

         for (int i = 0; i < k; i++) {
            double distance = values[i] - col.mean;
            double distanceSquared = distance * distance;
            sumOfSquares += distanceSquared;
         }

         // Divides by k - 1, the non-missing count less one. For the values 2, 4 and 6 the mean is
         // 4, the squared distances add to 8, the variance is 8 / 2 = 4, and the std is 2.
         col.variance = sumOfSquares / (k - 1);
         col.std = Math.sqrt(col.variance);

         col.median = (k > 0) ? quickSelect(values, k) : Double.NaN;

         col.statisticsValid = true;

      } else {  // non numeric variables

         for (int i = 0; i < col.n; i++) {

            Object o = filter.getValue(varIndex, i);

            int freqVal = 0;
            if (uniqueValues.containsKey(o)) {
               freqVal = ((Number) (uniqueValues.get(o))).intValue();
               freqVal++;
            } else {
               freqVal = 1;
            }

            uniqueValues.put(o, new Integer(freqVal));

            if (most < freqVal) {
               most = freqVal;
               col.mode = o;
            }

            if (filter.isMissing(variable, o)) {
               col.nmiss++;
            }
         }

         // A non-numeric column has only N, NMISS and MODE; the numeric statistics are set to NaN
         // so they are never reported as numbers.
         col.std = Double.NaN;
         col.median = Double.NaN;
         col.mean = Double.NaN;
         col.sum = Double.NaN;
         col.max = Double.NaN;
         col.min = Double.NaN;
         col.statisticsValid = true;

      } // end filter.isNumericVar...

   }

   // Used to compute the median: partially reorders the first n elements
   // of the array and returns the element at position (n - 1) / 2.

   public double quickSelect(double[] array, int n) {
      int low, high;
      int median;
      int middle, ll, hh;
      low = 0;
      // Expects 1 <= n <= array.length. The element returned sits at index (n - 1) / 2 of the
      // sorted order, so for an even n it is the lower of the two middle values: for 1, 2, 3, 4 it
      // returns 2.
      high = n - 1;
      median = (low + high) / 2;
      for (; ; ) {
         if (high <= low)  // one element only
         {
            return array[median];
         }
         if (high == low + 1) { // two elements only
            if (array[low] > array[high]) {
               swap(array, low, high);
            }
            return array[median];
         }
         //Find median of low, middle and high items; swap into position low
         middle = (low + high) / 2;
         // After these three swaps, array[middle] <= array[low] <= array[high], so the median of
         // the three is the pivot at position low, and the ends act as sentinels for the scans
         // below.
         if (array[middle] > array[high]) {
            swap(array, middle, high);
         }
         if (array[low] > array[high]) {
            swap(array, low, high);
         }
         if (array[middle] > array[low]) {
            swap(array, middle, low);
         }
         //Swap low item (now in position middle) into position (low+1)
         swap(array, middle, low + 1);
         //Nibble from each end towards middle, swapping items when stuck
         ll = low + 1;
         hh = high;
         // The scans stop at the sentinels placed above, so they cannot leave the range low..high.
         for (; ; ) {
            do {
               ll++;
            } while (array[low] > array[ll]);
            do {
               hh--;
            } while (array[hh] > array[low]);
            if (hh < ll) {
               break;
            }
            swap(array, ll, hh);
         }

         //Swap middle item (in position low) back into correct position
         swap(array, low, hh);
         //Reset active partition
         if (hh <= median) {
            // Only the side that still holds the median index is kept. When hh equals median the
            // pivot is already in place, and the next pass returns it.
            low = ll;
         }
         if (hh >= median) {
            high = hh - 1;
         }
      }
   }

   private void swap(double[] array, int i, int j) {
      double temp = array[i];
      array[i] = array[j];
      array[j] = temp;
   }

   /**
    * Returns the name of the specified statistic, or an empty string
    * if the statistic is not known.
    *
    * @param  stat  the index of the statistic
    */
   @Override
   public String getStatisticName(int stat) {
      // An unknown index gives the empty string.
      String rc = "";

      if (stat == 7) {
         rc = STATISTIC_NAME_MAX;
      } else if (stat == 2) {
         rc = STATISTIC_NAME_MEAN;
      } else if (stat == 3) {
         rc = STATISTIC_NAME_MEDIAN;
      } else if (stat == 6) {
         rc = STATISTIC_NAME_MIN;
      } else if (stat == 4) {
         rc = STATISTIC_NAME_MODE;
      } else if (stat == 0) {
         rc = STATISTIC_NAME_N;
      } else if (stat == 8) {
         rc = STATISTIC_NAME_NMISS;
      } else if (stat == 9) {
         rc = STATISTIC_NAME_RANGE;
      } else if (stat == 5) {
         rc = STATISTIC_NAME_STD;
      } else if (stat == 1) {
         rc = STATISTIC_NAME_SUM;
      } else if (stat == 10) {
         rc = STATISTIC_NAME_VARIANCE;
      } else if (stat == 11) {
         rc = STATISTIC_NAME_PERCENT;
      } else if (stat == 12) {
         rc = STATISTIC_NAME_FREQUENCY;
      } else if (stat == 13) {
         rc = STATISTIC_NAME_LOW_WHISKER;
      } else if (stat == 14) {
         rc = STATISTIC_NAME_HIGH_WHISKER;
      } else if (stat == 15) {
         rc = STATISTIC_NAME_Q1;
      } else if (stat == 16) {
         rc = STATISTIC_NAME_Q3;
      }

      return rc;

   }

   /**
    * Returns the statistic represented, or -1 if the statistic is
    * not valid.
    *
    * @param  stat a number, whose integer value is taken, or an object
    * whose string is matched against the statistic names, ignoring case.
    */
   public static int getStatisticIndex(Object stat) {

      if (stat == null)
         return -1;


      // A number is taken as the index directly, without a range check: 2.7 gives 2. A string is
      // matched ignoring case, so "mean" gives 2.
      if (stat instanceof Number) {
         return ((Number) stat).intValue();
      }

      String s = stat.toString();

      // The indices returned here must match getStatisticName and the switch statements in this
      // file.
      if (STATISTIC_NAME_MAX.equalsIgnoreCase(s)) {
         return 7;
      }

      if (STATISTIC_NAME_MEAN.equalsIgnoreCase(s)) {
         return 2;
      }
      if (STATISTIC_NAME_MEDIAN.equalsIgnoreCase(s)) {
         return 3;
      }
      if (STATISTIC_NAME_MIN.equalsIgnoreCase(s)) {
         return 6;
      }
      if (STATISTIC_NAME_MODE.equalsIgnoreCase(s)) {
         return 4;
      }
      if (STATISTIC_NAME_N.equalsIgnoreCase(s)) {
         return 0;
      }
      if (STATISTIC_NAME_NMISS.equalsIgnoreCase(s)) {
         return 8;
      }
      if (STATISTIC_NAME_RANGE.equalsIgnoreCase(s)) {
         return 9;
      }
      if (STATISTIC_NAME_STD.equalsIgnoreCase(s)) {
         return 5;
      }
      if (STATISTIC_NAME_SUM.equalsIgnoreCase(s)) {
         return 1;
      }
      if (STATISTIC_NAME_VARIANCE.equalsIgnoreCase(s)) {
         return 10;
      }
      if (STATISTIC_NAME_PERCENT.equalsIgnoreCase(s)) {
         return 11;
      }
      if (STATISTIC_NAME_FREQUENCY.equalsIgnoreCase(s)) {
         return 12;
      }
      if (STATISTIC_NAME_LOW_WHISKER.equalsIgnoreCase(s)) {
         return 13;
      }
      if (STATISTIC_NAME_HIGH_WHISKER.equalsIgnoreCase(s)) {
         return 14;
      }
      if (STATISTIC_NAME_Q1.equalsIgnoreCase(s)) {
         return 15;
      }
      if (STATISTIC_NAME_Q3.equalsIgnoreCase(s)) {
         return 16;
      }

      return -1;
   }

   /**
    * Clears all column and summary statistics.
    */
   public void clearAllStatistics() {

      if (columnStats != null) {
         columnStats.clear();
      }

      if (globalSummaryStats != null) {
         globalSummaryStats.clear();
      }

      clearAllSummaryStatistics();
   }

   /**
    * Clears the summary node for the given set of parameters.
    */
   public void clearSummaryStatistic(Object[] summaryVars, Object variable, Object freqVar) {

      SummaryStatsNode statsNode = getSummaryStatsNode(summaryVars, variable, freqVar, false);

      if (statsNode != null) {
         statsNode.clear();
         summaryStats.remove(statsNode);
      }
   }

   private void clearAllSummaryStatistics() {

      if (summaryStats != null) {
         for (int i = 0; i < summaryStats.size(); i++) {
            Object o = summaryStats.elementAt(i);
            if (o instanceof SummaryStatsNode) {
               ((SummaryStatsNode) o).clear();
            }
         }
         summaryStats.clear();
      }
   }


   public SortContext getSortContext() {
      return sortContext;
   }

   public void setSortContext(SortContext sortContext) {

      // Compared by reference; setting the same context again keeps the cache.
      if (this.sortContext != sortContext) {
         clearAllStatistics();
      }

      this.sortContext = sortContext;
   }

   // ---------------------------------------------------------------------
   // Methods required by DataFilterListenerInterface
   // ---------------------------------------------------------------------

   /**
    * 'Listen' for changes that might invalidate the statistics (observations),
    * and clear the statistics when they happen.
    */
   @Override
   public void dataFilterChanged(DvrDataFilterEvent evt) {

      // Event types 1, 3 and 6 clear every cached statistic; other event types keep the cache.
      switch (evt.type) {
         case 1:
         case 3:
         case 6: {
            clearAllStatistics();
            break;
         }
         default: {
            break;
         }
      }
   }


   // ---------------------------------------------------------------------
   // INNER CLASSES.
   // ---------------------------------------------------------------------

   // SUMMARY STATISTICS========================================================

   /**
    * Summary statistics of one response variable for one combination
    * of summary variable values.
    */

   class SummaryStats {

      long frequency;
      double sum;
      double mean;
      double percent;
      double min;
      double max;

      double[] boxStatistics = null;
      double[] outliers = null;
      double[] farOutliers = null;

      private static final int BOX_MIN = 0;
      private static final int BOX_MAX = 1;
      private static final int Q1 = 2;
      private static final int MEDIAN = 3;
      private static final int Q3 = 4;

      private static final int NUM_BOX_STATS = 5;

      Vector respValues = null;


      SummaryStats() {
         resetStats();
      }

      public void resetStats() {
         frequency = 0;
         percent = Double.NaN;
         // Sum and mean stay NaN until a valid response value arrives. Min and max start at the
         // infinities, so the first value replaces both, and a group with no response values keeps
         // them infinite.
         sum = Double.NaN;
         mean = Double.NaN;
         min = Double.POSITIVE_INFINITY;
         max = Double.NEGATIVE_INFINITY;

         boxStatistics = null;
         outliers = null;
         farOutliers = null;
      }

      public double getStatistic(int statistic) {
         switch (statistic) {
            case 12: // FREQUENCY
               return frequency;
            case 1:  // SUM
               return sum;
            case 2:  // MEAN
               return mean;
            case 11: // PERCENT
               return percent;
            case 6:  // MIN
               return min;
            case 7:  // MAX
               return max;

            case 13: // LOW_WHISKER
               return getBoxStatistic(BOX_MIN);
            case 14: // HIGH_WHISKER
               return getBoxStatistic(BOX_MAX);
            case 3:  // MEDIAN
               return getBoxStatistic(MEDIAN);
            case 15: // Q1
               return getBoxStatistic(Q1);
            case 16: // Q3
               return getBoxStatistic(Q3);

            default:
               return Double.NaN;
         }
      }

      public double[] getOutliers(boolean far) {
         if (far) {
            return farOutliers;
         } else {
            return outliers;
         }
      }

      // The statistic is one of the box statistic indices declared above.
      private double getBoxStatistic(int statistic) {
         // NaN until computeBoxStatistics has run with at least one response value.
         if (boxStatistics != null) {
            return boxStatistics[statistic];
         } else {
            return Double.NaN;
         }
      }

      /**
       * Updates the stats from the given frequency count and value.
       *
       * @param response Indicates whether the passed in value is a response value.
       *   If false, the frequency and total are updated, but not value dependent calculations (such as
       *   sum or mean).
       */
      public long updateStats(boolean response, double freq, double value, long total) {

         // Observations whose frequency is NaN or below 1 are ignored and do not add to the total.
         // A frequency of 2.9 counts as 2.
         if (Double.isNaN(freq) || (freq < 1))
            return total;

         int f = (int) freq;

         // Response observations with a NaN value are skipped, so they count neither in frequency
         // nor in the total used for percent.
         if (response) {

            // Observations with a missing response value are skipped.
            if (Double.isNaN(value))
               return total;

            // Box statistics keep one value per observation, whatever its frequency.
            switch (whichStatistics) {
               case BOX_STATISTICS:
                  if (respValues == null) {
                     respValues = new Vector();
                  }
                  respValues.addElement(new Double(value));
                  break;

               default:
            }

            frequency += f;
            total += f;

            if (Double.isNaN(sum)) {
               sum = 0;
            }
            // Sum and mean are weighted by frequency. A value of 3 with frequency 2 and a value of
            // 6 with frequency 1 give a sum of 12, a frequency of 3 and a mean of 4.
            sum += (f * value);
            mean = sum / frequency;

            min = Math.min(min, value);
            max = Math.max(max, value);

         } else {
            frequency += f;
            total += f;
         }

         // The caller must pass the returned total back in for the next observation; this is how
         // the node accumulates the total frequency.
         return total;
      }

      /**
       * Computes the statistics that need all observations: the percent and,
       * for box statistics, the median, quartiles, whiskers and outliers.
       */
      public void postCalculateStatistics(long total) {

         // Must run after every observation has been added, because the total is the frequency of
         // all groups. 5 out of 20 gives 25 percent. With a total of 0 the percent stays NaN.
         if (total != 0) {
            percent = (100.0 * frequency) / total;
         }

         switch (whichStatistics) {
            case BOX_STATISTICS:
               computeBoxStatistics();
               break;
            default:
         }
      }

      private void computeBoxStatistics() {

         if (whichStatistics != BOX_STATISTICS)
            return;

         if (respValues == null || respValues.size() == 0)
            return;

         // Convert list to array.

         double[] values = new double[respValues.size()];
         for (int i = 0; i < respValues.size(); i++) {
            values[i] = ((Number) (respValues.elementAt(i))).doubleValue();
         }

         boxStatistics = new double[NUM_BOX_STATS];
         boxStatistics[BOX_MIN] = Double.POSITIVE_INFINITY;
         boxStatistics[BOX_MAX] = Double.NEGATIVE_INFINITY;

         // The median and quartiles are taken from the sorted values.
         Arrays.sort(values);

         // Determine the Q1, Q3 and median. For an odd count the median
         // value belongs to both halves; for an even count the halves
         // split between the two middle values.
         int medianIndex1 = -1;
         int medianIndex2 = -1;
         if ((values.length % 2) == 1) {
            medianIndex1 = medianIndex2 = values.length / 2;
            boxStatistics[MEDIAN] = values[values.length / 2];
         } else {
            medianIndex1 = values.length / 2 - 1;
            medianIndex2 = values.length / 2;
            boxStatistics[MEDIAN] = (values[values.length / 2] + values[(values.length / 2) - 1]) / 2;
         }

         // Worked example with the sorted values 1 to 8: medianIndex1 is 3 and medianIndex2 is 4,
         // so the median is (4 + 5) / 2 = 4.5, Q1 is the median of indices 0..3, (2 + 3) / 2 =
         // 2.5, and Q3 is the median of indices 4..7, (6 + 7) / 2 = 6.5. With 1 to 7 both indices
         // are 3, so the median 4 falls in both halves: Q1 = 2.5, Q3 = 5.5.
         boxStatistics[Q1] = getSubListMedian(values, 0, medianIndex1);
         boxStatistics[Q3] = getSubListMedian(values, medianIndex2, values.length - 1);

         double iqr = boxStatistics[Q3] - boxStatistics[Q1];

         // What multiple of the IQR to use for the whiskers?
         double bigWhisker = 1.5 * iqr;
         double smallWhisker = 1.5 * iqr;

         double offset = 1.0;
         // Both fences lie 1.5 IQRs beyond the quartiles. With Q1 = 2.5 and Q3 = 6.5 the IQR is 4,
         // giving a lower fence of -3.5 and an upper fence of 12.5.
         double upperFence = boxStatistics[Q3] + offset * bigWhisker;
         double lowerFence = boxStatistics[Q1] - offset * smallWhisker;

         // Far outliers lie more than three IQRs beyond the quartiles.
         double upperFarFence = boxStatistics[Q3] + 3.0 * iqr;
         double lowerFarFence = boxStatistics[Q1] - 3.0 * iqr;


         Vector out = new Vector();
         Vector far = new Vector();
         // Values within a thousandth of the IQR of a fence count as inside it: they can still set
         // a whisker and are not reported as outliers. With an IQR of 0 the noise is 0, so only
         // exact comparisons apply.
         double noise = iqr / 1000.0;

         // The low whisker ends at the smallest value not below the lower fence, and the high
         // whisker at the largest value not above the upper fence. Far outliers are also added to
         // the plain outlier list, since they lie beyond the inner fences too.
         for (int i = 0; i < values.length; i++) {

            // Catch the values that are the same, or 'near' as the upper or
            // lower fences.
            if ((values[i] >= lowerFence) || (Math.abs(values[i] - lowerFence) < noise))
               boxStatistics[BOX_MIN] = Math.min(boxStatistics[BOX_MIN], values[i]);

            if ((values[i] <= upperFence) || (Math.abs(values[i] - upperFence) < noise))
               boxStatistics[BOX_MAX] = Math.max(boxStatistics[BOX_MAX], values[i]);

            // Outliers lie clearly beyond the lower/upper fences.
            if ((values[i] > upperFence && Math.abs(values[i] - upperFence) > noise))
               out.addElement(new Double(values[i]));
            else if ((values[i] < lowerFence && Math.abs(values[i] - lowerFence) > noise))
               out.addElement(new Double(values[i]));

            // Far outliers are the ones beyond the far fences.
            if (values[i] > upperFarFence)
               far.addElement(new Double(values[i]));
            else if (values[i] < lowerFarFence)
               far.addElement(new Double(values[i]));
         }

         // The outlier arrays stay null when nothing falls outside the fences, so callers get null
         // rather than an empty array.
         if (out.size() > 0) {
            outliers = new double[out.size()];
            for (int i = 0; i < out.size(); i++)
               outliers[i] = ((Number) (out.elementAt(i))).doubleValue();
         }

         if (far.size() > 0) {
            farOutliers = new double[far.size()];
            for (int i = 0; i < far.size(); i++)
               farOutliers[i] = ((Number) (far.elementAt(i))).doubleValue();
         }
      }

      /**
       * Returns the median of a sublist.
       *
       * @param values A sorted array of values
       */
      private double getSubListMedian(double[] values, int startIndex, int endIndex) {
         // How many items in the list?
         int length = endIndex - startIndex + 1;

         // An odd length takes the middle element; an even length averages the two middle ones.
         // For startIndex 0 and endIndex 3 the length is 4, so indices 1 and 2 are averaged.
         if ((length % 2) == 1) {
            return values[startIndex + length / 2];
         } else {
            return (values[startIndex - 1 + length / 2] + values[startIndex + length / 2]) / 2;
         }
      }
   }

   // Stores summary statistics by summary variable values.
   // Basically, it is an n-dimensional tree, n being the number of summary variables.

   // A tree is maintained for each set of variables passed in to the
   // getSummaryStatistic() method.


   /*
   Root level node. There is one of these objects for each
   set of Summary Vars and Frequency Variable pair, that is, it holds summary
   statistics for all response variables using these summary
   and freqvar.
   */

   class SummaryStatsNode {

      private Object[] summaryVars; // Driving variables.
      private Object frequencyVar;
      private Vector responseVars;

      private LinkedHashMap children = null; // SummaryValuesNode objects keyed by value

      // Each of the elements in this vector is an Object[] with length == # summary vars.
      private Vector allSummaryVarTuples = null;

      // Accumulated frequency of the observations.
      long totalFrequency = 0;

      // ---------------------------------------------------------------------
      // Constructors
      // ---------------------------------------------------------------------

      SummaryStatsNode(Object[] summVars) {

         // The array is copied, so later changes to the caller's array do not change how this node
         // is matched.
         if (summVars != null) {
            summaryVars = new Object[summVars.length];
            for (int i = 0; i < summVars.length; i++) {
               summaryVars[i] = summVars[i];
            }
         }
      }

      void addResponseVariable(Object variable) {
         Object r = variable;

         // If null, convert to the null key for storage for its value.
         if (variable == null) {
            r = NULL_RESPONSE_KEY;
         }

         // the vector must be created the first time
         if (responseVars == null) {
            responseVars = new Vector();
         }

         if (!responseVars.contains(r)) {
            responseVars.addElement(r);
         }
      }

      boolean containsResponse(Object responseVar) {
         if (responseVars == null)
            return false;

         Object r = responseVar;

         if (responseVar == null) {
            r = NULL_RESPONSE_KEY;
         }

         return responseVars.contains(r);
      }

      void addFrequencyVariable(Object variable) {

         frequencyVar = variable;
      }

      /**
       * Two null frequency variables match; a null never matches a non-null one.
       */
      boolean areFrequencyVarsEqual(Object variable) {
         if (frequencyVar == null && variable == null) {
            return true;
         } else if (frequencyVar != null && variable != null) {
            return frequencyVar.toString().equalsIgnoreCase(variable.toString());
         } else {
            return false;
         }
      }

      /**
       * Get the child node given its string representation.
       */
      public SummaryValuesNode getChild(String value) {
         if (value == null || children == null)
            return null;

         return (SummaryValuesNode) children.get(value);
      }

      // Adds the child node, keyed off of its string representation.
      private boolean addChild(SummaryValuesNode svn) {

         if (svn == null || svn.getValue() == null) {
            return false;
         }

         if (children == null) {
            children = new LinkedHashMap();
         }

         children.put(svn.getValue(), svn);

         return true;
      }

      /**
       * Children come back in the order they were first added, since the map is a LinkedHashMap.
       */
      public SummaryValuesNode[] getAllChildren() {
         if (children == null) {
            return null;
         }

         SummaryValuesNode[] allChildren = new SummaryValuesNode[children.size()];

         Collection values = children.values();
         if (values == null)
            return null;

         Iterator it = values.iterator();
         if (it == null)
            return null;

         int i = 0;
         while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof SummaryValuesNode) {
               allChildren[i++] = (SummaryValuesNode) o;
            }
         }

         return allChildren;
      }

      /**
       * Returns true if the given summary vars and frequency variable are equal to this ones.
       */
      public boolean isEqual(Object[] summVars, Object freqVar) {

         if ((summVars == null) && (summaryVars == null)) {
            return true;
         }

         // If only one is null
         if ((summVars == null) || (summaryVars == null)) {
            return false;
         }

         // Both not null, compare array components
         if (summaryVars.length != summVars.length) {
            return false;
         }

         // Names are compared by their strings, ignoring case, so "Region" matches "REGION".
         for (int i = 0; i < summaryVars.length; i++) {
            // Both null: this position matches
            if (summaryVars[i] == null && summVars[i] == null) {
               continue;
            }
            // only one or the other null
            else if (summaryVars[i] == null || summVars[i] == null) {
               return false;
            } else if (!summaryVars[i].toString().equalsIgnoreCase(summVars[i].toString())) {
               return false;
            }
         }

         // The frequency variable is compared only after the summary variables match.
         return areFrequencyVarsEqual(freqVar);

      }

      // ---------------------------------------------------------------------

      /**
       * This is the main computation method for computing summary statistics.
       * This method causes the statistics to be computed for the response and
       * driving (summary variables).
       */
      void computeSummaryStatistics(DataFilterReadInterface filter, SortContext sortContext, Object responseVar, Object freqVar) {

         if (filter == null)
            return;

         // GLOBAL summary statistics, computed when there are no
         // summary variables.

         if (summaryVars == null || summaryVars.length <= 0) {
            computeGlobalStatistics(sortContext, responseVar, freqVar);
            return;
         }

         // The node's tree is shared by all response variables, but each node keeps separate
         // SummaryStats per response, so the total is restarted for each response computation.
         totalFrequency = 0;

         Object[] summaryVarValues = new Object[summaryVars.length];

         double respValue = Double.NaN;
         double freqValue;

         for (int i = 0; i < filter.getNumberObservations(-1); i++) {

            // For all the summary variables.
            for (int j = 0; j < summaryVars.length; j++) {
               // The default summary variable NONE has itself as its value.
               if (DEFAULT_SUMMARY_VAR.equals(summaryVars[j])) {
                  // The NONE variable has the same value on every observation, so it does not
                  // split the data into groups.
                  summaryVarValues[j] = DEFAULT_SUMMARY_VAR;
               } else {
                  summaryVarValues[j] = filter.getFormattedValue(summaryVars[j], i, sortContext, null);
               }

            }

            // Also grab the value of the response variable now.
            if (responseVar != null) {
               // With no response variable respValue stays NaN, and updateStats counts only
               // frequencies.
               respValue = filter.getNumericValue(responseVar, i, sortContext);
            }

            // Grab the frequency value.
            freqValue = 1;
            if (freqVar != null) {
               freqValue = filter.getNumericValue(freqVar, i, sortContext);
            }

            // add the observation to the tree
            updateStats(summaryVarValues, responseVar, respValue, freqValue);
         }

         // Set the percentage numbers now that the total frequency
         // have been computed.
         Vector tuples = getSummaryVarsTuples();

         // Percent is set only on the nodes named by a tuple, which are the ends of the paths.
         if (tuples != null) {
            for (int i = 0; i < tuples.size(); i++) {

               Object o = tuples.elementAt(i);
               if (o instanceof Object[]) {

                  SummaryValuesNode svn = getSummaryValuesNode((Object[]) o);

                  if (svn != null) {
                     svn.getSummaryStats(responseVar).postCalculateStatistics(totalFrequency);
                  }
               }
            }
         }
      }

      private void computeGlobalStatistics(SortContext sortContext, Object responseVar, Object freqVar) {

         SummaryValuesNode svn = getChild(NULL_SUMMARY_VAR_KEY);

         if (svn == null) {
            svn = new SummaryValuesNode(NULL_SUMMARY_VAR_KEY);
            addChild(svn);
         }

         totalFrequency = 0;

         for (int i = 0; i < filter.getNumberObservations(-1); i++) {

            double respValue = Double.NaN;
            if (responseVar != null) {
               respValue = filter.getNumericValue(responseVar, i, sortContext);
            }

            double freqValue = 1;
            if (freqVar != null) {
               freqValue = filter.getNumericValue(freqVar, i, sortContext);
            }

            // With no response variable only frequencies are counted, so the global node still
            // gives FREQUENCY and PERCENT.
            totalFrequency = svn.getSummaryStats(responseVar).updateStats(responseVar != null, freqValue, respValue, totalFrequency);
         }

         // Important: Must call this method once the total frequency has been calculated
         // for ALL of the observations.
         svn.getSummaryStats(responseVar).postCalculateStatistics(totalFrequency);
      }

      private void updateStats(Object[] summaryVarValues, Object responseVar, double respValue, double freqValue) {

         SummaryValuesNode svn = null;
         boolean first = true;

         for (int i = 0; i < summaryVarValues.length; i++) {

            // Null summary values are skipped, so the path has one level fewer; lookups in
            // getSummaryValuesNode skip nulls the same way and reach the same node.
            if (summaryVarValues[i] == null)
               continue;

            // This indicates if a new branch was added to the tree,
            // which happens when a new value is encountered for the ith position.
            boolean newValue = false;

            String s = summaryVarValues[i].toString();

            if (first) {
               svn = getChild(s);
               if (svn == null) {
                  svn = new SummaryValuesNode(s);
                  addChild(svn);
                  newValue = true;
               }
               first = false;
            } else {
               SummaryValuesNode child = svn.getChild(s);
               if (child == null) {
                  child = new SummaryValuesNode(s);
                  svn.addChild(child);
                  newValue = true;
               }
               svn = child;
            }

            // Record each new combination of summary values as a tuple.
            if (i == (summaryVarValues.length - 1)) {
               // A tuple is recorded only when the last summary value is non-null and its node is
               // new, so each combination appears once even when several response variables reuse
               // the tree.
               if (newValue) {
                  if (allSummaryVarTuples == null) {
                     allSummaryVarTuples = new Vector();
                  }

                  // Copy the values, since the caller reuses the array.
                  Object[] vals = new Object[summaryVarValues.length];
                  for (int j = 0; j < summaryVarValues.length; j++) {
                     vals[j] = summaryVarValues[j];
                  }

                  allSummaryVarTuples.addElement(vals);
               }
            }
         }

         // The observation's statistics go only to the deepest node reached, not to the nodes
         // above it.
         if (svn != null) {
            totalFrequency = svn.getSummaryStats(responseVar).updateStats(responseVar != null, freqValue, respValue, totalFrequency);
         }
      }

      /**
       * Returns the statistic for the given summary values; missing values
       * select the global statistics.
       */
      public double getSummaryStatistic(Object[] summaryVarValues, Object responseVariable, int statistic) {
         if (summaryVarValues == null || summaryVarValues.length <= 0) {
            summaryVarValues = new Object[]{NULL_SUMMARY_VAR_KEY};
         }

         SummaryValuesNode svn = getSummaryValuesNode(summaryVarValues);

         if (svn != null) {
            return svn.getSummaryStats(responseVariable).getStatistic(statistic);
         } else {
            return Double.NaN;
         }
      }

      public double[] getSummaryOutliers(Object[] summaryVarValues, Object responseVariable, boolean farOutliers) {

         if (summaryVarValues == null || summaryVarValues.length <= 0) {
            summaryVarValues = new Object[]{NULL_SUMMARY_VAR_KEY};
         }

         SummaryValuesNode svn = getSummaryValuesNode(summaryVarValues);

         if (svn != null) {
            return svn.getSummaryStats(responseVariable).getOutliers(farOutliers);
         } else {
            return null;
         }
      }

      /**
       * Finds the node for the given summary values, or null if there
       * is none.
       */
      private SummaryValuesNode getSummaryValuesNode(Object[] summaryVarValues) {

         // Empty or null values select the global node, which computeGlobalStatistics stores under
         // NULL_SUMMARY_VAR_KEY.
         if (summaryVarValues == null || summaryVarValues.length <= 0) {
            summaryVarValues = new Object[]{NULL_SUMMARY_VAR_KEY};
         }

         SummaryValuesNode svn = null;
         boolean first = true;

         for (int i = 0; i < summaryVarValues.length; i++) {

            if (summaryVarValues[i] == null)
               continue;

            String s = summaryVarValues[i].toString();

            if (first) {
               svn = getChild(s);
               first = false;
            } else {
               if (svn != null) {
                  svn = svn.getChild(s);
               }
            }
         }
         return svn;
      }

      /**
       * Returns the summary-var tuples.
       *
       * @return The elements of this vector are of type Object[], each with one element per summary variable, in the same order.
       */
      Vector getSummaryVarsTuples() {
         return allSummaryVarTuples;
      }

      /**
       * The child nodes are cleared depth first before the maps are dropped.
       */
      void clear() {

         if (children != null && children.size() > 0) {
            Collection c = children.values();
            if (c != null) {
               Iterator it = c.iterator();
               if (it != null) {
                  while (it.hasNext()) {
                     Object o = it.next();
                     if (o instanceof SummaryValuesNode) {
                        ((SummaryValuesNode) o).clear();
                     }
                  }
               }
            }

            children.clear();
         }
         children = null;

         if (allSummaryVarTuples != null) {
            allSummaryVarTuples.clear();
         }
         allSummaryVarTuples = null;

         if (responseVars != null) {
            responseVars.clear();
         }
         responseVars = null;

         if (summaryVars != null) {
            for (int i = 0; i < summaryVars.length; i++) {
               summaryVars[i] = null;
            }
         }
         summaryVars = null;
      }

   } // END SummaryStatsNode

// =============================================================================

   /**
    * A node of the summary tree, holding one summary value.
    */

   class SummaryValuesNode {

      private String value = null;

      // Keys are the response variables.
      private LinkedHashMap stats = null;

      // keys are the values of this node (strings).
      private LinkedHashMap children = null;

      // ---------------------------------------------------------------------
      // Constructors
      // ---------------------------------------------------------------------

      SummaryValuesNode(String value) {
         setValue(value);
      }

      SummaryStats getSummaryStats(Object response) {

         if (stats == null) {
            stats = new LinkedHashMap();
         }

         Object r = response;

         // A null response is stored under NULL_RESPONSE_KEY so it has an entry of its own.
         if (r == null) {
            r = NULL_RESPONSE_KEY;
         }

         // The statistics for a response are created on first request, so this never returns null.
         if (!stats.containsKey(r)) {
            stats.put(r, new SummaryStats());
         }

         return (SummaryStats) (stats.get(r));
      }


      String getValue() {
         return value;
      }

      private void setValue(String value) {
         this.value = value;
      }

      @Override
      public int hashCode() {
         if (value != null)
            return value.hashCode();
         else
            return 0;
      }

      @Override
      public boolean equals(Object obj) {
         if (obj instanceof SummaryValuesNode) {
            SummaryValuesNode ssn = (SummaryValuesNode) obj;
            if (value != null && value.equalsIgnoreCase(ssn.getValue())) {
               return true;
            }
         }

         return false;
      }

      SummaryValuesNode getChild(String value) {
         if (value == null || children == null) {
            return null;
         }

         // The lookup uses the exact String key; this class's equals and hashCode play no part in
         // it.
         return (SummaryValuesNode) (children.get(value));
      }

      // Adds the child, keyed on its value.
      boolean addChild(SummaryValuesNode svn) {

         if (svn == null || svn.getValue() == null) {
            return false;
         }

         if (children == null) {
            children = new LinkedHashMap();
         }

         children.put(svn.getValue(), svn);

         return true;
      }

      void clear() {

         if (children != null) {
            Collection c = children.values();
            if (c != null) {
               Iterator it = c.iterator();
               if (it != null) {
                  while (it.hasNext()) {
                     Object o = it.next();
                     if (o instanceof SummaryValuesNode) {
                        ((SummaryValuesNode) o).clear();
                     }
                  }
               }
            }

            children.clear();
         }

         if (stats != null) {
            Collection c = stats.values();
            if (c != null) {
               Iterator it = c.iterator();
               if (it != null) {
                  while (it.hasNext()) {
                     SummaryStats ss = (SummaryStats) (it.next());
                     ss.resetStats();
                  }
               }
            }

            stats.clear();
            stats = null;
         }

         value = null;
         children = null;
      }

   } // END SummaryValuesNode


}
