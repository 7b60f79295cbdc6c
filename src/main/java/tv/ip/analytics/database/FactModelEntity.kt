/*
 * Defines the Room row for the fact_models table, one per model and user pair.
 */
package tv.ip.analytics.database

import android.util.ArraySet
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * This composite key allows the same model_id for different users, but only one row for each pair.
 */
@Entity(
        tableName = "fact_models",
        primaryKeys = ["model_id", "user_id"]
)
data class FactModelEntity(
        @ColumnInfo(name = "model_id")
        var factModelId: Long,

        @ColumnInfo(name = "user_id")
        var userId: String,

        @ColumnInfo(name = "fact")
        val fact: String,

        @ColumnInfo(name = "bucket_interval")
        val bucketInterval: Long,

        @ColumnInfo(name = "expires")
        var expires: Long,

        @ColumnInfo(name = "dimensions")
        var dimensions: ArraySet<String>,

        @ColumnInfo(name = "metrics")
        val metrics: ArraySet<String>,

        @ColumnInfo(name= "auth_token")
        var authToken: String
)
