/*
 * Groups a catalog reference with title, artist, album and genre strings that start empty, plus an
 * initially empty list of items.
 */
package com.garvario.aghanisaudi2016;

import java.util.ArrayList;
import java.util.List;

final class TrackSummary
{
	final TrackCatalog catalog;
	
	String title;
	
	String artist;
	
	String album;
	
	String genre;
	
	List items;
	
	private TrackSummary(TrackCatalog purchaseCatalog)
	{
		super();
		this.catalog = purchaseCatalog;
		this.title = "";
		this.artist = "";
		this.album = "";
		this.genre = "";
		this.items = new ArrayList();
	}

	/**
	 * The byte argument is ignored.
	 */
	TrackSummary(TrackCatalog purchaseCatalog, byte unused)
	{
		this(purchaseCatalog);
	}
}
