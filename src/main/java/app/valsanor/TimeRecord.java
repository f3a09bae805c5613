/*
 * An immutable result of a server time sync. isValid requires a positive server time, so a
 * response lacking currentTime, which is parsed as 0, gives an invalid record.
 */
package app.valsanor;

public class TimeRecord {

    public final long requestTime;
    public final long serverTime;
    public final long cachedTime;

    public TimeRecord(long requestTime, long serverTime, long cachedTime) {
        this.requestTime = requestTime;
        this.serverTime = serverTime;
        this.cachedTime = cachedTime;
    }

    public boolean isValid() {
        return serverTime > 0;
    }

    public long getCachedTime() {
        return cachedTime;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getServerTime() {
        return serverTime;
    }

}
