/*
 * Writes a small caret-delimited report into a temporary folder and checks that
 * ReportProcessor.call returns the header and then one data row, with typed values.
 */
package com.obretec.vgenexcelerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

@SuppressWarnings("deprecation")
class ReportProcessorTest {

    @Test
    void parsesAReportIntoTypedRows(@TempDir Path dir) throws Exception {
        // Both the header and the single record span two lines. Each first line ends in a caret,
        // and the test expects it to be joined to the line after it.
        Path report = Files.writeString(dir.resolve("report.txt"), "ID^NAME^\nDATE^QTY\n7^Ann^\n3/4/2021 09:30^2.5\n");

        List<Object[]> rows = new ReportProcessor(report.toFile()).call();

        assertEquals(2, rows.size());
        assertArrayEquals(new Object[] {"ID", "NAME", "DATE", "QTY"}, rows.get(0));
        // assertArrayEquals compares with equals, so each value must have the exact type: 7 as an
        // Integer, the stamp as a LocalDateTime, and 2.5 as a Double.
        assertArrayEquals(new Object[] {7, "Ann", LocalDateTime.of(2021, 3, 4, 9, 30), 2.5}, rows.get(1));
    }
}
