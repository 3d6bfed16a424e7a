/*
 * Defines the app's local SQLite schema and moves older database files onto it by extending
 * Android's SQLiteOpenHelper. The platform calls onCreate when the file has no stored version yet.
 * It calls onUpgrade when the stored version is lower than the one given to the constructor, which
 * is VERSION unless a caller passes another. onCreate issues one CREATE TABLE per table with its
 * newest column list. onUpgrade picks a single branch from the stored version, 1 to 10, runs the
 * CREATE, ALTER and DROP statements written for it, and stores that old version in the static
 * OLD_VERSION.
 */
package com.lorneza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoLog;

/**
 * Holds no instance state of its own: the schema lives in the SQL strings, and opening, version
 * checks and transactions come from SQLiteOpenHelper, whose getReadableDatabase or
 * getWritableDatabase triggers onCreate or onUpgrade on first use. A table or column added later
 * has to appear in onCreate for new files and in each onUpgrade branch for files that lack it;
 * otherwise the two paths end with different schemas. VERSION must also rise, since onUpgrade only
 * runs when the requested version exceeds the stored one.
 */
public class DBHelper extends SQLiteOpenHelper{
	
	/**
	 * Schema version the two-argument constructor passes to SQLiteOpenHelper. A file already at 11
	 * opens with neither callback, a file at 1 to 10 goes through onUpgrade, and a new file goes
	 * through onCreate and is then stamped 11. onUpgrade has no branch for 11, so raising this
	 * constant without adding one would leave upgraded files with no schema changes.
	 */
	static final public int VERSION = 11;
	/**
	 * Mutable static shared by all instances; onUpgrade overwrites it with the version found in
	 * the file before running any statement. It stays 0 when a process only opens new or
	 * already-current files, because onCreate never assigns it. Nothing in this class resets it,
	 * so it reflects only the latest onUpgrade call in this process.
	 */
	public static int OLD_VERSION = 0;
	/**
	 * Constructor that the other two end in. SQLiteOpenHelper only stores these values; the file
	 * is opened lazily on the first getReadableDatabase or getWritableDatabase call, and the
	 * version check runs then. A version below 1 is rejected by the superclass with
	 * IllegalArgumentException.
	 */
	public DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Passes a null CursorFactory, so queries return the platform's default cursor type. An
	 * explicit version here overrides VERSION; for example, asking for 12 against a file at 11
	 * calls onUpgrade with ver1 = 11, which matches no branch.
	 */
	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * Usual entry point, opening name at VERSION, so a new file is built by onCreate and stamped
	 * 11. A null name gives an in-memory database that onCreate builds on each open.
	 */
	public DBHelper(Context context, String name) {
		this(context, name, VERSION);
	}
	
	/**
	 * Runs only for a file with no stored version, inside a transaction that SQLiteOpenHelper
	 * opens. Nothing here catches exceptions, so if any statement throws, the whole schema rolls
	 * back, the file keeps no version, and the next open calls onCreate again. Statement order is
	 * free because no table declares a reference to another. After a normal return the framework
	 * stamps the file with the constructor's version without calling onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Logged before any table exists, so it marks the start of a fresh schema build rather
		// than an upgrade.
		ProtoLog.log("DBHelper.onCreate.");

		// Declared as integer primary key, uid aliases SQLite's rowid, so each uid appears once,
		// and inserting an existing uid fails with a constraint error unless the insert uses a
		// conflict rule such as replace. In files upgraded from version 1 or 2, label, remark,
		// vseq, category and auto_pickup are appended by ALTER in that order. There vseq sits
		// after remark instead of after imgseq, so only lookups by column name give the same
		// result on both paths.
		db.execSQL("CREATE TABLE udb(uid integer primary key"
				+ ", nick text"
				+ ", mobile text"
				+ ", passport text"
				+ ", sign text"
				+ ", addr text"
				+ ", sex integer"
				+ ", age integer"
				+ ", status text"
				+ ", imgseq integer, vseq integer, source integer, buddystamp integer, label integer, remark text, category integer, auto_pickup integer)");
		

		// udb_new has its own uid primary key, so it holds at most one row per uid. Its status is
		// integer while udb stores status as text. No upgrade branch creates or alters it, so
		// files at versions 1 to 10 keep whatever udb_new they already have.
		db.execSQL("CREATE TABLE udb_new(uid integer primary key"
				+ ", nick text"
				+ ", status integer"
				+ ", source integer"
				+ ", msg text"
				+ ", stamp integer"
				+ ", isnew integer)");
				
		
		// call has no key, so nothing stops duplicate rows for the same uid. isNew is the column
		// branches 1 to 4 add with ALTER, so files from those versions lack it until upgraded.
		db.execSQL("CREATE TABLE call(uid integer"
				+ ", type integer"
				+ ", dir integer"
				+ ", status integer"
				+ ", stamp integer"
				+ ", duration integer"
				+ ", msg text"
				+ ",isNew integer)");

		// calendar keys rows by a text uuid that no constraint makes unique. No upgrade branch
		// touches it.
		db.execSQL("CREATE TABLE calendar(uuid text"
				+ ", peer integer"
				+ ", time integer"
				+ ", msg text"
				+ ", dir integer"
				+ ", status integer"
				+ ", createdts integer)");

		// gdb keeps gid and ulist as text. Branch 1 of onUpgrade drops this table and creates
		// ginfo, while onCreate builds both.
		db.execSQL("CREATE TABLE gdb (gid text, name text, ulist text)");
		
		// contact has no key. permission is the column that branches 1 to 8 add with ALTER.
		db.execSQL("CREATE TABLE contact (uid integer, phone text, nick text ,permission integer)");
		
	 	// callback holds only uid and stamp with no key, and no upgrade branch creates or alters
	 	// it.
	 	db.execSQL("CREATE TABLE callback (uid integer, stamp integer)");			
		
		// ginfo stores gid as integer, unlike gdb's text gid. In files upgraded through branches 2
		// to 9, most columns after stamp are appended by ALTER with intro placed before imgSeq, so
		// positions there differ from this list. Reads by column name are unaffected.
		db.execSQL("CREATE TABLE ginfo(gid integer"
				+ ", owner integer"
				+ ", type integer"
				+ ", name text"
				+ ", ulist text"
				+ ", stamp integer"
				+ ", label integer"
				+ ", notify integer"
				+ ", save integer"
				+ ", lat integer"
				+ ", lot integer"
				+ ", addr text"
				+ ", tags text"
				+ ", imgSeq integer"
				+ ", intro text"
				+ ", relation integer"
				+ ", activeStamp integer"
				+ ", memberCnt integer"
				+ ",plist text"
				+ ",isPortraitDirty integer"
				+ ",auth integer)");
		
		// guest repeats udb's columns up to buddystamp except vseq, has its own uid primary key,
		// and adds type and fileName, which branches 2 to 10 append with ALTER.
		db.execSQL("CREATE TABLE guest(uid integer primary key"
				+ ", nick text"
				+ ", mobile text"
				+ ", passport text"
				+ ", sign text"
				+ ", addr text"
				+ ", sex integer"
				+ ", age integer"
				+ ", status text"
				+ ", imgseq integer, source integer, buddystamp integer,type integer,fileName text)");

		// reqcount and uuid are glog's last two columns. Branches 2 to 4 add both with ALTER and
		// branches 5 and 6 add only uuid, in this same order, so their positions match a new
		// file's.
		db.execSQL("CREATE TABLE glog(gid integer, begints integer"
				+ ", endts integer" + ", caller integer" 
				+ ", cnick text" + ", count integer, reqcount integer, uuid text)");

		// voiceMail has no key; vid and uid are plain integers. Upgrades add vid, fileStatus and
		// lstamp in branches 3 and 4, uuid in branches 3 to 7, and tx in branches 3 to 9, while
		// branches 1 and 2 create the table whole.
		db.execSQL("CREATE TABLE voiceMail(vid integer, uid integer" 
				+ ", type integer"
				+ ", dir integer"
				+ ", status integer"
				+ ", fileStatus integer"
				+ ", stamp integer"
				+ ", lstamp integer"
				+ ", duration integer" 
				+ ", read integer" 
				+ ", filename text" 
				+ ", filesize integer" 
				+ ", uuid text" 
				+ ", tx text)"); 
		
		// httpRetry has no key, so a sequence value can repeat. Branches 1 to 3 create it.
		db.execSQL("CREATE TABLE httpRetry(sequence integer"
				+ ", type integer" + ", url text"
				+ ", urlParams text" + ", stamp integer" 
				+ ", retryTimes integer)");
		
		// No upgrade branch creates bulletin. All ten branches instead add inner_url, title and
		// read, so each one needs a file where bulletin exists without those three columns.
		db.execSQL("CREATE TABLE bulletin(id integer" 
				+ ", type integer"
				+ ", stamp integer" 
				+ ", recvStamp integer"
				+ ", descp text"
				+ ", content text" + ", inner_url text" + ", title text" + ", read integer)");
		
		// ring is created by branches 1 to 5.
		db.execSQL("CREATE TABLE ring(id integer" 
				+ ", type integer" 
				+ ", name text"
				+ ", url text"
				+ ", status integer)");
		
		// gVoiceMail has sender and gid where voiceMail has uid. Branches 1 to 6 create it, branch
		// 7 appends uuid and tx, and branches 8 and 9 append only tx.
		db.execSQL("CREATE TABLE gVoiceMail(vid integer" 
				+ ", sender integer"
				+ ", gid integer" 
				+ ", type integer"
				+ ", dir integer"
				+ ", status integer"
				+ ", fileStatus integer"
				+ ", stamp integer"
				+ ", lstamp integer"
				+ ", duration integer" 
				+ ", read integer" 
				+ ", filename text" 
				+ ", filesize integer" 
				+ ", uuid text" 
				+ ", tx text)"); 
		
		// buddyCard is created by branches 1 to 6.
		db.execSQL("CREATE TABLE buddyCard(id integer" 
				+ ", peer integer" 
				+ ", content_uid integer"
				+ ", content_nick text"
				+ ", isNew integer"
				+ ",sstamp integer" 
				+ ", lstamp integer"
				+ ", dir integer)");
		
		// lbs is the only table with AUTOINCREMENT. Its ids come from SQLite's sqlite_sequence
		// table and are never reused, even after the row with the largest id is deleted. For
		// example, after ids 1 to 3 and deleting 3, the next insert gets 4 rather than 3. Branches
		// 1 to 6 create it.
		db.execSQL("CREATE TABLE lbs(id integer primary key AUTOINCREMENT"
				+ ", uuid text"
				+ ", peer integer"
				+ ", lat integer"
				+ ", lot integer"
				+ ", address text"
				+ ", stamp integer)");
		
		// gInfoChange is created by branches 1 to 6.
		db.execSQL("CREATE TABLE gInfoChange(gid integer"
				+ ", uid integer"
				+ ", status integer"
				+ ", quitType integer" 
				+ ", sstamp integer"
				+ ", uuid text)");
		
		// imageInfo is created with gid by branches 1 to 7. Branches 8 and 9 instead append gid to
		// an existing table.
		db.execSQL("CREATE TABLE imageInfo(uid integer"
				+ ", id integer" 
				+ ", cts integer"
				+ ", mts integer"
				+ ",pt integer"
				+ ", fileName text " 
				+ ",gid integer)"); 
		
		// checkin stores status as text and lat and lot as integer. Branches 1 to 9 create it.
		db.execSQL("CREATE TABLE checkin(uid integer"
				+ ", lat integer"
				+ ", lot integer"
				+ ", address text"
				+ ", image_url text" 
				+ ", status text"
				+ ", stamp integer)"); 
		
	 	// outLog and gOutLog share one column list and start with uid and gid respectively.
	 	// Neither has a uniqueness constraint, so nothing stops two rows for the same id. Branches
	 	// 1 to 9 create both.
	 	db.execSQL("CREATE TABLE outLog(uid integer"
				+ ", type integer"
				+ ", stamp integer"
				+ ", dir integer"
				+ ", unreadCnt integer"
				+ ", callStatus integer"
				+ ", stickTop integer"
				+ ", msg text" 
				+ ", name text)"); 
	 	
	 	db.execSQL("CREATE TABLE gOutLog(gid integer"
				+ ", type integer"
				+ ", stamp integer"
				+ ", dir integer"
				+ ", unreadCnt integer"
				+ ", callStatus integer"
				+ ", stickTop integer"
				+ ", msg text" 
				+ ", name text)"); 
	 	
	 	// lbz stores lat and lot as integer, like ginfo, lbs and checkin. Under SQLite's INTEGER
	 	// affinity a whole number is stored as an integer, while a value with a fractional part
	 	// stays REAL. Branches 1 to 9 create it.
	 	db.execSQL("CREATE TABLE lbz(lid integer"  
				+ ", cat integer" 
				+ ", status integer"  
				+ ", level integer" 
				+ ", orders integer"
				+ ", prized integer"
				+ ", blamed integer"
				+ ", lat integer"
				+ ", lot integer"
				+ ", addr text"
				+ ", name text"
				+ ", menu text)"); 
	 			 	
	 	// msg and group_msg carry a text uuid that no constraint makes unique; msg has uid and
	 	// otherUid, while group_msg has gid and sender. Each of the ten upgrade branches creates
	 	// both, so they never need ALTERs.
	 	db.execSQL("CREATE TABLE msg(uuid text"
				+ ", type integer" 
				+ ", uid integer" 
				+ ", otherUid integer" 
				+ ", otherGid integer" 
				+ ", vid integer" 
				+ ", dir integer"
				+ ", status integer"
				+ ", filesize integer"
				+ ", fileStatus integer"
				+ ", read integer"
				+ ", sstamp integer"
				+ ", lstamp integer" 
				+ ", duration integer"
				+ ", file text"
				+ ", tx text)"); 
	 	
	 	// group_msg lists filesize before dir while msg lists it after status, which matters only
	 	// to code that reads columns by position.
	 	db.execSQL("CREATE TABLE group_msg(uuid text"
				+ ", type integer" 
				+ ", gid integer" 
				+ ", otherGid integer" 
				+ ", sender integer" 
				+ ", otherUid integer" 
				+ ", vid integer" 
				+ ", filesize integer"
				+ ", dir integer"
				+ ", status integer"
				+ ", fileStatus integer"
				+ ", read integer" 
				+ ", sstamp integer"
				+ ", lstamp integer" 
				+ ", duration integer" 
				+ ", file text"
				+ ", tx text)"); 
	 	
	 	// join_group is created by every branch from 1 to 10.
	 	db.execSQL("CREATE TABLE join_group(uid integer"
				+ ", gid integer"
				+ ", status integer" 
				+ ", stamp integer"
				+ ", msg text" 
				+ ", uname text" 
				+ ", gname text"
				+ ", read integer)"); 
	 	// setting is a key and value table with no primary key or unique index, so writing the
	 	// same key twice leaves two rows unless the writer updates or deletes first. Each of the
	 	// ten upgrade branches creates it as well.
	 	db.execSQL("CREATE TABLE setting(key text,value text)");
	}

	
	// Each branch replays the schema steps for one old version; the first failing statement ends the upgrade.
	@Override
	public void onUpgrade(SQLiteDatabase db, int ver1, int ver2) {
		// SQLiteOpenHelper calls this inside its transaction when the stored version is lower than
		// the requested one. ver1 is the stored version and ver2 the requested one, which the body
		// only logs. A version outside 1 to 10, such as 11 when a caller asks for 12, matches no
		// branch and returns after the two log lines.
		ProtoLog.log("DBHelper.onUpgrade, ver1/ver2=" + ver1 + "/" + ver2);
		// Assigned before any statement runs, so it holds ver1 even when a later statement throws.
		OLD_VERSION = ver1;
		// SQLite throws when a CREATE TABLE names an existing table, an ALTER TABLE ADD COLUMN
		// names an existing column, or a DROP TABLE names a missing table. The catch below stops
		// the branch at that statement. Because the exception does not leave the method,
		// SQLiteOpenHelper still commits and stamps the new version, keeping each statement run
		// before the failure and skipping those after it.
		try {
			// Branch for version 1. It creates the ginfo, guest, glog, voiceMail and httpRetry
			// tables in full, plus each table the later branches also create, and alters udb,
			// call, contact and bulletin, so those four must already exist. udb_new, calendar and
			// callback are left untouched.
			if(ver1 == 1) {
				// Without IF EXISTS this throws on a version-1 file lacking gdb, and the catch
				// then skips the rest of the branch. Rows in gdb are deleted, not copied into
				// ginfo.
				db.execSQL("DROP TABLE gdb");
				
				// ginfo is created here with all its columns, so this branch needs no ginfo
				// ALTERs, unlike branches 2 to 10.
				db.execSQL("CREATE TABLE ginfo(gid integer"
						+ ", owner integer"
						+ ", type integer"
						+ ", name text"
						+ ", ulist text"
						+ ", stamp integer"
						+ ", label integer"
						+ ", notify integer"
						+ ", save integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", tags text"
						+ ", imgSeq integer"
						+ ", intro text"
						+ ", relation integer"
						+ ", activeStamp integer"
						+ ", memberCnt integer"
						+ ",plist text"
						+ ",isPortraitDirty integer"
						+ ",auth integer)");
				
				db.execSQL("CREATE TABLE guest(uid integer primary key"
						+ ", nick text"
						+ ", mobile text"
						+ ", passport text"
						+ ", sign text"
						+ ", addr text"
						+ ", sex integer"
						+ ", age integer"
						+ ", status text"
						+ ", imgseq integer, source integer, buddystamp integer,type integer,fileName text)");
				
				
				db.execSQL("CREATE TABLE glog(gid integer, begints integer"
						+ ", endts integer" + ", caller integer" 
						+ ", cnick text" + ", count integer, reqcount integer, uuid text)");
				
				db.execSQL("CREATE TABLE voiceMail(vid integer, uid integer" 
						+ ", type integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", stamp integer"
						+ ", lstamp integer"
						+ ", duration integer" 
						+ ", read integer" 
						+ ", filename text" 
						+ ", filesize integer" 
						+ ", uuid text" 
						+ ", tx text)");

				db.execSQL("CREATE TABLE httpRetry(sequence integer"
						+ ", type integer" + ", url text"
						+ ", urlParams text" + ", stamp integer" 
						+ ", retryTimes integer)");
				
				// udb gains label and remark here, vseq two statements later, then category and
				// auto_pickup further down. Its appended columns therefore end in the order label,
				// remark, vseq, category, auto_pickup.
				db.execSQL("ALTER TABLE udb ADD COLUMN label integer");
				db.execSQL("ALTER TABLE udb ADD COLUMN remark text");
				
				
				
				db.execSQL("ALTER TABLE call ADD COLUMN isNew integer");
				db.execSQL("ALTER TABLE udb ADD COLUMN vseq integer");
				
				
				db.execSQL("CREATE TABLE ring(id integer" 
						+ ", type integer" 
						+ ", name text"
						+ ", url text"
						+ ", status integer)");
				
				db.execSQL("CREATE TABLE buddyCard(id integer" 
						+ ", peer integer" 
						+ ", content_uid integer"
						+ ", content_nick text"
						+ ", isNew integer"
						+ ",sstamp integer" 
						+ ", lstamp integer"
						+ ", dir integer)");
				
				db.execSQL("CREATE TABLE gVoiceMail(vid integer" 
						+ ", sender integer"
						+ ", gid integer" 
						+ ", type integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", stamp integer"
						+ ", lstamp integer"
						+ ", duration integer" 
						+ ", read integer" 
						+ ", filename text" 
						+ ", filesize integer" 
						+ ", uuid text" 
						+ ", tx text)");
				
				
				db.execSQL("CREATE TABLE lbs(id integer primary key AUTOINCREMENT"
						+ ", uuid text"
						+ ", peer integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", address text"
						+ ", stamp integer)");
				
				
				db.execSQL("CREATE TABLE gInfoChange(gid integer"
						+ ", uid integer"
						+ ", status integer"
						+ ", quitType integer" 
						+ ", sstamp integer"
						+ ", uuid text)");
				
				db.execSQL("CREATE TABLE imageInfo(uid integer"
						+ ", id integer" 
						+ ", cts integer"
						+ ", mts integer"
						+ ",pt integer"
						+ ", fileName text " 
						+ ",gid integer)");
				
				
				db.execSQL("ALTER TABLE contact ADD COLUMN permission integer");
				
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("CREATE TABLE checkin(uid integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", address text"
						+ ", image_url text" 
						+ ", status text"
						+ ", stamp integer)"); 
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)"); 
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)"); 
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 

				
			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)"); 
			 	
			 	// The three bulletin columns are appended in the order onCreate lists them.
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");

				db.execSQL("CREATE TABLE setting(key text,value text)");
			 	
			}
			else if(ver1 == 2) {
				// voiceMail and httpRetry do not exist at version 2 and are created with their
				// full column lists, so neither needs an ALTER later in this branch.
				db.execSQL("CREATE TABLE voiceMail(vid integer, uid integer" 
						+ ", type integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", stamp integer"
						+ ", lstamp integer"
						+ ", duration integer" 
						+ ", read integer" 
						+ ", filename text" 
						+ ", filesize integer" 
						+ ", uuid text" 
						+ ", tx text)");

				db.execSQL("CREATE TABLE httpRetry(sequence integer"
						+ ", type integer" + ", url text"
						+ ", urlParams text" + ", stamp integer" 
						+ ", retryTimes integer)");
				
				// ginfo gets label and notify first, then save, lat, the run from lot to
				// memberCnt, plist and isPortraitDirty, and auth at the very end. A version-2
				// ginfo must lack each of these columns, or the first duplicate ALTER ends the
				// branch.
				db.execSQL("ALTER TABLE ginfo ADD COLUMN label integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN notify integer");

				db.execSQL("ALTER TABLE udb ADD COLUMN label integer");
				db.execSQL("ALTER TABLE udb ADD COLUMN remark text");
				
				
				
				db.execSQL("ALTER TABLE call ADD COLUMN isNew integer");
				db.execSQL("ALTER TABLE udb ADD COLUMN vseq integer");
				
				// glog gets reqcount here and uuid further down, matching the order of onCreate's
				// last two glog columns.
				db.execSQL("ALTER TABLE glog ADD COLUMN reqcount integer");
				
				db.execSQL("CREATE TABLE ring(id integer" 
						+ ", type integer" 
						+ ", name text"
						+ ", url text"
						+ ", status integer)");
				
				db.execSQL("CREATE TABLE buddyCard(id integer" 
						+ ", peer integer" 
						+ ", content_uid integer"
						+ ", content_nick text"
						+ ", isNew integer"
						+ ",sstamp integer" 
						+ ", lstamp integer"
						+ ", dir integer)");
				
				db.execSQL("CREATE TABLE gVoiceMail(vid integer" 
						+ ", sender integer"
						+ ", gid integer" 
						+ ", type integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", stamp integer"
						+ ", lstamp integer"
						+ ", duration integer" 
						+ ", read integer" 
						+ ", filename text" 
						+ ", filesize integer" 
						+ ", uuid text" 
						+ ", tx text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN save integer");
				
				db.execSQL("CREATE TABLE lbs(id integer primary key AUTOINCREMENT"
						+ ", uuid text"
						+ ", peer integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", address text"
						+ ", stamp integer)");
				
				db.execSQL("ALTER TABLE glog ADD COLUMN uuid text");
				
				db.execSQL("CREATE TABLE gInfoChange(gid integer"
						+ ", uid integer"
						+ ", status integer"
						+ ", quitType integer" 
						+ ", sstamp integer"
						+ ", uuid text)");
				
				
				db.execSQL("CREATE TABLE imageInfo(uid integer"
						+ ", id integer" 
						+ ", cts integer"
						+ ", mts integer"
						+ ",pt integer"
						+ ", fileName text " 
						+ ",gid integer)");
				
				
				db.execSQL("ALTER TABLE contact ADD COLUMN permission integer");
				
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				
                 db.execSQL("CREATE TABLE checkin(uid integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", address text"
						+ ", image_url text" 
						+ ", status text"
						+ ", stamp integer)"); 
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lat integer");
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)"); 
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lot integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN addr text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN tags text");
				// intro is appended before imgSeq, the reverse of onCreate's order, so in files
				// upgraded through branches 2 to 9 the two columns sit in swapped positions
				// compared with a new file.
				db.execSQL("ALTER TABLE ginfo ADD COLUMN intro text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN imgSeq integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN relation integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN activeStamp integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN memberCnt integer");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)"); 
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 
				
			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)"); 
			 	
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
			 	
			 	
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				// Each of branches 2 to 10 ends with this ALTER, so any earlier failure in the
				// branch leaves ginfo without auth.
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
			}
			else if(ver1 == 3) {
				db.execSQL("CREATE TABLE httpRetry(sequence integer"
						+ ", type integer" + ", url text"
						+ ", urlParams text" + ", stamp integer" 
						+ ", retryTimes integer)");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN remark text");
				// Without IF EXISTS this throws when task is absent, and the rest of the branch,
				// from call's isNew onward, is skipped.
				db.execSQL("DROP TABLE task");
				
				
				db.execSQL("ALTER TABLE call ADD COLUMN isNew integer");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN vid integer");
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN fileStatus integer");
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN lstamp integer");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN vseq integer");
				
				db.execSQL("ALTER TABLE glog ADD COLUMN reqcount integer");
				
				db.execSQL("CREATE TABLE ring(id integer" 
						+ ", type integer" 
						+ ", name text"
						+ ", url text"
						+ ", status integer)");
				
				db.execSQL("CREATE TABLE buddyCard(id integer" 
						+ ", peer integer" 
						+ ", content_uid integer"
						+ ", content_nick text"
						+ ", isNew integer"
						+ ",sstamp integer" 
						+ ", lstamp integer"
						+ ", dir integer)");
				
				db.execSQL("CREATE TABLE gVoiceMail(vid integer" 
						+ ", sender integer"
						+ ", gid integer" 
						+ ", type integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", stamp integer"
						+ ", lstamp integer"
						+ ", duration integer" 
						+ ", read integer" 
						+ ", filename text" 
						+ ", filesize integer" 
						+ ", uuid text" 
						+ ", tx text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN save integer");
				
				db.execSQL("CREATE TABLE lbs(id integer primary key AUTOINCREMENT"
						+ ", uuid text"
						+ ", peer integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", address text"
						+ ", stamp integer)");
				
				db.execSQL("ALTER TABLE glog ADD COLUMN uuid text");
				
				db.execSQL("CREATE TABLE gInfoChange(gid integer"
						+ ", uid integer"
						+ ", status integer"
						+ ", quitType integer" 
						+ ", sstamp integer"
						+ ", uuid text)");
				
				db.execSQL("CREATE TABLE imageInfo(uid integer"
						+ ", id integer" 
						+ ", cts integer"
						+ ", mts integer"
						+ ",pt integer"
						+ ", fileName text " 
						+ ",gid integer)");

				db.execSQL("ALTER TABLE contact ADD COLUMN permission integer");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN uuid text");
				
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN tx text");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				
				 db.execSQL("CREATE TABLE checkin(uid integer"
							+ ", lat integer"
							+ ", lot integer"
							+ ", address text"
							+ ", image_url text" 
							+ ", status text"
							+ ", stamp integer)"); 
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lat integer");
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)"); 
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lot integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN addr text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN tags text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN intro text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN imgSeq integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN relation integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN activeStamp integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN memberCnt integer");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)"); 
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 
				
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
				

			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)"); 
			 	
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
			}
			else if(ver1 == 4) {
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN vid integer");
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN fileStatus integer");
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN lstamp integer");
								
				db.execSQL("ALTER TABLE call ADD COLUMN isNew integer");
				db.execSQL("ALTER TABLE udb ADD COLUMN vseq integer");
				
				db.execSQL("ALTER TABLE glog ADD COLUMN reqcount integer");
				
				db.execSQL("CREATE TABLE ring(id integer" 
						+ ", type integer" 
						+ ", name text"
						+ ", url text"
						+ ", status integer)");
				
				db.execSQL("CREATE TABLE buddyCard(id integer" 
						+ ", peer integer" 
						+ ", content_uid integer"
						+ ", content_nick text"
						+ ", isNew integer"
						+ ",sstamp integer" 
						+ ", lstamp integer"
						+ ", dir integer)");
				
				db.execSQL("CREATE TABLE gVoiceMail(vid integer" 
						+ ", sender integer"
						+ ", gid integer" 
						+ ", type integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", stamp integer"
						+ ", lstamp integer"
						+ ", duration integer" 
						+ ", read integer" 
						+ ", filename text" 
						+ ", filesize integer" 
						+ ", uuid text" 
						+ ", tx text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN save integer");
				
				db.execSQL("CREATE TABLE lbs(id integer primary key AUTOINCREMENT"
						+ ", uuid text"
						+ ", peer integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", address text"
						+ ", stamp integer)");
				
				db.execSQL("ALTER TABLE glog ADD COLUMN uuid text");
				
				db.execSQL("CREATE TABLE gInfoChange(gid integer"
						+ ", uid integer"
						+ ", status integer"
						+ ", quitType integer" 
						+ ", sstamp integer"
						+ ", uuid text)");
				
				db.execSQL("CREATE TABLE imageInfo(uid integer"
						+ ", id integer" 
						+ ", cts integer"
						+ ", mts integer"
						+ ",pt integer"
						+ ", fileName text " 
						+ ",gid integer)");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN uuid text");
				
				db.execSQL("ALTER TABLE contact ADD COLUMN permission integer");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN tx text");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				
				 db.execSQL("CREATE TABLE checkin(uid integer"
							+ ", lat integer"
							+ ", lot integer"
							+ ", address text"
							+ ", image_url text" 
							+ ", status text"
							+ ", stamp integer)"); 
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lat integer");
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lot integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN addr text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN tags text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN intro text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN imgSeq integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN relation integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN activeStamp integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN memberCnt integer");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)"); 
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 
				
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
				
			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)");
			 	
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
			}
			else if(ver1 == 5) {
				db.execSQL("CREATE TABLE ring(id integer" 
						+ ", type integer" 
						+ ", name text"
						+ ", url text"
						+ ", status integer)");
				
				db.execSQL("CREATE TABLE buddyCard(id integer" 
						+ ", peer integer" 
						+ ", content_uid integer"
						+ ", content_nick text"
						+ ", isNew integer"
						+ ",sstamp integer" 
						+ ", lstamp integer"
						+ ", dir integer)");
				
				db.execSQL("CREATE TABLE gVoiceMail(vid integer" 
						+ ", sender integer"
						+ ", gid integer" 
						+ ", type integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", stamp integer"
						+ ", lstamp integer"
						+ ", duration integer" 
						+ ", read integer" 
						+ ", filename text" 
						+ ", filesize integer" 
						+ ", uuid text" 
						+ ", tx text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN save integer");
				
				db.execSQL("CREATE TABLE lbs(id integer primary key AUTOINCREMENT"
						+ ", uuid text"
						+ ", peer integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", address text"
						+ ", stamp integer)");
				
				db.execSQL("ALTER TABLE glog ADD COLUMN uuid text");
				
				db.execSQL("CREATE TABLE gInfoChange(gid integer"
						+ ", uid integer"
						+ ", status integer"
						+ ", quitType integer" 
						+ ", sstamp integer"
						+ ", uuid text)");
				
				db.execSQL("CREATE TABLE imageInfo(uid integer"
						+ ", id integer" 
						+ ", cts integer"
						+ ", mts integer"
						+ ",pt integer"
						+ ", fileName text " 
						+ ",gid integer)");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN uuid text");
				
				db.execSQL("ALTER TABLE contact ADD COLUMN permission integer");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN tx text");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				
				 db.execSQL("CREATE TABLE checkin(uid integer"
							+ ", lat integer"
							+ ", lot integer"
							+ ", address text"
							+ ", image_url text" 
							+ ", status text"
							+ ", stamp integer)"); 
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lat integer");
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lot integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN addr text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN tags text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN intro text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN imgSeq integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN relation integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN activeStamp integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN memberCnt integer");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)"); 
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 
				
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
				

			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)");
			 	
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
			}
			else if(ver1 == 6) {
				
				db.execSQL("CREATE TABLE buddyCard(id integer" 
						+ ", peer integer" 
						+ ", content_uid integer"
						+ ", content_nick text"
						+ ", isNew integer"
						+ ",sstamp integer" 
						+ ", lstamp integer"
						+ ", dir integer)");
				
				db.execSQL("CREATE TABLE gVoiceMail(vid integer" 
						+ ", sender integer"
						+ ", gid integer" 
						+ ", type integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", stamp integer"
						+ ", lstamp integer"
						+ ", duration integer" 
						+ ", read integer" 
						+ ", filename text" 
						+ ", filesize integer" 
						+ ", uuid text" 
						+ ", tx text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN save integer");
				
				db.execSQL("CREATE TABLE lbs(id integer primary key AUTOINCREMENT"
						+ ", uuid text"
						+ ", peer integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", address text"
						+ ", stamp integer)");
				
				db.execSQL("ALTER TABLE glog ADD COLUMN uuid text");
				
				db.execSQL("CREATE TABLE gInfoChange(gid integer"
						+ ", uid integer"
						+ ", status integer"
						+ ", quitType integer" 
						+ ", sstamp integer"
						+ ", uuid text)");
				
				db.execSQL("CREATE TABLE imageInfo(uid integer"
						+ ", id integer" 
						+ ", cts integer"
						+ ", mts integer"
						+ ",pt integer"
						+ ", fileName text " 
						+ ",gid integer)");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN uuid text");
				
				db.execSQL("ALTER TABLE contact ADD COLUMN permission integer");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN tx text");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				
				 db.execSQL("CREATE TABLE checkin(uid integer"
							+ ", lat integer"
							+ ", lot integer"
							+ ", address text"
							+ ", image_url text" 
							+ ", status text"
							+ ", stamp integer)"); 
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lat integer");
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lot integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN addr text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN tags text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN intro text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN imgSeq integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN relation integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN activeStamp integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN memberCnt integer");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)"); 
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 
				
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
				

			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)"); 
			 	
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
			}
			else if(ver1 == 7) {
				
				db.execSQL("CREATE TABLE imageInfo(uid integer"
						+ ", id integer" 
						+ ", cts integer"
						+ ", mts integer"
						+ ",pt integer"
						+ ", fileName text " 
						+ ",gid integer)");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN uuid text");
				// gVoiceMail exists at version 7 without uuid and tx; uuid is appended here and tx
				// a few statements later, matching onCreate's order.
				db.execSQL("ALTER TABLE gVoiceMail ADD COLUMN uuid text");
				
				db.execSQL("ALTER TABLE contact ADD COLUMN permission integer");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN tx text");
				db.execSQL("ALTER TABLE gVoiceMail ADD COLUMN tx text");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				
				 db.execSQL("CREATE TABLE checkin(uid integer"
							+ ", lat integer"
							+ ", lot integer"
							+ ", address text"
							+ ", image_url text" 
							+ ", status text"
							+ ", stamp integer)"); 
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lat integer");
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lot integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN addr text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN tags text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN intro text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN imgSeq integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN relation integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN activeStamp integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN memberCnt integer");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)"); 
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)");
				
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
				
			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)"); 
			 	
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
		    }
			else if(ver1 == 8) {
				
				db.execSQL("ALTER TABLE contact ADD COLUMN permission integer");
				
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN tx text");
				db.execSQL("ALTER TABLE gVoiceMail ADD COLUMN tx text");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				
				 db.execSQL("CREATE TABLE checkin(uid integer"
							+ ", lat integer"
							+ ", lot integer"
							+ ", address text"
							+ ", image_url text" 
							+ ", status text"
							+ ", stamp integer)"); 
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lat integer");
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)"); 
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				// gid becomes imageInfo's last column, the same position onCreate gives it.
				db.execSQL("ALTER TABLE imageInfo ADD COLUMN gid integer");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lot integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN addr text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN tags text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN intro text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN imgSeq integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN relation integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN activeStamp integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN memberCnt integer");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)"); 
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 
				
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
				

			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)"); 
			 	
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
		    }
			else if(ver1 == 9) {
				db.execSQL("ALTER TABLE voiceMail ADD COLUMN tx text");
				db.execSQL("ALTER TABLE gVoiceMail ADD COLUMN tx text");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN category integer");
				
				 db.execSQL("CREATE TABLE checkin(uid integer"
							+ ", lat integer"
							+ ", lot integer"
							+ ", address text"
							+ ", image_url text" 
							+ ", status text"
							+ ", stamp integer)");
				
				db.execSQL("CREATE TABLE lbz(lid integer"  
						+ ", cat integer" 
						+ ", status integer"  
						+ ", level integer" 
						+ ", orders integer"
						+ ", prized integer"
						+ ", blamed integer"
						+ ", lat integer"
						+ ", lot integer"
						+ ", addr text"
						+ ", name text"
						+ ", menu text)"); 
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lat integer");
				
				db.execSQL("CREATE TABLE outLog(uid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)"); 
				
				db.execSQL("CREATE TABLE gOutLog(gid integer"
						+ ", type integer"
						+ ", stamp integer"
						+ ", dir integer"
						+ ", unreadCnt integer"
						+ ", callStatus integer"
						+ ", stickTop integer"
						+ ", msg text" 
						+ ", name text)");
				
				db.execSQL("ALTER TABLE imageInfo ADD COLUMN gid integer");
				
				db.execSQL("ALTER TABLE udb ADD COLUMN auto_pickup integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN lot integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN addr text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN tags text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN intro text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN imgSeq integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN relation integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN activeStamp integer");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN memberCnt integer");
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)");
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 
				
			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)"); 
			 	
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
		    }
			else if(ver1 == 10) {
				
				db.execSQL("CREATE TABLE msg(uuid text"
						+ ", type integer" 
						+ ", uid integer" 
						+ ", otherUid integer" 
						+ ", otherGid integer" 
						+ ", vid integer" 
						+ ", dir integer"
						+ ", status integer"
						+ ", filesize integer"
						+ ", fileStatus integer"
						+ ", read integer"
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer"
						+ ", file text"
						+ ", tx text)");
				
				db.execSQL("CREATE TABLE group_msg(uuid text"
						+ ", type integer" 
						+ ", gid integer" 
						+ ", otherGid integer" 
						+ ", sender integer" 
						+ ", otherUid integer" 
						+ ", vid integer" 
						+ ", filesize integer"
						+ ", dir integer"
						+ ", status integer"
						+ ", fileStatus integer"
						+ ", read integer" 
						+ ", sstamp integer"
						+ ", lstamp integer" 
						+ ", duration integer" 
						+ ", file text"
						+ ", tx text)"); 
				
			 	db.execSQL("CREATE TABLE join_group(uid integer"
						+ ", gid integer"
						+ ", status integer" 
						+ ", stamp integer"
						+ ", msg text" 
						+ ", uname text" 
						+ ", gname text"
						+ ", read integer)"); 
			 	
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN inner_url text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN title text");
			 	db.execSQL("ALTER TABLE bulletin ADD COLUMN read integer");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN plist text");
				db.execSQL("ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer");
			 	
			 	db.execSQL("ALTER TABLE guest ADD COLUMN type integer");
			 	db.execSQL("ALTER TABLE guest ADD COLUMN fileName text");
				
			 	db.execSQL("CREATE TABLE setting(key text,value text)");
				
				db.execSQL("ALTER TABLE ginfo ADD COLUMN auth integer");
			}
		} catch(Exception e) {
			// Only the exception's toString, its class and message, is logged; the stack trace and
			// the branch taken are not, though the branch can be read from OLD_VERSION.
			ProtoLog.log("DBHelper.onUpgrade, exception:" + e.toString());
		}
		
		// Reached both when the try completes and after the catch, so this message alone does not
		// show whether every statement in the branch ran.
		ProtoLog.log("DBHelper.onUpgrade succeed.");
	}

}
