/*
 * Writes one sheet from a LinkedHashMap of sheet names to rows with XLSXFileWriter.call, then
 * reads the file back. The tests check how String arrays and nulls are written, and that an
 * interrupted write returns false and keeps an existing file.
 */
package com.obretec.vgenexcelerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XLSXFileWriterTest {

    @TempDir
    Path dir;

    private static LinkedHashMap<String, List<Object[]>> data() {
        LinkedHashMap<String, List<Object[]>> data = new LinkedHashMap<>();
        // One row of three cells: a String array, a null and a plain String.
        data.put("Sheet", List.<Object[]>of(new Object[] {new String[] {"a", "b"}, null, "c"}));
        return data;
    }

    @Test
    void joinsStringArraysAndLeavesNullCellsBlank() throws Exception {
        File file = dir.resolve("out.xlsx").toFile();

        assertTrue(new XLSXFileWriter(data(), file).call());

        try (Workbook workbook = new XSSFWorkbook(file)) {
            Row row = workbook.getSheet("Sheet").getRow(0);
            // The array {"a", "b"} is expected as one string, with the items joined by "; " and a
            // final ".".
            assertEquals("a; b.", row.getCell(0).getStringCellValue());
            // The null still produces a cell, since getCell(1) returns one, but that cell is
            // BLANK.
            assertEquals(CellType.BLANK, row.getCell(1).getCellType());
            assertEquals("c", row.getCell(2).getStringCellValue());
        }
    }

    @Test
    void anInterruptedWriteReturnsFalseAndKeepsAnExistingFile() throws Exception {
        File file = Files.writeString(dir.resolve("out.xlsx"), "old").toFile();

        // The test thread's interrupt flag is set before call. The write is then expected to
        // return false and leave "old" as the file's content.
        Thread.currentThread().interrupt();
        Boolean written = new XLSXFileWriter(data(), file).call();

        assertFalse(written);
        assertEquals("old", Files.readString(file.toPath()));
    }
}
