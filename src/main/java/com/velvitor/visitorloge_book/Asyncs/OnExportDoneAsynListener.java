/*
 * Receives the result of ExportDatabaseAsync: the visit count and the export folder, or the error
 * text.
 */
package com.velvitor.visitorloge_book.Asyncs;

public interface OnExportDoneAsynListener {
    void onExportDone(Integer num, String exportPath);
    void onFailure(String err);
}
