package com.raltarel.io;

import com.raltarel.connection.CommandException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * The current class provides an interface specification for classes
 * that handle specific file operations on remote files.
 */

public interface RemoteFile {
	
	/**
	 * Returns the stored info and sends no command.
	 */
	public FileInfo getExtendedInfo();
	
	public int getFileSize();
	
	public String getFileName();

	public InputStream getInputStream() throws IOException, RemoteFileNotFoundException;
		
	/**
	 * Opens a write handle on the remote file before returning the stream.
	 */
	public OutputStream getOutputStream() throws IOException, CommandException;

}
