/*
 * Supplies the SQL for Room's shared statements on the fact tables, picked by type. Room compiles
 * the text once per instance and reuses it across the acquire and release calls made by FactDao.
 */
package app.analytics.data;

import tv.ip.analytics.database.FactDatabase;

/**
 * SQL statements on the fact tables, chosen by {@code type}.
 */
public final class FactSqlQueries extends androidx.room.SharedSQLiteStatement {
    public FactSqlQueries(final FactDatabase database, final int type) {
        super(database);
        this.type = type;
    }

    /**
     * Any value above 3 selects the fact model delete.
     */
    public final int type; // 0 = insert fact, 1 = update fact, 2 = delete facts up to seq, 3 = update fact model, other = delete fact model

    @Override
    public final String createQuery() {
        // In types 0 and 1, seq is the largest seq in the whole table plus 1, across all models.
        // Types 0 and 1 therefore give each new or updated fact a higher seq than every existing
        // row.
        return switch (type) {
            // Four values are bound, then seq is computed, then three more. INSERT OR IGNORE
            // silently skips a row that breaks the primary key or the unique (seq, model_id)
            // index.
            case 0 -> "\n            INSERT OR IGNORE INTO fact_entity(\n                dimensions,metric_name, metric_value, model_id, seq, finish_at, create_at, last_update\n            ) \n            VALUES (\n                ?, \n                ?, \n                ?,\n                ?,  \n                COALESCE((SELECT MAX(seq) from fact_entity), 0) + 1, \n                ?, \n                ?, \n                ?)\n    ";
            case 1 -> "\n            UPDATE fact_entity \n            SET seq = COALESCE((SELECT MAX(seq) from fact_entity), 0) + 1, \n                metric_value = metric_value + ?, \n                finish_at = ?,                \n                last_update = ?  \n            WHERE dimensions = ? AND metric_name = ? AND model_id = ?\n    ";
            case 2 -> "DELETE FROM fact_entity WHERE seq <= ? AND finish_at <= ? AND model_id = ?";
            case 3 -> "\n            UPDATE fact_model_entity \n            SET bucket_interval = ?, expires = ?, dimensions = ?, \n                metrics = ?, auth_token = ? \n            WHERE user_id = ? AND fact = ?\n    ";
            default -> "\n            DELETE  \n            FROM fact_model_entity \n            WHERE fact_model_id == ?\n    ";
        };
    }
}
