package part2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

// Surefire runs these in target/, where main finds the inputstream.wmf that run() writes.
class ReadMetafileTest {

    // The placeable header as 16-bit words: key, handle, bounding box, inch, reserved, checksum.
    static final int[] PLACEABLE = {0xCDD7, 0x9AC6, 0, 0, 0, 1000, 1000, 1440, 0, 0, 0x52B1};

    // The metafile header: type 1, header length 9, version 0x300, file size 0x10020 words,
    // 2 objects, largest record 5 words, no members.
    static final int[] METAFILE = {1, 9, 0x300, 0x20, 1, 2, 5, 0, 0};

    // Writes each int as a little-endian 16-bit word, runs main and returns what it prints.
    static String run(int[]... parts) throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (int[] part : parts) {
            for (int w : part) {
                file.write(w);
                file.write(w >> 8);
            }
        }
        Files.write(Path.of("inputstream.wmf"), file.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            ReadMetafile.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    @Test
    void reportsHeaderAndEachRecordUpToTheEofRecord() throws Exception {
        // Each record: size as two words, function, parameters. The parameters look like function
        // numbers, so a wrong length shows; the record after the EOF record must not be read.
        assertEquals("-1698247209\nPlaceable!\nIt's a metafile!\nVersion: 768\nFile size: 65568\n"
                + "Object count: 2\nFunction number: 20b\nFunction number: 103\nFunction number: 1e\n",
                run(PLACEABLE, METAFILE, new int[] {5, 0, 0x20B, 0x103, 0x1E, 4, 0, 0x103, 8, 3, 0, 0x1E,
                    3, 0, 0, 4, 0, 0x107}));
    }

    @Test
    void reportsHeadersThatAreNotPlaceableOrNotAMetafile() throws Exception {
        assertEquals("-1698247210\nNot a placeable metafile\n", run(new int[] {0xCDD6, 0x9AC6}));
        assertEquals("-1698247209\nPlaceable!\nNot a metafile!\n", run(PLACEABLE, new int[] {2, 9}));
        assertEquals("-1698247209\nPlaceable!\nNot a metafile!\n", run(PLACEABLE, new int[] {1, 8}));
    }

    @Test
    void rejectsRecordSizesUnderThreeOrPastTheEnd() {
        IOException small = assertThrows(IOException.class,
                () -> run(PLACEABLE, METAFILE, new int[] {2, 0, 0x1E, 3, 0, 0}));
        assertEquals("Invalid record size: 2", small.getMessage());
        EOFException past = assertThrows(EOFException.class,
                () -> run(PLACEABLE, METAFILE, new int[] {7, 0, 0x41B, 1, 2}));
        assertEquals("Record size exceeds remaining data: 7", past.getMessage());
    }

    @Test
    void readsLittleEndianFieldsWithTheirSign() throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                new byte[] {0x34, 0x12, (byte) 0xFE, (byte) 0xFF, 0x78, 0x56, 0x34, 0x12,
                    (byte) 0xD7, (byte) 0xCD, (byte) 0xC6, (byte) 0x9A}));
        assertEquals(0x1234, ReadMetafile.MyFileUtil.readIntel16(in));
        assertEquals(-2, ReadMetafile.MyFileUtil.readIntel16(in));
        assertEquals(0x12345678, ReadMetafile.MyFileUtil.readIntel32(in));
        assertEquals(0x9AC6CDD7, ReadMetafile.MyFileUtil.readIntel32(in));
    }
}
