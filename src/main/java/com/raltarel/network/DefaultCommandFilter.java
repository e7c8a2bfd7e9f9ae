package com.raltarel.network;

/**
 * Default implementation does nothing with prefilter and returns data unchanged
 * 
 */
public class DefaultCommandFilter implements CommandFilter
{
		/**
		 * Pass-through filter: both methods return the given array unchanged.
		 */
		public byte[] prefilter(byte[] command)
		{
			return command;
		}

		public byte[] postfilter(byte[] command)
		{
			return command;
		}

}
