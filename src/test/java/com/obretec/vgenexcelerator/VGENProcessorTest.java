/*
 * Exercises VGENProcessor's static processReport with a guessed delimiter and with a given one,
 * its failure on text that holds no report, and the progress events sent by call().
 */
package com.obretec.vgenexcelerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VGENProcessorTest {

    @TempDir
    Path dir;

    private File file(String text) throws Exception {
        return Files.writeString(dir.resolve("report.txt"), text).toFile();
    }

    @Test
    void guessesDelimitersOverAMultiLineHeaderAndStopsAtTwoBlankLines() throws Exception {
        // Trace of the expected result. "A^B^" ends in the delimiter, so it is joined with the
        // next line. The header's last field is cut to "TOTAL ". "1^x^" and "2^y" are joined into
        // one record. The single blank line is skipped. The two blank lines end the report, so
        // "5^after^6^end" is never read, which leaves 3 rows.
        List<Object[]> rows = VGENProcessor.processReport(file(
                "A^B^\n"
                + "C^TOTAL NO DATA TO REPORT\n"
                + "1^x^\n"
                + "2^y\n"
                + "\n"
                + "3^z^4^w\n"
                + "\n"
                + "\n"
                + "5^after^6^end\n"));

        assertEquals(3, rows.size());
        // The expected last header field keeps its trailing space.
        assertArrayEquals(new Object[] {"A", "B", "C", "TOTAL "}, rows.get(0));
        assertArrayEquals(new Object[] {1, "x", 2, "y"}, rows.get(1));
        assertArrayEquals(new Object[] {3, "z", 4, "w"}, rows.get(2));
    }

    @Test
    void splitsOnTheDelimiterItIsGiven() throws Exception {
        // The delimiter "|" is passed in rather than guessed. Date-only fields are expected as
        // LocalDate values, read month first, so 3/4/1975 becomes 4 March 1975.
        List<Object[]> rows = VGENProcessor.processReport(file("HRN|NAME|DOB\n1|A|12/01/1960\n2|B|3/4/1975\n"), "|", 2);

        assertEquals(3, rows.size());
        assertArrayEquals(new Object[] {"HRN", "NAME", "DOB"}, rows.get(0));
        assertArrayEquals(new Object[] {1, "A", LocalDate.of(1960, 12, 1)}, rows.get(1));
        assertArrayEquals(new Object[] {2, "B", LocalDate.of(1975, 3, 4)}, rows.get(2));
    }

    @Test
    void anEmptyReportIsAnError() throws Exception {
        File empty = file("no report here\n");
        // Text with no delimited lines is expected to throw IndexOutOfBoundsException and to leave
        // the file in place.
        assertThrows(IndexOutOfBoundsException.class, () -> VGENProcessor.processReport(empty));
        assertTrue(empty.exists());
    }

    @Test
    void progressReaches100OnlyAtTheEnd() throws Exception {
        VGENProcessor processor = new VGENProcessor(file("A^B\n1^x\n2^y\n3^z\n"));
        List<Integer> progress = new ArrayList<>();
        // Records every progress value sent during call().
        processor.addProgressListener(event -> progress.add(event.getProgress()));

        processor.call();

        assertEquals(100, progress.get(progress.size() - 1));
        // 100 must be the last value, and every value before it must be lower.
        assertTrue(progress.subList(0, progress.size() - 1).stream().allMatch(p -> p < 100), progress.toString());
    }
}
