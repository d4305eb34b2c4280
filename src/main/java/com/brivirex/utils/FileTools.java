package com.brivirex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTools
{
	/**
	 * Copies the stream into the file, replacing what was there. Both streams are closed, also
	 * when the copy fails.
	 */
	public static void copyFile( InputStream inputStream, File destFile ) throws IOException
	{
		try( InputStream in = inputStream; OutputStream out = new FileOutputStream( destFile ) )
		{
			byte[] buffer = new byte[8192];
			int iRead;

			while( (iRead = in.read( buffer )) != -1 )
				out.write( buffer, 0, iRead );
		}
	}
}
