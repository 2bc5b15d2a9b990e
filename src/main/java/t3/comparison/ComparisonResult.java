/*
 * Holds the outcome of one comparison run: the config it ran with, the matched records and keys,
 * the differences, the document counts, the timing and any collected errors. A runner fills it
 * through setters and readers use the getters. Nothing here is derived from other fields, so
 * duration, counts and times are only what callers set. Records, unique keys and source-only keys
 * are copied into read-only collections when set, while differences and errors keep the caller's
 * own collection.
 */
package t3.comparison;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ComparisonResult {
    private final ComparisonConfig config;
    private List records;
    private Set uniqueKeys;
    private Collection differences;
    private Set sourceOnlyKeys;
    private long sourceCount;
    private long targetCount;

    private Instant startTime;
    private Instant endTime;
    /**
     * Counters and duration read zero until their setters run.
     */
    private long processedCount=0;
    private long skippedCount=0;
    private long durationMs=0;
    private boolean truncated;
    /**
     * Starts as an empty list; setErrors replaces it with the given list itself, so every holder
     * of that list sees the same additions.
     */
    private List errors = new LinkedList();

    public ComparisonResult(ComparisonConfig config) {
        this.config = config;
    }

    public void setRecords(List records) {
        // Copies into a new ArrayList before wrapping, so later changes to the caller's list don't
        // show here and getRecords cannot be used to modify it; a null argument throws
        // NullPointerException from the copy.
        this.records = Collections.unmodifiableList(new ArrayList<>(records));
    }

    public void setUniqueKeys(Set keys) {
        // The LinkedHashSet copy keeps the caller's iteration order and ignores later outside
        // changes.
        this.uniqueKeys = Collections.unmodifiableSet(new LinkedHashSet<>(keys));
    }

    public void setDifferences(Collection differences) {
        this.differences = differences;
    }

    public Collection getDifferences() {
        return differences;
    }

    public void setSourceOnlyKeys(Set keys) {
        this.sourceOnlyKeys = Collections.unmodifiableSet(new LinkedHashSet<>(keys));
    }

    public ComparisonConfig getConfig() {
        return config;
    }

    public List getRecords() {
        return records;
    }

    public Set getUniqueKeys() {
        return uniqueKeys;
    }

    public Set getSourceOnlyKeys() {
        return sourceOnlyKeys;
    }

    public long getSourceCount() {
        return sourceCount;
    }

    public void setSourceCount(long sourceCount) {
        this.sourceCount = sourceCount;
    }

    public long getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(long targetCount) {
        this.targetCount = targetCount;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }

    public long getProcessedCount() {
        return processedCount;
    }

    public void setProcessedCount(long processedCount) {
        this.processedCount = processedCount;
    }

    public long getSkippedCount() {
        return skippedCount;
    }

    public void setSkippedCount(long skippedCount) {
        this.skippedCount = skippedCount;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public long getDuration(){
        return durationMs;
    }

    public void setDuration(long durationMs){
        this.durationMs = durationMs;
    }

    public List getErrors() {
        return errors;
    }

    public void setErrors(List errors) {
        this.errors = errors;
    }
}
