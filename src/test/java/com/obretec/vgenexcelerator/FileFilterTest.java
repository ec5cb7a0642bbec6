/*
 * Checks the extension helper and the VGEN filter using bare file names. None of these paths exist
 * on disk, so isDirectory is false and accept always reaches the extension check.
 */
package com.obretec.vgenexcelerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class FileFilterTest {

    @Test
    void getExtensionIsTheTextAfterTheLastDot() {
        // The name is cut at the last dot, so "Report.v2.XLSX" gives "XLSX" with its case kept.
        // "out" has no dot, so the result is null.
        assertEquals("XLSX", XLSXFileFilter.getExtension(new File("Report.v2.XLSX")));
        assertNull(XLSXFileFilter.getExtension(new File("out")));
    }

    @Test
    void vgenFilterAcceptsReportCapturesOnly() {
        VGENFileFilter filter = new VGENFileFilter();
        // "TXT" passes because the filter compares extensions without regard to case.
        assertTrue(filter.accept(new File("report.TXT")));
        assertFalse(filter.accept(new File("report.xlsx")));
    }
}
