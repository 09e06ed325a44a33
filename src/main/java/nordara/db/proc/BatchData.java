package nordara.db.proc;

/**
 * Záznam dávky v databázi (tabulka BATCHES).
 */
public class BatchData {
	/** ID dávky; -1 = dávka ještě není uložena */
	public long idBatch;
	/** Popis dávky */
	public String description;

	public BatchData(long idBatch, String description) {
		this.idBatch = idBatch;
		this.description = description;
	}
}
