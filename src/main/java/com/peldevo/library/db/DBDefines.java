package com.peldevo.library.db;

/**
 * The schema handed to DBFuncts by the app: the CREATE statements run when the database is
 * created, and the table names dropped on an upgrade or reset. Either may be null.
 */
public interface DBDefines {

	/** SQL statements executed one by one in onCreate. */
	public String[] getCreates();

	/** Table names, each dropped with DROP TABLE IF EXISTS. */
	public String[] getNames();
}
