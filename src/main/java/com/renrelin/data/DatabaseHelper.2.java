package com.renrelin.data;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The seed rows use positional VALUES with no column list, so the prefixs table must declare
 * exactly three columns in the order id, carrier name, prefix. Ids run 1 to 42 with no gaps, so a
 * new row takes 43. Prefixes are strings with mixed lengths: three or four digits with a leading
 * zero, plus single-digit entries such as '6' and '9'.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	// SQL statements that seed the prefixs table with carrier phone prefixes.
	private static final String[] prefixSeedSql = {
			" INSERT into prefixs values(1,'VIETTEL','096'); ",
			" INSERT into prefixs values(2,'VIETTEL','097'); ",
			" INSERT into prefixs values(3,'VIETTEL','098'); ",
			" INSERT into prefixs values(4,'VIETTEL','0163'); ",
			" INSERT into prefixs values(5,'VIETTEL','0164'); ",
			" INSERT into prefixs values(6,'VIETTEL','0165'); ",
			" INSERT into prefixs values(7,'VIETTEL','0166'); ",
			" INSERT into prefixs values(8,'VIETTEL','0167'); ",
			" INSERT into prefixs values(9,'VIETTEL','0168'); ",
			" INSERT into prefixs values(10,'VIETTEL','0169'); ",
			" INSERT into prefixs values(11,'MOBI','090'); ",
			" INSERT into prefixs values(12,'MOBI','093'); ",
			" INSERT into prefixs values(13,'MOBI','0120'); ",
			" INSERT into prefixs values(14,'MOBI','0121'); ",
			" INSERT into prefixs values(15,'MOBI','0122'); ",
			" INSERT into prefixs values(16,'MOBI','0126'); ",
			" INSERT into prefixs values(17,'MOBI','0128'); ",
			" INSERT into prefixs values(18,'VINA','091'); ",
			" INSERT into prefixs values(19,'VINA','094'); ",
			" INSERT into prefixs values(20,'VINA','0123'); ",
			" INSERT into prefixs values(21,'VINA','0124'); ",
			" INSERT into prefixs values(22,'VINA','0125'); ",
			" INSERT into prefixs values(23,'VINA','0127'); ",
			" INSERT into prefixs values(24,'VINA','0129'); ",
			" INSERT into prefixs values(25,'VIETNAM_MOBILE','092'); ",
			" INSERT into prefixs values(26,'VIETNAM_MOBILE','0188'); ",
			" INSERT into prefixs values(27,'SFONE','095'); ",
			" INSERT into prefixs values(28,'GMOBILE','0993'); ",
			" INSERT into prefixs values(29,'GMOBILE','0994'); ",
			" INSERT into prefixs values(30,'GMOBILE','0995'); ",
			" INSERT into prefixs values(31,'GMOBILE','0996'); ",
			" INSERT into prefixs values(32,'GMOBILE','0199'); ",
			" INSERT into prefixs values(33,'VIETTEL','6'); ",
			" INSERT into prefixs values(34,'VIETTEL','2'); ",
			" INSERT into prefixs values(35,'VINA','3'); ",
			" INSERT into prefixs values(36,'VIETTEL','0161'); ",
			" INSERT into prefixs values(37,'VIETTEL','0162'); ",
			" INSERT into prefixs values(38,'VIETTEL','086'); ",
			" INSERT into prefixs values(39,'VINA','8'); ",
			" INSERT into prefixs values(40,'MOBI','9'); ",
			" INSERT into prefixs values(41,'VINA','088'); ",
			" INSERT into prefixs values(42,'MOBI','089'); ", };
}
