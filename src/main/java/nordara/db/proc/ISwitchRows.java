package nordara.db.proc;

/**
 * Table model whose rows can be moved by drag and drop.
 */
public interface ISwitchRows {
	void switchRows(int fromRow, int toRow);
}
