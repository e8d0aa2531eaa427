package com.obrivio.impl.record;

/**
 * A time and a package name; the string form is the time as 13 digits followed by the package.
 */
public final class TimestampRecord {
    public final long time;
    public final String packageName;

    public TimestampRecord(long time, String packageName) {
        this.time = time;
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return String.format("%013d%s", time, packageName);
    }
}
