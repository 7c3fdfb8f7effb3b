/*
 * Reads a delimited text import file line by line and splits each line into field values. open
 * resolves the delimiter setting, lets a UTF-8 or UTF-16 byte order mark override the given
 * encoding, and builds the line reader that getNextLine consumes; close releases it. Splitting
 * skips delimiters inside double-quoted text unless the delimiter ends with "!". Each field then
 * has its surrounding quotes removed and its doubled quotes collapsed.
 */
package com.norridex.cumulus.ejp.importengine.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class ImportFileReader
{
	public final static String DELIMITER_TAB = "[Tab]";
	public final static String DELIMITER_SPACE = "[Space]";
	/**
	 * Maps setting placeholders to real characters. The result is used as a regular expression in
	 * split, so "|" is escaped to match literally.
	 */
	public final static Map<String, String> DELIMITER_MAP = new HashMap<String, String>();
	static
	{
		DELIMITER_MAP.put(DELIMITER_TAB, "	");
		DELIMITER_MAP.put(DELIMITER_SPACE, " ");
		// Escape regexp chars
		DELIMITER_MAP.put("|", "\\|");
	}
	
	/**
	 * Replaced by setDelimiter on every open.
	 */
	private String 	delimiter = "\t";
	private LineNumberReader lineReader = null;
	private boolean	useRegexp = true;
	
	public ImportFileReader()
	{
	}
	
	public void open(File file, String delimiter, String characterEncoding) throws IOException
	{
		setDelimiter(delimiter);
		BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
		try
		{
		// The mark lets the stream rewind after peeking. The read is capped by available(), so a
		// file shorter than three bytes yields only what is there.
		bufferedInputStream.mark(16);
		byte[] bom = new byte[3];
		int readBytes = bufferedInputStream.read(bom, 0, Math.min(bom.length, bufferedInputStream.available()));
		if(readBytes > 0)
		{
			// Check the existence of byte order markers
			if((bom[0] == (byte)0xFE) && (bom[1] == (byte)0xFF))
			{
				characterEncoding = "UTF-16BE";
				// A UTF-16 mark is two bytes, so when three were read the stream rewinds and
				// re-reads two, leaving the third byte to be decoded as text.
				if(readBytes == 3)
				{
					bufferedInputStream.reset();
					readBytes = bufferedInputStream.read(bom, 0, 2);
				}
			}
			else if((bom[0] == (byte)0xFF) && (bom[1] == (byte)0xFE))
			{
				characterEncoding = "UTF-16LE";
				if(readBytes == 3)
				{
					bufferedInputStream.reset();
					readBytes = bufferedInputStream.read(bom, 0, 2);
				}
			}
			else if(readBytes > 2 && (bom[0] == (byte)0xEF) && (bom[1] == (byte)0xBB) && (bom[2] == (byte)0xBF))
			{
				// All three bytes form the UTF-8 mark, so the stream stays past them.
				characterEncoding = "UTF-8";
			}
			else
				bufferedInputStream.reset();
		}
		// Without a mark the stream was reset to its start, so decoding begins at the first byte
		// with the caller's encoding.
		lineReader = new LineNumberReader(new InputStreamReader(bufferedInputStream, characterEncoding));
		}
		catch (IOException e)
		{
			// No reader owns the stream yet, so it is closed here before rethrowing.
			bufferedInputStream.close();
			throw e;
		}
	}
	
	/**
	 * A trailing "!" turns off quote-aware splitting: "[Tab]!" becomes a tab with useRegexp false,
	 * while "," keeps useRegexp true. The mapped value is still treated as a regex by split.
	 */
	private void setDelimiter(String delimiter)
	{
		String delimiterToUse = delimiter;
		if(delimiterToUse.length() > 0 && delimiterToUse.endsWith("!"))
		{
			delimiterToUse = delimiterToUse.substring(0, delimiterToUse.length() - 1);
			useRegexp = false;
		}
		else
			useRegexp = true;
		if(DELIMITER_MAP.containsKey(delimiterToUse))
			delimiterToUse = DELIMITER_MAP.get(delimiterToUse);
		this.delimiter = delimiterToUse;
	}
	
	public void close()
	{
		try
		{
			if (lineReader!=null)
				lineReader.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * open must be called first. Returns null both at end of file and when reading fails, since
	 * the exception is only printed.
	 */
	public String[] getNextLine()
	{
		String[] result = null;
		try
		{
			String record = lineReader.readLine();
			if(record != null)
			{
				// The lookahead splits only where the rest of the line holds an even number of
				// quotes, that is, outside quoted text. With ",", the line a,"b,c",d gives a,
				// "b,c" and d. String.split drops trailing empty fields.
				if(useRegexp)
					result = record.split(delimiter+"(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*(?![^\\\"]*\\\"))");
				else
					result = record.split(delimiter);
				for(int i = 0; i < result.length; ++i)
				{
					int currentResultLength = result[i].length();
					// A field such as "x ""y""" becomes x "y"; a lone quote character, of length
					// 1, is left unchanged.
					if(currentResultLength > 1 && result[i].charAt(0) == '"' && result[i].charAt(currentResultLength - 1) == '"')
					{
						result[i] = result[i].substring(1, currentResultLength - 1);
						result[i] = result[i].replaceAll("\"\"", "\"");
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs the quote-aware split pattern on two tab-delimited sample lines and one comma-delimited
	 * one.
	 */
	public static void main(String[] args)
	{
		String test1 = " \tJane\tDoe\t\t\tFRONTAL  WEARING NAVY BLAZER WHITE SHIRT SHORT DARK HAIR OVER FOREHEAD RED ROSE ON LAPEL HAND RAISED TO FACE HOLDING CRYSTAL BALL\t\tFA05.06766\t\"PLP - Sample University Art Museum, Sample University\"\tPolacolor ER\t\"DOE, JOHN\"\tPolacolor Males\tNov-85 ";
		String test2 = " \tJane\tDoe\t\t\t\"3/4 PROFILE, HEAD LOOKING OVER SHOULDER\"\t\tFA04.07647\t\"PLP - Sample Gallery, Sample College, Sample City University\"\tPolacolor 2\t\"ROE, JANE\"\tPolacolor Females\tSep-80";
		String test3 = "G15.jpg,\"Roe, Richard K.\",\"Tortoises, pool, shrubs; \"\"Giant Tortoises of Sample Island, Top of  Sample Mt.\"\" \"\"Testudo sample, top of Sample Island, SE crater\"\"\"";
		String delimiter = "	";
		test1.split(delimiter+"(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*(?![^\\\"]*\\\"))");
		test2.split(delimiter+"(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*(?![^\\\"]*\\\"))");
		delimiter = ",";
		test3.split(delimiter+"(?=(?:[^\\\"]*\\\"[^\\\"]*\\\")*(?![^\\\"]*\\\"))");
	}
}
