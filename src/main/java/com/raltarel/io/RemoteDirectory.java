package com.raltarel.io;

import com.raltarel.connection.CommandException;

/*** interface definition for remote directory */
public interface RemoteDirectory 
	{

		/**
		 * Extended info for this directory, as held since it was obtained.
		 */
		public FileInfo getExtendedInfo() throws com.raltarel.connection.CommandException, FileSystemException, RemoteIOException;
		
		public String getDirectoryName();
		
		public String getPath();
		
		/**
		 * Lists only files, that is entries without the directory attribute, using the wildcard
		 * "*".
		 */
		public RemoteFile[] getFiles() throws CommandException, RemoteIOException;
		
		public RemoteFile[] getFiles(String wildcard) throws CommandException, RemoteIOException;
		
		public RemoteDirectory[] getDirectories() throws CommandException, RemoteIOException; 
		
		/**
		 * "." and ".." are never included in the result.
		 */
		public RemoteDirectory[] getDirectories(String wildcard) throws CommandException, RemoteIOException;

	}
