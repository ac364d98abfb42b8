/*
 * Splits a stream of text into a series of UTF-8 files, starting a new file whenever the current
 * one on disk grows past a byte limit. Each file begins with the header and, when closed, ends
 * with the footer. Files after the first get a sequence number before the extension, and numbers
 * whose files already exist are skipped. Callers push text through write and must call close at
 * the end so the last footer is written and the buffer flushed.
 */
package com.seldatix.coreawin.common.divisible;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class DivisionFileWriter
{
    private String name;
    private int seq = 0;
    private File file = null;
    private BufferedWriter bw = null;
    /**
     * The int product is 1073741824, which still fits in an int because 2^30 is below 2^31.
     */
    public static final long GB = 1024 * 1024 * 1024;
    public static final long MB = 1024 * 1024;
    private long limit;
    private final int buffersize = 32 * 1024;

    private String header = "";
    private String footer = "";

    public DivisionFileWriter(String name) throws IOException
    {
        this(name, GB);
    }

    public DivisionFileWriter(String name, long limitSize) throws IOException
    {
        this(name, limitSize, "");
    }

    public DivisionFileWriter(String name, long limitSize, String header) throws IOException
    {
        this.name = name;

        // A limit below the 32 KB buffer size is raised to it, so the limit is never under 32768
        // bytes.
        if ( limitSize < buffersize )
        	limitSize = buffersize;

        this.header = header;

        limit = limitSize;
        // skip sequence numbers whose files already exist
        for( ;; )
        {
            File f = new File(getName(this.name, seq));
            if( f.exists() )
            {
                seq++;
            }
            else
            {
                break;
            }
        }
        file = new File(getName(name, seq));
        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf8"), buffersize);
        write(header);
    }
    
    public String getHeader() throws IOException {
		return header;
	}
    
    public void setFooterWrite(String text) {
		this.footer = text;
	}
    
    public String getFooter() {
		return footer;
	}

    public void write(String text) throws IOException
    {
        bw.write(text);
        // file.length() counts only bytes already flushed from the 32 KB buffer, so rollover
        // happens once flushed data passes the limit, and the text just written stays in the old
        // file.
        if( file.length() > limit )
        {
            close();
            createNext();
        }
    }

    private void createNext() throws IOException
    {
        for( ;; )
        {
            File f = new File(getName(name, seq));
            if( f.exists() )
            {
                seq++;
            }
            else
            {
                break;
            }
        }
        file = new File(getName(name, seq));
        bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf8"), buffersize);
        // The header goes straight to bw rather than through write, so writing it never triggers a
        // size check.
        bw.write(header);
    }

    public void close() throws IOException
    {
    	// The footer is added before flushing; write also calls close on rollover, so every
    	// finished file ends with the footer.
    	bw.write(footer);

    	bw.flush();
        bw.close();
    }
    
    public void flush() throws IOException
    {
        bw.flush();
    }

    private String getName(String name, int seq)
    {
        // With seq 0 the name is used unchanged; for "out.txt" with seq 2 the result is "out" +
        // ".2" + ".txt" = "out.2.txt". For a name without a dot, lastIndexOf gives -1, so
        // substring throws once seq is above 0.
        if( seq == 0 ) return name;
        String ext = name.substring(name.lastIndexOf("."));
        String filename = name.substring(0, name.length() - ext.length());
        return filename + "." + seq + ext;
    }

    /** Divides standard input: NAME [LIMIT [HEADER [FOOTER]]]. */
    public static void main(String[] args) throws IOException
    {
        DivisionFileWriter writer = new DivisionFileWriter(args[0], args.length > 1 ? Long.parseLong(args[1]) : GB, args.length > 2 ? args[2] : "");
        if( args.length > 3 )
        {
            writer.setFooterWrite(args[3]);
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in, "utf8"));
        String line;
        while( (line = br.readLine()) != null )
        {
            // readLine strips line terminators, so each line is written back with "\n".
            writer.write(line + "\n");
        }
        writer.close();
    }
}
