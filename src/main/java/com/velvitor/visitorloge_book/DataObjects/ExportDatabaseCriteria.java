/*
 * Holds the export choices as plain fields that start null and are stored exactly as the setters
 * receive them. Nothing here checks that DateFrom comes before DateTo, or that only one of the two
 * modes is chosen.
 */
package com.velvitor.visitorloge_book.DataObjects;

/**
 * What the export screen exports: all visits or a date range (yyyy/MM/dd text), and whether the
 * exported ended visits are removed.
 */
public class ExportDatabaseCriteria {

    /**
     * As text, a bare "yyyy/MM/dd" sorts before every "yyyy/MM/dd HH:mm" of the same day, because
     * it is a prefix of them.
     */
    private String DateFrom;
    private String DateTo;
    /**
     * These Boolean fields stay null until set; unboxing an unset one in a condition throws
     * NullPointerException.
     */
    private Boolean ExportAllRecords;
    private Boolean ExportByDateRange;
    private Boolean DeleteExportedRecords;

    public String getDateFrom() {
        return DateFrom;
    }

    public void setDateFrom(String DateFrom) {
        this.DateFrom = DateFrom;
    }

    public String getDateTo() {
        return DateTo;
    }

    public void setDateTo(String DateTo) {
        this.DateTo = DateTo;
    }

    public void setExportAllRecords(Boolean ExportAllRecords) {
        this.ExportAllRecords = ExportAllRecords;
    }

    public Boolean getExportByDateRange() {
        return ExportByDateRange;
    }

    public void setExportByDateRange(Boolean ExportByDateRange) {
        this.ExportByDateRange = ExportByDateRange;
    }

    public Boolean getDeleteExportedRecords() {
        return DeleteExportedRecords;
    }

    public void setDeleteExportedRecords(Boolean DeleteExportedRecords) {
        this.DeleteExportedRecords = DeleteExportedRecords;
    }
}
