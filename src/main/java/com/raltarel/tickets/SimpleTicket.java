/*
 * Minimal ticket view exposing number, track, button and category.
 */
package com.raltarel.tickets;

/**
 * Simple ticket info.
 *
 * 
 *
 */
public interface SimpleTicket {
	public int getItemNumber();
	public int getItemTrack();
	public int getItemButton();
	public int getItemCategory();
}
