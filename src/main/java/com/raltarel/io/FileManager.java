package com.raltarel.io;

import com.raltarel.connection.CommandException;
import com.raltarel.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Provides base methods to access the filesystem of a remote machine
 */
public abstract class FileManager {
	
	/*** Mode for opening a file for reading */
	public final static int FILE_READ = 1;
	/*** Mode for opening a file for writing */
	public final static int FILE_WRITE = 2;
	
	/*** Field holding the current connection to the remote machine */
	protected Connection conn;
	
	
	protected int total = 0;
	
	/*** @return a list of drive letters which can be accessed on the remote machine */
	public String[] getDrives() throws RemoteIOException, CommandException {			
			// Sized for 25 entries while the loop below probes 26 letters.
			String[] tmp = new String[25];
			int pos = 0;
			
			
			// Probes each letter from 'A' (65) to 'Z' (90) with its own FILE ISDRIVE round trip.
			for(int i =65; i <= 90; i++)
			{
				// An 'S' reply makes isDrive throw, which abandons the whole scan.
				if(isDrive(String.valueOf((char)i)))
				{
					tmp[pos++] = (String.valueOf((char)i) + ":");
				}
			}
		
				
			// Trims to the letters found, so no reachable drive gives an empty array.
			String[] drives = new String[pos];
			System.arraycopy(tmp, 0, drives, 0, drives.length);
			return drives;
			
	}
	
	
	/***
	 * Constructor
	 * @param conn to use as link to the remotemachine
	 */
	protected FileManager(Connection conn) { this.conn = conn; }
	
	/*** 
	 * Obtaining an instance of RemoteDirectory based on a Directory path
	 * @param dirname what directory to get
	 * @return An instance of the Remote Directory interface
	 * @exception CommandException from the underlying connection
	 */
	public RemoteDirectory getDirectory(String dirname) throws CommandException, FileSystemException, RemoteIOException {
		// For any path other than "\" the constructor sends FILE FFIRST straight away to fill in
		// the file info.
		return new myRemoteDirectory(dirname);
	}
	
	/***
	 * Obtaining an instance of RemoteFile based on a file path
	 * @param filename path of the file to get
	 * @return an instance of the RemoteFile interface
	 * @exception CommandException from the underlying connection
	 */
	public RemoteFile getFile(String filename) throws RemoteFileNotFoundException, CommandException {
		return new myRemoteFile(filename);
			
	}
	
	/*** inner class defining remote Directory behaviour */
	private class myRemoteDirectory implements RemoteDirectory {
		/**
		 * With updateInfo false the cached info is returned as is, and nothing is sent.
		 */
		public FileInfo getExtendedInfo(boolean updateInfo) throws CommandException, FileSystemException, RemoteIOException {
			if(updateInfo) {
				// the . and .. entries have no file info of their own
				if(fileinfo.name.equals(".") || fileinfo.name.equals(".."))
					return fileinfo;
				
				String sendstr = "FILE FFIRST " + fileinfo.getSearchPath();
				
				byte[] fileInfoBuf = conn.getCommandAnswer(sendstr.getBytes());
				// The first reply byte carries the status. 'Y' means the rest of the reply is a
				// file record.
				if(fileInfoBuf[0] == 'Y')
				{
					// Passing realPath as userinput keeps the stored path rather than rebuilding
					// it from the returned name.
					getFileInfo(fileInfoBuf, fileinfo, "", fileinfo.realPath);
				} else {
					// A first byte other than 'Y', 'N' or 'S' throws nothing, and the unchanged
					// info is returned.
					switch(fileInfoBuf[0]) {
						case 'N': throw new FileSystemException("Unable to get extended info from " + fileinfo.realPath, sendstr);
						case 'S': throw new RemoteIOException("Undefined API Error", sendstr);
					}
				}
			}
			return fileinfo;
		}
		
		public FileInfo getExtendedInfo() throws CommandException, FileSystemException, RemoteIOException {
			return getExtendedInfo(false);
		}
		
		public String getDirectoryName() { return directoryname; }
		
		public String getPath() { return fileinfo.realPath; }
		
		/**
		 * Get all files in this directory
		 * @return array of RemoteFiles
		 * @throws CommandException
		 */
		public RemoteFile[] getFiles() throws CommandException { return getFiles("*"); }
		
		/**
		 * Get all files in this directory specified by the wildcard
		 * @param wildcard to apply when searching for files
		 * @return array of RemoteFiles
		 * @throws CommandException 
		 */
		public RemoteFile[] getFiles(String wildcard) throws CommandException {
			
			
			String searchPath = fileinfo.getSearchPath();
			
			// if the filepath is just "\" we should not add another "\" to the searchstring
			if(!(searchPath.equals("\\") || searchPath.equals("")))
				wildcard = "\\" + wildcard;
			
			Vector  tempFiles = new Vector();
			
			// FILE FNEXT carries no path, so the listing continues from whatever the last FILE
			// FFIRST on this connection started.
			byte[] files = conn.getCommandAnswer(("FILE FFIRST " + searchPath + wildcard).getBytes());
			
			// Listing stops at the first reply whose first byte is not 'Y'.
			while(files[0] == 'Y') {
				
				try{
					FileInfo info = new FileInfo();
					
					getFileInfo(files, info, fileinfo.realPath);
					
					// Only entries without attribute bit 0x10 are files. getDirectories keeps the
					// entries that have it.
					if((info.attrib & 0x10) != 0x10){
						RemoteFile file = new myRemoteFile(info);
						tempFiles.add(file);
					}
				
				} catch(Exception e) {e.printStackTrace();}
				
				try {
					files = conn.getCommandAnswer("FILE FNEXT ".getBytes());
				
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			RemoteFile[] fileCollection = new RemoteFile[tempFiles.size()];
			
            for (int i = 0; i < tempFiles.size ();i++){
                fileCollection[i] = (RemoteFile)tempFiles.get(i);
            }
			
			return fileCollection;
			
			
		}
		
		/**
		 * Get all subdirectories in this directory
		 * @return array of RemoteDirectories 
		 * @throws CommandException
		 */
		public RemoteDirectory[] getDirectories() throws CommandException{ return getDirectories("*"); }
		
		/**
		 * Get all subdirectories in this directory specified by the wildcard
		 * @param wildcard to apply when searching for directories
		 * @return array of RemoteDirectories
		 * @throws CommandException
		 */
		public RemoteDirectory[] getDirectories(String wildcard) throws CommandException {
			if(!fileinfo.realPath.equals("\\"))
				wildcard = "\\" + wildcard;
			Vector tempDirs = new Vector();
			
			byte[] dirs = conn.getCommandAnswer(("FILE FFIRST " + fileinfo.getSearchPath() + wildcard).getBytes());
			
			while(dirs[0] == 'Y'){
				
				try{
				FileInfo info = new FileInfo();
				
				getFileInfo(dirs, info, fileinfo.realPath);
				
				// Attribute bit 0x10 marks a directory entry.
				if((info.attrib & 0x10) ==  0x10) {
					// Leaving out "." and ".." keeps the directory and its parent out of its own
					// subdirectory list.
					if(!(info.name.equals(".") || info.name.equals(".."))) {
						RemoteDirectory dir = new myRemoteDirectory (info);
						tempDirs.add(dir);
					}
				}
				
				}catch(Exception e) { e.printStackTrace();}
				
				try{
					dirs = conn.getCommandAnswer("FILE FNEXT ".getBytes());
					
				} catch(Exception e) { e.printStackTrace(); }
				
			}
			
			RemoteDirectory[] dirCollection = new RemoteDirectory[tempDirs.size()];
			
            for (int i = 0; i < tempDirs.size ();i++){
            	dirCollection[i] = (RemoteDirectory)tempDirs.get(i);
            }
			
			return dirCollection;
			
		}
		
		/*** Private constructor */
		private myRemoteDirectory(String path) throws CommandException, FileSystemException, RemoteIOException {
			this(new FileInfo(path));
		}
		
		private myRemoteDirectory(FileInfo info) throws CommandException, FileSystemException, RemoteIOException
		{
			fileinfo = info;
			
			getParentDirNames(fileinfo.realPath);
			
			// The root "\" is never queried. Other paths are queried only when the given info is
			// empty.
			if(! fileinfo.realPath.equals("\\") )
				if(fileinfo.isempty())
					fileinfo = getExtendedInfo(true);
			
			// Taken after the query, which fills in the name of a directory got by path.
			directoryname = fileinfo.name;
		}
		
		private String[] getParentDirNames(String path) {		
			Vector tempdirs = new Vector();
			
			int lastSlash = 0;
			int slashFound = 0;
			
			int j;
			
			for(j = 1; j < path.length(); j++) {
				if( path.charAt(j) == '\\' ) {
					tempdirs.addElement(path.substring(lastSlash + 1, j));					
					lastSlash =j;
					slashFound++;
				}
			}
			
			if(j < path.length() ) {
						tempdirs.addElement(path.substring(lastSlash + 1, j));					
			}
				
			String[] dirs = new String[tempdirs.size()];
			
            for (int i = 0; i < tempdirs.size ();i++){
                dirs[i] = (String)tempdirs.get(i);
            }

			return dirs;
			
		}
		
		private FileInfo fileinfo = null;
		private String directoryname;
		
	}
	
	/***
	 * Extracts information about a given file from the output of the FILE command
	 * @param ans is the data retrieved when issuing FILE FFIRST <file>
	 * @param info a FileInfoObject to populate
	 * @param path the path to the file
	 */
	private void getFileInfo(byte[] ans, FileInfo info, String path) {
		// An empty userinput makes the real path come from the directory path and the returned
		// name.
		getFileInfo(ans, info, path, "");
	}
	
	/***
	 * Creates an output stream bound to an already opened file handle
	 * @param handle the handle of the remote file
	 * @return an output stream writing to the remote file
	 */
	public RemoteFileOutputStream getRemoteFileOutputStream(String handle) {
		// The handle must already be open. Closing the returned stream sends FILE CLOSE for it.
		return new RemoteFileOutputStream(conn, handle);
	}
	
	/***
	 * Extracts information about a given file from the output of the FILE command
	 * @param ans is the data retrieved when issuing FILE FFIRST <file>
	 * @param info a FileInfoObject to populate
	 * @param path the path to the file
	 * @param userinput the path as entered by the user; if not empty it is used as the real path
	 */
	private void getFileInfo(byte[] ans, FileInfo info, String path, String userinput) {
		
		
		// Expected reply: status, space, four space-separated integers, then the name, then one
		// trailing byte. "Y 120 3456 789 32 a.txt" plus that byte gives size 120, time 3456, date
		// 789, attrib 32 and name "a.txt".
		if(ans.length > 2) {
			
			// start at offset 2 to omit the leading Y/N and space
			String fileInfo = new String(ans, 2, ans.length - 3);
			
			int lastpos = 0;
			int curpos = 0;
			int namepos = 0;
			
			// Each of the four numbers must be followed by a space. Otherwise indexOf returns -1
			// and substring throws.
			for(int i = 0; i < 4; i++) {
				
				curpos = fileInfo.indexOf(" ", lastpos);
				
				switch(i) {
					case 0: info.size = Integer.parseInt(fileInfo.substring(lastpos, curpos));
							break;
					case 1: info.time = Integer.parseInt(fileInfo.substring(lastpos, curpos));
							break;
					case 2: info.date = Integer.parseInt(fileInfo.substring(lastpos, curpos));
							break;
					case 3: info.attrib = Integer.parseInt(fileInfo.substring(lastpos, curpos));
							// Everything after the space that follows attrib is the name, so a
							// name may contain spaces.
							namepos = curpos;
							break;
				}
				lastpos = curpos + 1;
					
				
			}
			info.name = fileInfo.substring(namepos + 1);
			
		} else {
			// A reply of two bytes or fewer carries no record, so every numeric field is set to
			// -1.
			info.size = -1;
			info.time = -1;
			info.date = -1;
			info.attrib = -1;
			
			int lastSlash = userinput.lastIndexOf('\\');
			
			if(lastSlash > -1)
				info.name = userinput.substring(lastSlash);
			else
				info.name = userinput;
		}
		
		// Path "C:\dir" and name "a.txt" give "C:\dir\a.txt". A path that already ends in "\" gets
		// no second separator.
		if(userinput.equals("")) { // no user input: build the real path from the directory path and the name
	
			if(path.equals(""))
				info.realPath = info.name;
			else {
				if(path.endsWith("\\"))
					info.realPath = path + info.name;
				else
					info.realPath = path + "\\" + info.name;
				
			}
		} else {
			info.realPath = userinput;
			
		}

		// Marked valid even when the reply held no record and the fields are -1.
		info.isValid = true;
		
	}
	
	/*** Internal class definition */
	private class myRemoteFile implements RemoteFile  {
		/*** @return extended fileinfo for this file */
		public FileInfo getExtendedInfo() {
			// Returns the info captured at construction. It is never re-queried here.
			return fileinfo;
		}
		
		/*** @return a filesize in bytes*/
		public int getFileSize() {
			return fileinfo.size;
		}

		/**
		 * @return an OutPutStream to this file
		 * @throws CommandException
		 */
		public OutputStream getOutputStream() throws CommandException{
			// getFileHandle returns null on any failure, and the stream constructor then throws
			// IllegalArgumentException.
			return new RemoteFileOutputStream(conn, getFileHandle(fileinfo.realPath, FILE_WRITE));
		}
	
	
		/*** @return the filename */
		public String getFileName() {
			return fileinfo.name;
		}
		
		/*** @return an InputStream to this file */
		public InputStream getInputStream() throws IOException, RemoteFileNotFoundException {
			// Opened by search path, not by realPath.
			return new RemoteFileInputStream(fileinfo.getSearchPath());
		}
		
		/***
		 * Constructor
		 */
		public myRemoteFile(){
			fileinfo = new FileInfo();
		}

		/***
		 * Constructor
		 * @param filename path of the file
		 */
		public myRemoteFile(String filename) throws RemoteFileNotFoundException, CommandException{
			this();
			fileinfo = new FileInfo(filename);
			
			// Any first byte other than 'Y' is reported as file not found.
			byte[] cmd = conn.getCommandAnswer(("FILE FFIRST " + filename).getBytes());
			if(cmd[0] == 'Y')
			{
				getFileInfo(cmd, fileinfo, "", filename);
			} else
				throw new RemoteFileNotFoundException();

		}

		/***
		 * Constructor
		 * @param info extended information about the file to use when populating this object
		 */
		public myRemoteFile(FileInfo info) throws IOException, RemoteFileNotFoundException{
			this();
			fileinfo = info;
		}
		
		private FileInfo fileinfo = null;
		
	}
	
	/***
	 * Output stream writing to a remote file through the connection.
	 * @see RemoteFile
	 * @see FileManager
	 */

	class  RemoteFileOutputStream extends java.io.OutputStream {
	  	/**
	  	 * Size of the write(int) buffer. A buffer size passed to the constructor is not used.
	  	 */
	  	private int bsize = 128;
	  	private int cpos = 0;
	  	private byte[] buf = new byte[bsize];
	  	private String handle = null;
	  	private Connection conn;
		
		/***
		 * Constructor
		 * @param conn a connection used as link to the remote machine
		 * @param handle the handle to which this instance is bound to
		 * 
		 * @exception IllegalArgumentException if handle is set to null
		 */
	  	public RemoteFileOutputStream(Connection conn, String handle) {
	  		this.conn = conn;
	  		// The handle must be non-null or _init throws IllegalArgumentException.
	  		_init(handle, 128);
	  	}
	  		
		/***
		 * Constructor
		 * @param conn a connection used as link to the remote machine
		 * @param handle the handle to which this instance is bound to
		 * @param buffsize requested buffer size (currently not used)
		 * 
		 * @exception IllegalArgumentException if handle is set to null
		 */
		public RemoteFileOutputStream(Connection conn, String handle, int buffsize) {
				this.conn = conn;
	
				_init(handle, buffsize);
	
			}
	  	
		/**
		 * Sends at once, without going through buf. Bytes held from write(int) go out only on the
		 * next flush.
		 */
		public void write(byte[] b, int off, int len) throws java.io.IOException
		{
			sendData(b, off, len);
		}
		
		public void write(int b) throws java.io.IOException
		{			 		
			// Bytes collect in buf and are sent in one FILE WRITE once 128 of them have gathered.
			buf[cpos++] = (byte) b;		
			
			if(cpos == bsize)
			{
				flush();
			}
		}
		public void flush() throws java.io.IOException
		{
			// An empty buffer sends no command.
			if(cpos > 0) sendData(buf, 0, cpos);
			cpos = 0;
		}
	
		private void _init(String handle, int buffsize) {
			if(handle != null){
				this.handle = handle;
			} else {
				throw new IllegalArgumentException("Param handle cannot be null, probebly invalid path.");
			}
		}
		
		public void close() throws java.io.IOException
		{
				// Flushing before FILE CLOSE ensures buffered bytes reach the file while the
				// handle is still open.
				flush();
		
				try {
				conn.getCommandAnswer(("FILE CLOSE " + handle).getBytes());
				} catch (Exception e) {
						throw new IOException("Could not close file");
				}
		}
	
	
		
		
		private void sendData(byte[] data, int offset, int length) throws IOException
		{
			// Only the upper bound is checked here. A negative offset or length fails later inside
			// arraycopy.
			if(offset + length > data.length )
			{
				throw new IllegalArgumentException("Offset or length bigger than data length");
			}
		
			// The header is followed directly by the raw bytes. Handle 7 with 3 bytes gives "FILE
			// WRITE 7 3 " followed by those 3 bytes.
			String strFWCmd = "FILE WRITE " + handle + " " + length + " ";	
			
			// The header's char count is used as its byte count, which holds while handle and
			// length are single-byte characters.
			byte[] bout = new byte[strFWCmd.length() + length];
			
			System.arraycopy(strFWCmd.getBytes(), 0, bout, 0, strFWCmd.length());
			System.arraycopy(data, offset, bout, strFWCmd.length(), length);
			
			try {
				// The reply content is not checked. Only an exception from the connection counts
				// as a failure.
				conn.getCommandAnswer(bout);
				}
			catch (Exception e) {
				throw new IOException("Error while writing data to file");
			}
			
			}
		
	 }
	
	
	/***
	 * Input stream reading a remote file through the connection.
	 * 
	 * @see RemoteFile
	 * @see FileManager
	 */
	class RemoteFileInputStream extends java.io.InputStream {
			
			/**
			 * Read size requested from the remote side in FILE OPEN_READ.
			 */
			private int bufferSize = 80000;
			private int cPos = 0;
			private int dataInBuf = 0;
			private int dataStartPos = 0;
			private byte[] dataBuf;
			private int fileHandle;
	
			/***
			 * Constructor
			 * @param filename pathname to the file
			 * 
			 * @exception IOException Something went wrong
			 */
			public RemoteFileInputStream(String filename) throws IOException, RemoteFileNotFoundException {
				try {
					byte[] fhBuf = conn.getCommandAnswer(("FILE OPEN_READ 0 " + bufferSize + " " + filename).getBytes());
					if(fhBuf[0] != 'Y') throw new RemoteFileNotFoundException();
					// The handle is the text between the two-byte status prefix and the final byte
					// of the reply.
					fileHandle = Integer.parseInt(new String(fhBuf, 2, fhBuf.length - 3));
			
					} catch (Exception e) {
						// Every failure, the not-found case included, leaves here as an
						// IOException.
						throw new IOException("error");
					}	
			
			}	
			
			/***
			 * Closes the current stream
			 * 
			 * @exception IOException Something went wrong
			 */
			public void close() throws java.io.IOException
			{
				try {
				conn.getCommandAnswer(("FILE CLOSE " + fileHandle).getBytes());
				} catch (Exception e) {
						throw new IOException("Could not close file");
				}
			}
			
			/***
			 * reads the file byte by byte and returns 
			 * a byte in the range of Unsigned (0-255)
			 * 
			 * if there is no more data in the stream, -1
			 * will be returned to signify that the file has ended
			 * 
			 * @return a byte in range 0-255
			 * 
			 * @exception IOException Something went wrong
			 */
			public int read() throws java.io.IOException
			{			
				// dataInBuf starts at 0, so the first read always sends FILE READ. Later reads
				// fetch again once cPos reaches the last byte held.
				if(cPos + 1 >= dataInBuf)
				{
					try {
						dataBuf = conn.getCommandAnswer(("FILE READ " + fileHandle).getBytes());
						
						if(dataBuf[0] == 'Y') {
								dataInBuf = getDataLength(dataBuf);
				
								// A zero length in a 'Y' reply marks end of file.
								if(dataInBuf == 0) return -1;
								
						        dataStartPos = getDataStartPos(dataBuf);
				
								cPos = 0;
						}
				
					} catch (Exception e) 
						{ throw new IOException(); }
				} else {
					cPos++;	
				}
				
				// Masking with 0xFF maps signed bytes to 0 through 255.
				return ((int) dataBuf[cPos + dataStartPos]) & 0xFF;
				
			
			}
	
		
			
		
			/**
			 * In reply "Y 5 hello" the length digits start at offset 2 and the data starts at 4,
			 * after the following space.
			 */
			private int getDataStartPos(byte[] buf) 
			{
				int i = 2;
				while(buf[i] != ' ') i++;
		
				return i+1;
			}
			
			
			private int getDataLength(byte[] buf)
			{
				String num = "";
				
				int i = 2;
				while(buf[i] != ' ')
				{ num = num + (char)buf[i]; i++;}
				
				return Integer.parseInt(num);
				
			}
		  
	}
	
	
	/***
	 * Creates a new directory
	 * @param path to the directory to create
	 */
	public void createDirectory(String path) throws CommandException, FileSystemException, RemoteIOException {
		String sendstr = "FILE MKDIR " + path;
		byte[] cmd = conn.getCommandAnswer(sendstr.getBytes());
		// 'N' and 'S' throw. Any other first byte is treated as success.
		switch(cmd[0]) {
			case 'N': throw new FileSystemException("Unable to create directory " + path, sendstr);
			case 'S': throw new RemoteIOException("Undefined API Error", sendstr);
		}
	}
	
	/*** Removes a directory
	 * @param path to the directory to remove
	 */
	public void removeDirectory(String path) throws CommandException, FileSystemException, RemoteIOException {
		String sendstr = "FILE RMDIR " + path;
		byte[] cmd = conn.getCommandAnswer(sendstr.getBytes());
		// Same reply handling as createDirectory.
		switch(cmd[0]) {
			case 'N': throw new FileSystemException("Unable to remove directory " + path, sendstr);
			case 'S': throw new RemoteIOException("Undefined API Error", sendstr );
		}
	}
	
	
	/***
	 * Deletes a remote file 
	 * @param path the file to delete
	 */
	public void deleteFile(String path) throws CommandException, FileSystemException, RemoteIOException {
		String sendstr = "FILE DELETE " + path;
		byte[] cmd = conn.getCommandAnswer(sendstr.getBytes());
		// Same reply handling as createDirectory.
		switch(cmd[0]) {
			case 'N': throw new FileSystemException("Unable to delete file " + path, sendstr);
			case 'S': throw new RemoteIOException("Undefined API Error", sendstr);
		}
	}
	
	/***
	 * Enforces verification against the remote machine that a driveletter actually is available for file access
	 * @param path the drive path to verify 
	 * @return true on the remote machine has a driveletter corresponding to the one specified otherwise false is returned
	 * @throws CommandException
	 * @throws RemoteIOException
	 */
	public boolean isDrive(String path) throws CommandException, RemoteIOException {
		byte[] cmd = conn.getCommandAnswer(("FILE ISDRIVE " + path).getBytes());
		
		// An 'S' reply throws. Any reply other than 'Y' or 'S' means the letter is not a drive.
		if(cmd[0] == 'S') throw new RemoteIOException("Undefined API Error ", path);
		
		if(cmd[0] == 'Y')
			return true;
		else
			return false;
	}
	
	/***
	 *  Method to rename files/directories
	 *  @param oldname the old name of the file/dir
	 *  @param newname the name to change to
	 *  
	 *  @exception CommandException if something is wrong with the underlying connection
	 *  @exception FileSystemException If the filesystem cannot satisfy the request
	 *  @exception RemoteIOException if the remote machine rejects this operation
	 */
	public void renameFile(String oldname, String newname) throws CommandException, FileSystemException, RemoteIOException {
		// The old and new names are sent separated by one space.
		String sendstr = "FILE RENAME " + oldname + " " + newname;	
		byte[] cmd = conn.getCommandAnswer(sendstr.getBytes());
		// 'N' and 'S' throw. Any other first byte is treated as success.
		switch(cmd[0]) {
			case 'N': throw new FileSystemException("Unable to rename file " + oldname + " to " + newname , sendstr);
			case 'S': throw new RemoteIOException("Undefined API Error", sendstr);
		}
	}
	
	/***
	 * Create a filehandle to a file specified by path
	 * @param path to the file to obtain a handle
	 * @param mode what mode the file should be opened for, either FILE_READ or FILE_WRITE
	 * @return a filehandle or null if failed to create handle
	 * 
	 * @exception CommandException if something goes wrong further down the lane
	 */
	public String getFileHandle(String path, int mode) throws CommandException {
		// Stays null when mode is neither FILE_READ nor FILE_WRITE, or when the reply does not
		// start with Y or y.
		String handle = null;
		String srvReply = null;
		
		if(mode == FILE_READ) {
			// Requests a read size of 10000. The handle is everything after the two-byte prefix.
			srvReply = new String(conn.getCommandAnswer(("FILE OPEN_READ 0 10000 " + path).getBytes()));
			if(srvReply.toUpperCase().startsWith("Y"))
				handle = srvReply.substring(2);
		}
		
		if(mode == FILE_WRITE) {
			srvReply = new String(conn.getCommandAnswer(("FILE OPEN_WRITE 0 " + path).getBytes()));
			if(srvReply.toUpperCase().startsWith("Y"))
				handle = srvReply.substring(2, srvReply.indexOf(" ", 3));
		}
		
		return handle;
	}
	
}
