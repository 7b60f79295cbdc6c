package tv.ip.analytics.database;

import app.analytics.data.FactDataFactory;
import app.analytics.data.FactModelDao;

import androidx.room.z;

import com.google.firebase.heartbeatinfo.d;

public abstract class FactDatabase extends z {

    /**
     * This field is volatile so that a database built and stored by one thread is seen fully
     * constructed by other threads.
     */
    public static volatile FactDatabase instance;
    public static final d instanceLock = new d();

    /**
     * Retrieves the Data Access Object (DAO) for the fact entities.
     * @return An instance of {@link FactDataFactory} which contains methods for database interactions.
     */
    public abstract FactDataFactory factDao();
    public abstract FactModelDao modelDao();

}
