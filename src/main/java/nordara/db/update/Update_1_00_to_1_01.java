/*
 * Migrates the schema from 1.00 to 1.01 by widening the LONG_NAME column of the PATOGENS table to
 * VARCHAR(300), then recording the new version.
 */
package nordara.db.update;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import nordara.db.proc.DBCreator;
import nordara.loggers.IRifeLogger;

/**
 * Update DB structure from version 1.00 to 1.01 - enlarges the column for the
 * long name of patogen
 */
public class Update_1_00_to_1_01 extends ADBUpdate {
    public Update_1_00_to_1_01(Connection dbConnection, IRifeLogger logger) {
        super(dbConnection, logger);
    }

    @Override
    public String getForVersion() {
        return "1.00";
    }

    @Override
    public String getToVersion() {
        return "1.01";
    }

    @Override
    public void makeUpdate() {
        try (PreparedStatement stmtUpdate = dbConnection
                    .prepareStatement("ALTER TABLE Ravo_Rife_DB.PATOGENS ALTER COLUMN LONG_NAME SET DATA TYPE VARCHAR(300)")) {
            stmtUpdate.executeUpdate();
            // Runs only after the ALTER succeeds, so a failed change leaves the stored version
            // unchanged.
            DBCreator.updateDBVersion(dbConnection, getToVersion(), logger);
        } catch (SQLException ex) {
            // Failures are logged, not rethrown; logger output is switched on just for this entry
            // and switched off again afterwards.
            logger.enableOutput(true);
            logger.logDB(getClass().getName(),
                    String.format("update z %s na %s: %s", getForVersion(), getToVersion(), ex.toString()));
            logger.enableOutput(false);
        }
    }
}
