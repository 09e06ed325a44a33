package nordara.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import nordara.RavoRifeUtils;
import nordara.clipboard.BatchBufferData;
import nordara.db.proc.DBFrequencyRecord;
import nordara.db.proc.ISwitchRows;
import nordara.languages.Languages;
import nordara.memory.ZapperMemoryRecord;

/**
 * Stores headers and frequencies in one flat list. Only headers and expanded records are counted
 * as table rows.
 */
public class ZapperMemoryTableModel extends AbstractTableModel implements ISwitchRows {

    /**
     * Counted in slots from countSpace, not in records.
     */
    public static final int MAX_RECORDS = 744;
    public static final String EMPTY_NOT_ALLOWED = "EMPTY_NOT_ALLOWED";
    public static final String MUST_BE_AT_LEAST_ONE_HEADER_AND_RECORD = "MUST_BE_AT_LEAST_ONE_HEADER_AND_RECORD";
    public static final String NOT_ALLOWED_GROUPS_WITHOUT_FREQUENCIES = "NOT_ALLOWED_GROUPS_WITHOUT_FREQUENCIES";
    public static final String NO_SAVE_ERROR_IN_RECORDS = "NO_SAVE_ERROR_IN_RECORDS";
    public static final String MUST_START_WITH_HEADER = "MUST_START_WITH_HEADER";
    public static final String MORE_THAN_MAX_RECORDS = "MORE_THAN_MAX_RECORDS";

    private List<ZapperMemoryRecord> records;
    private List<String> columnNames;
    private Languages languages;

    public ZapperMemoryTableModel(Languages languages) {
        this.languages = languages;
        columnNames = this.languages.getZapperMemoryTableColumnNames();
        records = new ArrayList<ZapperMemoryRecord>();
    }

    @Override
    public int getRowCount() {
        return getCountOfVisibleRecords();
    }

    @Override
    public int getColumnCount() {
        return 7;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return Languages.getTranslation(columnNames.get(columnIndex));
    }


    /**
     * A header row shows its header text in every column.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ZapperMemoryRecord record = records.get(translateRowToVisibleRecord(rowIndex));
        String valueAt = "";
        if (record.isHeader()) {
            valueAt = record.getHeaderText();
        } else {
            switch (columnIndex) {
                // Column 0 is blank when from and to are equal. Values are divided by 1000, so
                // 1000 is shown as "1.000".
                case 0:if (record.getFrequencyFrom() != record.getFrequencyTo()) {
                     valueAt = String.format("%3.3f", record.getFrequencyFrom()/1000.0);
                } else {
                     valueAt = "";
                }
                break;
                case 1:valueAt = String.format("%3.3f", record.getFrequencyTo()/1000.0);
                          break;
                // A shift speed of 0 is shown as the translated constant-frequency label.
                case 2:if (record.getShiftSpeed().longValue() != 0L) {
                     valueAt = String.format("%1.3f", record.getShiftSpeed().longValue()/1000.0);
                } else {
                     valueAt = Languages.getTranslation("COL_CONSTFREQ");
                }
                break;
                case 3:if (record.isFrequencyHz()) {
                     valueAt = "Hz";
                } else {
                     valueAt = "kHz";
                }
                break;
                case 4:valueAt = String.format("%d", record.getLengthMinutes());
                          break;
                case 5:valueAt = String.format("%d", record.getLengthSeconds());
                          break;
                case 6:valueAt = String.format("%d", record.getVoltage());
                          break;
            }
        }

        return valueAt;
    }

    /**
     * Each batch becomes an upper-cased header followed by one record per frequency in its list.
     */
    public void addFromCache(List<BatchBufferData> newBatches) {
        ZapperMemoryRecord record = null;
        for (BatchBufferData data : newBatches) {
            record = new ZapperMemoryRecord(data.getDescription().toUpperCase());
            records.add(record);
            for(DBFrequencyRecord frekv : data.getFrequencies()) {
                record = new ZapperMemoryRecord(frekv.hzKhz, frekv.freqFrom.longValue(), frekv.freqTo.longValue(), frekv.shiftSpeed.longValue(), frekv.lenMinutes.longValue(), frekv.lenSeconds.longValue(), 30);
                records.add(record);
            }
        }
        recountTimes();
        fireTableDataChanged();
    }

    public void addRecord(ZapperMemoryRecord record) {
        records.add(record);
        recountTimes();
        // The new record is the last visible row.
        int row = getCountOfVisibleRecords() - 1;
        fireTableRowsInserted(row, row);
    }

    public ZapperMemoryRecord getRecordAt(int row) {
        return records.get(translateRowToVisibleRecord(row));
    }

    public void setRecordAt(int row, ZapperMemoryRecord record) {
        int position = translateRowToVisibleRecord(row);
        records.remove(position);
        records.add(position, record);
        recountTimes();
        fireTableDataChanged();
    }

    public void addRecordAt(int row, ZapperMemoryRecord record) {
        int position = translateRowToVisibleRecord(row);
        records.add(position, record);
        recountTimes();
        fireTableDataChanged();
    }

    /**
     * Maps a visible row to a list index. For [H, f(collapsed), f(collapsed), H, f(expanded)], row
     * 1 maps to 3 and row 2 maps to 4. A negative row or an empty list gives 0, and a row past the
     * end gives the last visible index.
     */
    public int translateRowToVisibleRecord(int row) {
        int count = -1;
        int visibleIndex = 0;
        int i = 0;

        while (i < records.size() && count < row) {
            ZapperMemoryRecord record = records.get(i);
            if (record.getExpanded() || record.isHeader()) {
                count++;
                visibleIndex = i;
            }
            i++;
        }
        return visibleIndex;
    }

    public void setRecords(List<ZapperMemoryRecord> records) {
        this.records = records;
        recountTimes();
        fireTableDataChanged();
    }

    public int getCountOfVisibleRecords() {
        int count = 0;
        for (ZapperMemoryRecord record : records) {
            if (record.isHeader() || record.getExpanded()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Sets the expansion of every record after the header up to the next header or the end of the
     * list. At least one record must follow the header, or records.get throws.
     */
    public void changeFrequencyExpansionsAfter(int row, boolean expansionStatus) {
        int position = translateRowToVisibleRecord(row) + 1;
        ZapperMemoryRecord record = records.get(position);
        boolean goOn = true;
        while (!record.isHeader() && goOn) {
            record.setExpanded(expansionStatus);
            position++;
            if (position < records.size()) {
                record = records.get(position);
            } else {
                goOn = false;
            }
        }
        fireTableDataChanged();
    }

    public void setAllExpanded(boolean expand) {
        for (ZapperMemoryRecord record : records) {
            record.setExpanded(expand);
        }
        fireTableDataChanged();
    }

    /**
     * For a collapsed header, returns the index of the last record before the next visible one, or
     * the last index in the list. Any other record returns its own position, so an expanded header
     * moves or deletes alone.
     */
    private int getLastGroupRecord(int position) {
        ZapperMemoryRecord record = records.get(position);
        int lastRecord = position;
        boolean found = false;

        if (record.isHeader() && !record.getExpanded()) {
            while (position+1 < records.size() && !found) {
                position++;
                record = records.get(position);

                if (record.isHeader() || record.getExpanded()) {
                    lastRecord = position - 1;
                    found = true;
                }
            }
            if (!found) {
                lastRecord = position;
            }
        }
        return lastRecord;
    }

    @Override
    public void switchRows(int fromRow, int toRow) {
        int sourceStart = translateRowToVisibleRecord(fromRow);
        int destinationStart = translateRowToVisibleRecord(toRow);

        // Orders the two starts so that source is always the earlier block.
        if (destinationStart < sourceStart) {
            int temp = destinationStart;
            destinationStart = sourceStart;
            sourceStart = temp;
        }

        int sourceEnd = getLastGroupRecord(sourceStart);
        int destinationEnd = getLastGroupRecord(destinationStart);

        ArrayList<ZapperMemoryRecord> before = new ArrayList<ZapperMemoryRecord>();
        int i = 0;
        while (i < sourceStart) {
            before.add(records.get(i));
            i++;
        }

        ArrayList<ZapperMemoryRecord> source = new ArrayList<ZapperMemoryRecord>();
        i = sourceStart;
        while (i <= sourceEnd) {
            source.add(records.get(i));
            i++;
        }

        ArrayList<ZapperMemoryRecord> destination = new ArrayList<ZapperMemoryRecord>();
        i = destinationStart;
        while (i <= destinationEnd) {
            destination.add(records.get(i));
            i++;
        }

        ArrayList<ZapperMemoryRecord> after = new ArrayList<ZapperMemoryRecord>();
        i = destinationEnd + 1;
        while (i < records.size()) {
            after.add(records.get(i));
            i++;
        }

        // The list is rebuilt as before, destination, source, after. Nothing between sourceEnd and
        // destinationStart is copied back, so all records survive only when the two blocks are
        // adjacent.
        records.clear();
        records.addAll(before);
        records.addAll(destination);
        records.addAll(source);
        records.addAll(after);
        recountTimes();
        fireTableDataChanged();
    }

    /**
     * A new header has empty text. A new frequency gets the fixed defaults below.
     */
    public void insertRowBefore(int row, boolean headerFrequency) {
        ZapperMemoryRecord record = null;
        if (headerFrequency) {
            record = new ZapperMemoryRecord("");
        } else {
            record = new ZapperMemoryRecord(true, 1000L, 1000L, 0L, 3L, 0L, 30);
        }
        int position = translateRowToVisibleRecord(row);
        records.add(position, record);
        recountTimes();
        fireTableDataChanged();
    }

    public void insertRowAfter(int row, boolean headerFrequency) {
        ZapperMemoryRecord record = null;
        if (headerFrequency) {
            record = new ZapperMemoryRecord("");
        } else {
            record = new ZapperMemoryRecord(true, 1000L, 1000L, 0L, 3L, 0L, 30);
        }
        int position = translateRowToVisibleRecord(row + 1);
        // Appended only when no row follows the selection.
        if (row + 1 >= getCountOfVisibleRecords()) {
            records.add(record);
        } else {
            records.add(position, record);
        }
        recountTimes();
        fireTableDataChanged();
    }

    public void deleteSelectedRows(int[] selectedRows) {
        // Deletes from the last selected row back to the first, so each removal leaves the indexes
        // of the rows still to delete unchanged.
        for(int i = selectedRows.length - 1; i >= 0; i--) {
            records.remove(translateRowToVisibleRecord(selectedRows[i]));
        }
        recountTimes();
        fireTableDataChanged();
    }

    public void deleteRow(int row, ZapperMemoryTable table, boolean interactive) {
        int rowFrom = translateRowToVisibleRecord(row);
        int rowTo = getLastGroupRecord(rowFrom);
        // Stays 0, which equals YES_OPTION, when not interactive, so the rows are removed without
        // a question.
        int answer = 0;
        if (interactive) {
            String question = Languages.getTranslation("REALY_REMOVE_FRQUENCY");
            ZapperMemoryRecord.ERecordType recordType = records.get(rowFrom).getRecordType();
            switch (recordType) {
            case ertHeader: question = Languages.getTranslation("REALY_REMOVE_HEADER"); break;
            case ertGroup: question = Languages.getTranslation("REALY_REMOVE_GROUP"); break;
            default: break;
            }
            answer = JOptionPane.showOptionDialog(table, question, Languages.getTranslation("REMOVE_RECORD"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, RavoRifeUtils.localizedOptions, RavoRifeUtils.localizedOptions[1]);
        }
        if (answer == JOptionPane.YES_OPTION) {
            // Removes backwards so that rowFrom and the indexes still to delete do not shift.
            for(int i = rowTo; i >= rowFrom; i--) {
                records.remove(i);
            }
            recountTimes();
            fireTableDataChanged();
        }
    }

    /**
     * Returns an empty string when the records can be saved, otherwise the first failing rule. The
     * rules are: at least two records, a header first, at most MAX_RECORDS slots, every record
     * passes checkRecord, no two headers in a row nor a header last, and at least one header and one
     * frequency.
     */
    public String checkMemoryRecords() {
        int numberOfHeaders = 0;
        int numberOfFrequencies = 0;
        String message = "";
        boolean previousIsHeader = false;

        if (records.size() > 1) {
            if (records.get(0).isHeader()) {
                if (countSpace() <= MAX_RECORDS) {
                    ZapperMemoryRecord record = null;
                    for(int i = 0; i < records.size() && message.length() == 0; i++) {
                        record = records.get(i);
                        if (record.checkRecord()) {
                            if (record.isHeader()) {
                                numberOfHeaders++;
                            } else {
                                numberOfFrequencies++;
                            }
                            if (record.isHeader() && previousIsHeader) {
                                message = Languages.getTranslation(NOT_ALLOWED_GROUPS_WITHOUT_FREQUENCIES);
                            } else {
                                previousIsHeader = record.isHeader();
                            }
                        } else {
                            message = Languages.getTranslation(NO_SAVE_ERROR_IN_RECORDS);
                        }
                    }
                    if (message.length() == 0 && previousIsHeader) {
                        message = Languages.getTranslation(NOT_ALLOWED_GROUPS_WITHOUT_FREQUENCIES);
                    }
                    if (message.length() == 0) {
                        if (numberOfHeaders < 1 || numberOfFrequencies < 1) {
                            message = Languages.getTranslation(MUST_BE_AT_LEAST_ONE_HEADER_AND_RECORD);
                        }
                    }
                } else {
                    message = String.format("%s (%d).", Languages.getTranslation(MORE_THAN_MAX_RECORDS), MAX_RECORDS);
                }
            } else {
                message = Languages.getTranslation(MUST_START_WITH_HEADER);
            }
        } else {
            if (records.isEmpty()) {
                message = Languages.getTranslation(EMPTY_NOT_ALLOWED);
            } else {
                message = Languages.getTranslation(MUST_BE_AT_LEAST_ONE_HEADER_AND_RECORD);
            }
        }
        return message;
    }

    public boolean checkIfCanSave(Component parentComponent) {
        String message = checkMemoryRecords();
        boolean canSave = true;
        if (message.length() != 0) {
            JOptionPane.showMessageDialog(parentComponent, message, Languages.getTranslation("SAVE_RAM"), JOptionPane.WARNING_MESSAGE);
            canSave = false;
        }
        return canSave;
    }

    /**
     * The first record is treated as the first header. For H, f, f, H the first header gets 3 as
     * its count to the next header, and the second gets 4 as its count to the previous one. The
     * first header's previous count and the last header's next count are 0.
     */
    public void countHeaderReferences() {
        int recordCount = 1;
        if (records.isEmpty()) {
            return;
        }
        ZapperMemoryRecord record = records.get(0);
        record.setIsFirstHeader(true);
        record.setRecordsToPreviousHeader(0);
        ZapperMemoryRecord previousHeader = record;

        for(int i = 1; i < records.size(); i++) {
            record = records.get(i);
            if (record.isHeader()) {
                previousHeader.setIsLastHeader(false);
                previousHeader.setRecordsToNextHeader(recordCount);
                record.setIsFirstHeader(false);
                record.setRecordsToPreviousHeader(recordCount + 1);
                recordCount = 1;
                previousHeader = record;
            } else {
                recordCount++;
            }
        }
        
        previousHeader.setIsLastHeader(true);
        previousHeader.setRecordsToNextHeader(0);
    }

    public void printReferences() {
        for (ZapperMemoryRecord record : records) {
            if (record.isHeader()) {
                System.out.println(String.format("Header: je BOF: %s, na predchozi: %d, je EOF: %s, na dalsi: %d", record.isIsFirstHeader(), record.getRecordsToPreviousHeader(), record.isIsLastHeader(), record.getRecordsToNextHeader()));
            } else {
                System.out.println("frekvence...");
            }
        }
    }

    /**
     * Returns the live list, so a caller's changes fire no table events.
     */
    public List<ZapperMemoryRecord> getRecords() {
        return records;
    }

    public void clearRecords() {
        records.clear();
    }

    /**
     * Each header's total is the sum of minutes * 60 + seconds of the records up to the next
     * header. For example, 3:00 plus 1:30 gives 270. Records before the first header, if any, are
     * added to the first record.
     */
    public void recountTimes() {
        ZapperMemoryRecord record = null;
        ZapperMemoryRecord header = null;
        if (records.size() > 0) {
            header = records.get(0);
            header.setTotalLengthInSeconds(0L);
            for(int i = 1; i < records.size(); i++) {
                record = records.get(i);
                if (record.isHeader()) {
                    header = record;
                    header.setTotalLengthInSeconds(0L);
                    
                } else {
                    header.setTotalLengthInSeconds(header.getTotalLengthInSeconds() + (record.getLengthMinutes() * 60L) + record.getLengthSeconds());
                }
            }
        }
    }

    /**
     * A header takes 2 slots and a frequency takes 1. For example, 3 headers with 10 frequencies
     * take 16.
     */
    public int countSpace() {
        int space = 0;
        for(ZapperMemoryRecord record : records) {
            if (record.isHeader()) {
                space += 2;
            } else {
                space += 1;
            }
        }
        return space;
    }

    public boolean canAddHeader() {
        boolean canAdd = false;

        // Strictly below 743 leaves room for the 2 slots a header needs, so the total can reach
        // 744 but not go over.
        if (countSpace() < (ZapperMemoryTableModel.MAX_RECORDS - 1)) {
            canAdd = true;
        }
        return canAdd;
    }

    public boolean canAddFrequency() {
        boolean canAdd = false;

        // Strictly below 744 leaves room for the 1 slot a frequency needs.
        if (countSpace() < ZapperMemoryTableModel.MAX_RECORDS) {
            canAdd = true;
        }
        return canAdd;
    }
}
