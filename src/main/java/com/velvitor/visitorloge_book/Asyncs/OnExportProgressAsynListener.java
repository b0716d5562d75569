/*
 * Receives export progress as steps done out of total steps.
 */
package com.velvitor.visitorloge_book.Asyncs;

public interface OnExportProgressAsynListener {
    void Progress(Integer index, Integer max);
}
