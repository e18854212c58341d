package com.midevia.barcodescanner.storage;

import java.io.PrintWriter;
import java.io.Writer;

public class CsvWriter {

	private PrintWriter writer;
	private char separator;
	private char quoteChar;
	private char escapeChar;
	private String lineEnd;

	/**
	 * Constructs CSVWriter using a comma for the separator.
	 * 
	 * @param writer
	 *            the writer to an underlying CSV source.
	 */
	public CsvWriter(Writer writer) {
		this(writer, ',', '"', '"', "\n");
	}

	/**
	 * Constructs CSVWriter with supplied separator, quote char, escape char and
	 * line ending.
	 * 
	 * @param writer
	 *            the writer to an underlying CSV source.
	 * @param separator
	 *            the delimiter to use for separating entries
	 * @param quoteChar
	 *            the character to use for quoted elements
	 * @param escapeChar
	 *            the character to use for escaping quotechars or escapechars
	 * @param lineEnd
	 *            the line feed terminator to use
	 */
	public CsvWriter(Writer writer, char separator, char quoteChar,
			char escapeChar, String lineEnd) {
		this.writer = new PrintWriter(writer);
		this.separator = separator;
		this.quoteChar = quoteChar;
		this.escapeChar = escapeChar;
		this.lineEnd = lineEnd;
	}

	/**
	 * Close the underlying stream writer flushing any buffered content.
	 */
	public void close() {
		writer.flush();
		writer.close();
	}

	/**
	 * Writes the next line to the file.
	 * 
	 * @param nextLine
	 *            a string array with each comma-separated element as a separate
	 *            entry.
	 */
	public void writeNext(String[] nextLine) {
		if (nextLine == null)
			return;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < nextLine.length; i++) {
			if (i != 0) {
				sb.append(separator);
			}

			String nextElement = nextLine[i];
			if (nextElement == null)
				continue;
			// A zero quote character turns quoting off
			if (quoteChar != '\u0000')
				sb.append(quoteChar);

			for (int j = 0; j < nextElement.length(); j++) {
				char nextChar = nextElement.charAt(j);
				// A zero escape character turns escaping off
				if (escapeChar != '\u0000' && nextChar == quoteChar) {
					sb.append(escapeChar).append(nextChar);
				} else if (escapeChar != '\u0000'
						&& nextChar == escapeChar) {
					sb.append(escapeChar).append(nextChar);
				} else {
					sb.append(nextChar);
				}
			}

			if (quoteChar != '\u0000')
				sb.append(quoteChar);
		}

		sb.append(lineEnd);
		writer.write(sb.toString());

	}

}
