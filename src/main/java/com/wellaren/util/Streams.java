/*
 * Stream copying helper that reads the input in 8192-byte chunks until the end of the stream.
 */
package com.wellaren.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams
{
	/**
	 * Copies all of in to out, and closes in.
	 */
	public static <T extends OutputStream> T copy(InputStream in, T out) throws IOException
	{
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop. The output is left open,
		// so the caller can close the returned stream.
		for (int n; (n = in.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out;
	}
}
