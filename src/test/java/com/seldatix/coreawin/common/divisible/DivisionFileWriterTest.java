package com.seldatix.coreawin.common.divisible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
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
        StringBuilder text = new StringBuilder();
        for( int i = 0; i < 10000; i++ )
        {
            String line = "줄 " + i + " line\n";
            writer.write(line);
            text.append(line);
        }
        writer.close();

        List<String> parts = parts("out.txt");
        assertTrue(parts.size() > 1);
        assertEquals(text.toString(), bodies(parts));
    }

    /** Reads NAME, NAME.1.txt, NAME.2.txt, ... as UTF-8, up to the first that is missing. */
    private List<String> parts(String name) throws IOException
    {
        List<String> parts = new ArrayList<>();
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
            bodies.append(part, HEADER.length(), part.length() - FOOTER.length());
        }
        return bodies.toString();
    }
}
