/*
 * Declares a sink that inserts ContentValues under an integer id and records action, event, start
 * and end entries, each built from an account id, duration, integer key and label.
 */
package deviceid;

import android.content.ContentValues;

public interface EventStore {
    void insert(int id,ContentValues values);
    void recordAction(String accountId,int duration,int ekey,String label);
    void recordEvent(String accountId,int duration,int ekey,String label);
    void recordStart(String accountId,int duration,int ekey,String label);
    void recordEnd(String accountId,int duration,int ekey,String label);


}
