/*
 * Base for one schema migration step: subclasses name the source and target versions and apply the
 * change in makeUpdate, using the shared connection and logger.
 */
package nordara.db.update;

import java.sql.Connection;

import nordara.loggers.IRifeLogger;

public abstract class ADBUpdate {
    protected Connection dbConnection;
    protected IRifeLogger logger;

    public ADBUpdate(Connection dbConnection, IRifeLogger logger) {
        this.dbConnection = dbConnection;
        this.logger = logger;
    }

    abstract public String getForVersion();

    abstract public String getToVersion();

    abstract public void makeUpdate();
}
