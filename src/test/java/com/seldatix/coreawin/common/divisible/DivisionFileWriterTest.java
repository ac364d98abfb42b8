/*
 * Tests DivisionFileWriter by writing the same 10000-line text and reading back the numbered part
 * files, either through the writer itself or through main fed from standard input. The parts
 * helper collects NAME, NAME.1.txt, NAME.2.txt and so on until one is missing. The bodies helper
 * checks that each part is wrapped in the header and footer, then strips them so the joined bodies
 * can be compared with the input.
 */
package com.seldatix.coreawin.common.divisible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DivisionFileWriterTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String HEADER = "헤더\n";
    private static final String FOOTER = "푸터\n";

    @Test
    public void dividesTextAcrossNumberedFiles() throws IOException
    {
        String out = new File(folder.getRoot(), "out.txt").getPath();
        DivisionFileWriter writer = new DivisionFileWriter(out, 1000, HEADER);
        writer.setFooterWrite(FOOTER);
        for( String line : text().split("\n") )
        {
            // split drops the trailing empty string, so adding the newline back to each line
            // rebuilds text() exactly.
            writer.write(line + "\n");
        }
        writer.close();

        List<String> parts = parts("out.txt");
        assertTrue(parts.size() > 1);
        // Reassembling the bodies proves no line was lost, repeated or reordered across the file
        // boundaries.
        assertEquals(text(), bodies(parts));
    }

    @Test
    public void mainDividesStandardInputAfterExistingFiles() throws IOException
    {
        // The arguments are the output path, the limit, the header and the footer.
        String[] args = { new File(folder.getRoot(), "in.txt").getPath(), "1000", HEADER, FOOTER };
        InputStream in = System.in;
        try
        {
            System.setIn(new ByteArrayInputStream(text().getBytes(StandardCharsets.UTF_8)));
            DivisionFileWriter.main(args);
            List<String> first = parts("in.txt");
            System.setIn(new ByteArrayInputStream(text().getBytes(StandardCharsets.UTF_8)));
            DivisionFileWriter.main(args);
            List<String> both = parts("in.txt");

            assertTrue(first.size() > 1);
            // The first run's parts must come through the second run unchanged, so the second run
            // adds new numbered files after the existing ones instead of overwriting them.
            assertEquals(first, both.subList(0, first.size()));
            assertEquals(text(), bodies(first));
            assertEquals(text(), bodies(both.subList(first.size(), both.size())));
        }
        finally
        {
            // Restoring the saved stream keeps the replaced System.in from leaking into other
            // tests.
            System.setIn(in);
        }
    }

    @Test
    public void writersOpenTogetherKeepTheirOwnLimits() throws IOException
    {
        DivisionFileWriter small = new DivisionFileWriter(new File(folder.getRoot(), "a.txt").getPath(), 40000);
        DivisionFileWriter large = new DivisionFileWriter(new File(folder.getRoot(), "b.txt").getPath(), 10 * DivisionFileWriter.MB);
        for( String line : text().split("\n") )
        {
            small.write(line + "\n");
            large.write(line + "\n");
        }
        small.close();
        large.close();

        assertTrue(parts("a.txt").size() > 1);
        // The text is 118890 characters, and only the 40000 limit is small enough to split it.
        assertEquals(1, parts("b.txt").size());
    }

    private static String text()
    {
        StringBuilder text = new StringBuilder();
        for( int i = 0; i < 10000; i++ )
        {
            text.append("줄 ").append(i).append(" line\n");
        }
        return text.toString();
    }

    /** Reads NAME, NAME.1.txt, NAME.2.txt, ... as UTF-8, up to the first that is missing. */
    private List<String> parts(String name) throws IOException
    {
        List<String> parts = new ArrayList<>();
        // After the first file is added, parts.size() is 1, so the next name tried is NAME.1.txt.
        for( File f = new File(folder.getRoot(), name); f.exists(); f = new File(folder.getRoot(), name.replace(".txt", "." + parts.size() + ".txt")) )
        {
            parts.add(Files.readString(f.toPath()));
        }
        return parts;
    }

    /** Checks that each part opens with the header and closes with the footer, and joins the bodies. */
    private static String bodies(List<String> parts)
    {
        StringBuilder bodies = new StringBuilder();
        for( String part : parts )
        {
            assertTrue(part.startsWith(HEADER) && part.endsWith(FOOTER));
            // This copies only the characters between the header and the footer.
            bodies.append(part, HEADER.length(), part.length() - FOOTER.length());
        }
        return bodies.toString();
    }
}
