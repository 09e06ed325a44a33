package nordara.db.proc;

import java.io.File;
import java.sql.Connection;

import nordara.gui.Main;
import nordara.loggers.IRifeLogger;

/**
 * Runs one pathogen import while the tree and menu of the main window are disabled.
 */
public class PatogensImporter implements Runnable {
    private Connection dbConnection;
    private File fileWithPatogens;
    private IRifeLogger logger;
    private Main mainWindow;

    public PatogensImporter(Connection dbConnection, File fileWithPatogens, IRifeLogger logger, Main mainWindow) {
        this.dbConnection = dbConnection;
        this.fileWithPatogens = fileWithPatogens;
        this.logger = logger;
        this.mainWindow = mainWindow;
    }

    /**
     * Content is re-enabled before importFinished, so the window gets the result with its controls
     * already usable. Status text and progress are switched on here and left on.
     */
    @Override
    public void run() {
        // aktivovat zobrazování textu stavu
        mainWindow.showStatusText(true);
        // aktivovat zobrazování průběhu
        mainWindow.showProgress(true);
        // zakázat aktivní stromovou strukturu a aktivní menu
        mainWindow.setContentEnabled(false);
        // zahájit import seznamu patogenů
        String result = DBCreator.importPatogens(dbConnection, fileWithPatogens, logger, mainWindow);
        // povolit aktivní stromovou strukturu a aktivní menu
        mainWindow.setContentEnabled(true);
        // oznámit, že import skončil
        mainWindow.importFinished(result);
    }
}
