/*
 * Room DAO that reads all paid orders, inserts one or many with replace-on-conflict by row id, and
 * clears the table.
 */
package app.order

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PaidOrderDao {

    @Query("SELECT * FROM PaidOrder")
    fun getAll(): List<PaidOrder>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(t: PaidOrder?)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<PaidOrder?>?)

    @Query("DELETE FROM PaidOrder")
    fun deleteAll()
}
