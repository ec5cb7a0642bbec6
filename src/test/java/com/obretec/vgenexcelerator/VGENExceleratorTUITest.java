/*
 * Runs the text-interface conversion from start to finish. Each constructor call converts a report
 * into an XLSX file, and the tests read the result back with Apache POI. The tests cover a header
 * split over two lines, typed dates and numbers, a continuation line, deletion of the input, the
 * -R overwrite flag, and calls with wrong arguments.
 */
package com.obretec.vgenexcelerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ResourceBundle;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VGENExceleratorTUITest {

    @TempDir
    Path dir;

    private File report() throws Exception {
        // A title and a blank line come before the header, which is split by a trailing caret. The
        // last field of the second record continues on an indented line. Each call rewrites
        // report.txt, which a successful conversion deletes.
        return Files.writeString(dir.resolve("report.txt"),
                "VGEN REPORT - DEMO\n"
                + "\n"
                + "HRN^NAME^DOB^\n"
                + "VISIT^AMOUNT^NOTE\n"
                + "1001^SMITH,JOHN^1/2/1960^01/15/2020 13:45^12.5^first\n"
                + "1002^DOE,JANE^12/31/1975^01/16/2020@08:05^7^second part\n"
                + " continued\n").toFile();
    }

    @Test
    void convertsAReportIntoOneTypedSheetAndDeletesTheInput() throws Exception {
        File in = report();
        // The output is given without an extension, and the test expects the file to appear as
        // out.xlsx.
        File out = dir.resolve("out").toFile();

        // Conversion happens entirely inside the constructor.
        new VGENExceleratorTUI(in.getPath(), out.getPath());

        assertFalse(in.exists());
        try (Workbook workbook = new XSSFWorkbook(dir.resolve("out.xlsx").toFile())) {
            assertEquals(1, workbook.getNumberOfSheets());
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals(ResourceBundle.getBundle("com/obretec/vgenexcelerator/Bundle").getString("vgenExcelerator"),
                    sheet.getSheetName());
            // getLastRowNum is zero-based, so 2 means the header plus two records.
            assertEquals(2, sheet.getLastRowNum());
            // The joined header has six fields, HRN through NOTE, so index 5 is NOTE.
            assertEquals("NOTE", sheet.getRow(0).getCell(5).getStringCellValue());

            Row row = sheet.getRow(1);
            assertEquals(1001.0, row.getCell(0).getNumericCellValue());
            assertEquals("SMITH,JOHN", row.getCell(1).getStringCellValue());
            assertDate(LocalDateTime.of(1960, 1, 2, 0, 0), row.getCell(2));
            assertDate(LocalDateTime.of(2020, 1, 15, 13, 45), row.getCell(3));
            assertEquals(12.5, row.getCell(4).getNumericCellValue());

            row = sheet.getRow(2);
            // The second record separates date and time with "@" instead of a space, and the test
            // expects the same date-time result.
            assertDate(LocalDateTime.of(2020, 1, 16, 8, 5), row.getCell(3));
            // POI numeric cells hold doubles, so the text "7" comes back as 7.0.
            assertEquals(7.0, row.getCell(4).getNumericCellValue());
            // The indented line " continued" is expected to be appended to the previous field with
            // one space between them.
            assertEquals("second part continued", row.getCell(5).getStringCellValue());
        }
    }

    /**
     * Dates are expected as numeric cells with a date format. A date-only value such as DOB reads
     * back at midnight.
     */
    private static void assertDate(LocalDateTime expected, Cell cell) {
        assertEquals(CellType.NUMERIC, cell.getCellType());
        assertTrue(DateUtil.isCellDateFormatted(cell));
        assertEquals(expected, cell.getLocalDateTimeCellValue());
    }

    @Test
    void refusesToOverwriteWithoutTheFlagAndToRunOnBadArguments() throws Exception {
        File out = Files.writeString(dir.resolve("out.xlsx"), "old").toFile();

        // Without -R, an existing output file is left holding its old text.
        new VGENExceleratorTUI(report().getPath(), out.getPath());
        assertEquals("old", Files.readString(out.toPath()));

        new VGENExceleratorTUI("-R", report().getPath(), out.getPath());
        try (Workbook workbook = new XSSFWorkbook(out)) {
            // With -R the file is replaced, and 3 physical rows means the header plus two records.
            assertEquals(3, workbook.getSheetAt(0).getPhysicalNumberOfRows());
        }

        File other = dir.resolve("other.xlsx").toFile();
        new VGENExceleratorTUI(report().getPath(), other.getPath(), "three");
        new VGENExceleratorTUI("-R", report().getPath());
        assertFalse(other.exists());
        assertTrue(dir.resolve("report.txt").toFile().exists());
    }
}
