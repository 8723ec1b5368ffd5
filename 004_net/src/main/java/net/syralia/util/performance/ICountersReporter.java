/*
 * Contract for formatting an array of counter values as one report row.
 */
package net.syralia.util.performance;

public interface ICountersReporter {
  public String getReportRow(int[] counters);
}
