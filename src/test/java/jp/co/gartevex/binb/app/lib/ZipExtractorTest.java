/*
 * Checks ZipExtractor on archives built in memory. Nested entries unpack under a destination given
 * without a trailing slash. An entry whose path leaves the destination, even into a sibling whose
 * name starts with the destination's, ends the extraction with IOException, and neither it nor any
 * later entry is written. An archive cut short also fails with IOException.
 */
package jp.co.gartevex.binb.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The reader engine and the downloaded books are unpacked through ZipExtractor. */
public class ZipExtractorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate entry name and text, so an odd count fails on the missing text. Each
     * text is written as UTF-8.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void extractsNestedEntriesIntoADirectoryGivenWithoutSlash() throws Exception {
        File dest = tmp.newFolder("book");
        // The img/p1.txt entry needs its img folder created during extraction.
        new ZipExtractor(new ByteArrayInputStream(zip("index.html", "<html/>", "img/p1.txt", "page1")))
                .extractZip(dest.getPath());

        assertEquals("<html/>", Files.readString(new File(dest, "index.html").toPath()));
        assertEquals("page1", Files.readString(new File(dest, "img/p1.txt").toPath()));
    }

    @Test
    public void stopsWithAnErrorAtAnEntryThatLeavesTheDestination() throws Exception {
        File dest = tmp.newFolder("book");
        // The bad entry comes first, so the test also shows extraction stops there instead of
        // skipping it: after.txt must not appear.
        assertThrows(IOException.class, () -> new ZipExtractor(new ByteArrayInputStream(zip("../evil.txt", "x", "after.txt", "y")))
                .extractZip(dest.getPath() + "/"));

        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
        assertFalse(new File(dest, "after.txt").exists());

        // A sibling folder whose name begins with the destination's is outside it too.
        assertThrows(IOException.class, () -> new ZipExtractor(new ByteArrayInputStream(zip("../book2/evil.txt", "x"))).extractZip(dest.getPath() + "/"));
        // As with the first bad entry, nothing may be written at the outside path.
        assertFalse(new File(dest.getParentFile(), "book2/evil.txt").exists());
    }

    @Test
    public void archiveCutShortIsAnError() throws Exception {
        // Random hex from the fixed seed 1, at least 4000 characters, compresses poorly. The
        // compressed entry therefore stays far longer than the 100 bytes kept, so the cut lands
        // inside its data.
        StringBuilder page = new StringBuilder();
        Random random = new Random(1);
        while (page.length() < 4000) {
            page.append(Integer.toHexString(random.nextInt()));
        }
        byte[] whole = zip("index.html", page.toString());
        // Only the first 100 bytes remain, so the entry's data and the archive's end are missing,
        // and reading them must raise IOException instead of leaving a short file.
        assertThrows(IOException.class, () -> new ZipExtractor(new ByteArrayInputStream(Arrays.copyOf(whole, 100)))
                .extractZip(tmp.newFolder("book").getPath()));
    }
}
