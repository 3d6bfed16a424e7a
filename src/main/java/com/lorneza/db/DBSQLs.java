/*
 * Holds the SQL text for a local SQLite database as string constants: table names, CREATE TABLE
 * statements, ALTER TABLE ADD COLUMN statements for bringing older tables up to date, and DROP
 * statements. Some create statements are built by concatenating a name constant, while others
 * write the table name as a literal, so renaming a name constant changes only the statements that
 * reference it. Each create statement already contains the columns its matching upgrade statements
 * add, so a freshly created table needs none of the upgrades.
 */
package com.lorneza.db;

/**
 * Every member is a public static final String set from a constant expression, so the compiler
 * inlines the values into the classes that use them; changing a value means recompiling those
 * callers too. The class holds no state.
 */
public class DBSQLs {

	// /////////////////////////// Main table ////////////////////////////////////////
	public final static String TABLE_MSG = "msg";
	public final static String TABLE_GROUP_MSG = "group_msg";
	public final static String TABLE_UDB = "udb";
	/**
	 * The concatenation gives "CREATE TABLE msg(uuid text, type integer, ...", with no space
	 * before the parenthesis, which SQLite accepts. It defines 16 columns and no primary key.
	 */
	public final static String CREATE_TABLE_MSG = "CREATE TABLE " + TABLE_MSG
			+ "(uuid text, type integer, uid integer, otherUid integer, otherGid integer, vid integer, dir integer, status integer, filesize integer, fileStatus integer, read integer, sstamp integer, lstamp integer, duration integer, file text, tx text)";
	/**
	 * Mirrors the msg layout, but keys rows by gid and sender instead of uid, and places filesize
	 * before dir.
	 */
	public final static String CREATE_TABLE_GROUP_MSG = "CREATE TABLE "
			+ TABLE_GROUP_MSG
			+ "(uuid text, type integer, gid integer, otherGid integer, sender integer, otherUid integer, vid integer, filesize integer, dir integer, status integer, fileStatus integer, read integer, sstamp integer, lstamp integer, duration integer, file text, tx text)";

	/**
	 * The table name is written here as the literal outLog rather than TABLE_OUTLOG. Java rejects
	 * a simple-name reference to a static field inside an initializer placed before that field's
	 * declaration, so using the constant here would require moving it up first.
	 */
	public final static String CREATE_TABLE_OUTLOG = "CREATE TABLE "
			+ "outLog(uid integer, type integer, stamp integer, dir integer, unreadCnt integer, callStatus integer, stickTop integer, msg text, name text)";
	
	/**
	 * Same layout as outLog, keyed by gid, with the literal name gOutLog, which TABLE_GROUP_OUTLOG
	 * must match.
	 */
	public final static String CREATE_TABLE_GROUP_OUTLOG = "CREATE TABLE "
			+ "gOutLog(gid integer, type integer, stamp integer, dir integer, unreadCnt integer, callStatus integer, stickTop integer, msg text, name text)";

	/**
	 * Already includes isNew, the column that UPGRADE_TABEL_CALL_ADD_ISNEW adds to call tables
	 * created without it.
	 */
	public final static String CREATE_TABLE_CALL = "CREATE TABLE call("
			+ "uid integer, type integer, dir integer, status integer, stamp integer, duration integer, msg text,isNew integer)";
	
    /**
     * SQLite raises an error when ADD COLUMN names a column that already exists. Run this only
     * against a call table that lacks isNew, never against one built from CREATE_TABLE_CALL.
     */
    public final static String UPGRADE_TABEL_CALL_ADD_ISNEW="ALTER TABLE call ADD COLUMN isNew integer";

	/**
	 * uid is the primary key, so the table holds at most one row per uid. The statement already
	 * has vseq, label, remark, category and auto_pickup, the five columns the udb upgrades below
	 * add.
	 */
	public final static String CREATE_TABLE_UDB = "CREATE TABLE udb("
			+ "uid integer primary key, "
			+ "nick text, mobile text, passport text, sign text, addr text, "
			+ "sex integer, age integer, status text, imgseq integer, vseq integer, source integer, buddystamp integer, label integer, remark text, category integer, auto_pickup integer)";
	
	/**
	 * Each upgrade adds a single column. Rows that already exist get NULL for that column, because
	 * there is no DEFAULT clause.
	 */
	public final static String UPGRADE_TABEL_UDB_ADD_VSEQ = "ALTER TABLE udb ADD COLUMN vseq integer";
	public final static String UPGRADE_TABEL_UDB_ADD_LABEL = "ALTER TABLE udb ADD COLUMN label integer";
	public final static String UPGRADE_TABEL_UDB_ADD_REMARK = "ALTER TABLE udb ADD COLUMN remark text";
	public final static String UPGRADE_TABEL_UDB_ADD_CATEGORY = "ALTER TABLE udb ADD COLUMN category integer";
	public final static String UPGRADE_TABEL_UDB_ADD_AUTOPICKUP = "ALTER TABLE udb ADD COLUMN auto_pickup integer";
	/**
	 * Targets the contact table, not udb. CREATE_TABLE_CONTACT already declares permission.
	 */
	public final static String UPGRADE_TABLE_CONTACT_ADD_PERMISSION = "ALTER TABLE contact ADD COLUMN permission integer";
	
	/**
	 * Shares the first twelve udb columns, leaves out vseq, label, remark, category and
	 * auto_pickup, and adds type and fileName, which the two guest upgrades supply for older
	 * tables.
	 */
	public final static String CREATE_TABLE_GUEST = "CREATE TABLE guest("
			+ "uid integer primary key, "
			+ "nick text, mobile text, passport text, sign text, addr text, "
			+ "sex integer, age integer, status text, imgseq integer, source integer, buddystamp integer,type integer,fileName text)";
	
	public final static String UPGRADE_TABLE_GUEST_ADD_TYPE="ALTER TABLE guest ADD COLUMN type integer";
	public final static String UPGRADE_TABLE_GUEST_ADD_FILENAME="ALTER TABLE guest ADD COLUMN fileName text";
	
	
	public final static String TABLE_VOCICEMAIL = "voiceMail";
	/**
	 * Already holds vid, lstamp, fileStatus, uuid and tx, which the voiceMail upgrades below add
	 * to older copies.
	 */
	public final static String CREATE_TABLE_VOICE_MAIL_FILE = "CREATE TABLE "
			+ TABLE_VOCICEMAIL
			+ "(vid integer, uid integer, type integer, dir integer, status integer, fileStatus integer, stamp integer, lstamp integer, duration integer, read integer, filename text, filesize integer, uuid text, tx text)";

	public final static String TABLE_GVOICE_MAIL = "gVoiceMail";
	/**
	 * Like voiceMail but keyed by sender and gid instead of uid. Its uuid and tx columns are also
	 * covered by gVoiceMail upgrades.
	 */
	public final static String CREATE_TABLE_GVOICE_MAIL = "CREATE TABLE "
			+ TABLE_GVOICE_MAIL
			+ "(vid integer, sender integer, gid integer, type integer, dir integer, status integer, fileStatus integer, stamp integer, lstamp integer, duration integer, read integer, filename text, filesize integer, uuid text, tx text)";

	public final static String TABLE_HTTP_RETRY = "httpRetry";
	/**
	 * Holds one row per stored HTTP request: url and urlParams as text, plus stamp and retryTimes
	 * as integers.
	 */
	public final static String CREATE_TABLE_HTTP_RETRY = "CREATE TABLE "
			+ TABLE_HTTP_RETRY
			+ "(sequence integer, type integer, url text, urlParams text, stamp integer, retryTimes integer)";

	/**
	 * inner_url, title and read are already in CREATE_TABLE_BULLETIN, so these three apply only to
	 * bulletin tables created without them.
	 */
	public final static String UPGRADE_TABLE_BULLETIN_ADD_READ = "ALTER TABLE bulletin ADD COLUMN read integer";
	public final static String UPGRADE_TABLE_BULLETIN_ADD_INNERURL = "ALTER TABLE bulletin ADD COLUMN inner_url text";
	public final static String UPGRADE_TABLE_BULLETIN_ADD_TITLE = "ALTER TABLE bulletin ADD COLUMN title text";
	public final static String TABLE_BULLETIN = "bulletin";
	public final static String CREATE_TABLE_BULLETIN = "CREATE TABLE "
			+ TABLE_BULLETIN
			+ "(id integer, type integer, stamp integer, recvStamp integer, descp text, content text, inner_url text, title text, read integer)";
	

	public final static String TABLE_CONTACT = "contact";
	/**
	 * Unlike most statements here, this one puts a space between the name and the column list:
	 * "CREATE TABLE contact (uid integer, ...".
	 */
	public final static String CREATE_TABLE_CONTACT = "CREATE TABLE "
			+ TABLE_CONTACT + " (uid integer, phone text, nick text ,permission integer)";

	
	
	public final static String TABLE_LBZ = "lbz";
	public final static String CREATE_TABLE_LBZ = "CREATE TABLE " + TABLE_LBZ
			+ "(lid integer, cat integer, status integer, level integer, orders integer, prized integer, "
			+ "blamed integer, lat integer, lot integer, addr text, name text, menu text)";
	

	public final static String TABLE_RING = "ring";
	public final static String CREATE_TABLE_RING = "CREATE TABLE " + TABLE_RING
			+ "(id integer, type integer, name text, url text, status integer)";
	

	public final static String TABLE_SETTING = "setting";
	public final static String CREATE_TABLE_SETTING = "CREATE TABLE " + TABLE_SETTING
			+ "(key text,value text)";
	
	public final static String TABLE_LBS = "lbs";
	/**
	 * With integer primary key AUTOINCREMENT, SQLite assigns id values that keep increasing and
	 * does not reuse the id of a deleted row.
	 */
	public final static String CREATE_TABLE_LBS = "CREATE TABLE " + TABLE_LBS
			+ "(id integer primary key AUTOINCREMENT, uuid text, peer integer, lat integer, lot integer, address text, stamp integer)";

	// /////////////////////////// Business table ////////////////////////////////////

	public final static String TABLE_TASK = "task";

	// /////////////////////////// Group table ////////////////////////////////////////

	public final static String TABLE_GDB = "gdb";
	
	public final static String TABLE_GINFO = "ginfo";

	public final static String TABLE_GLOG = "glog";

	public final static String TABLE_JOIN_GROUP = "join_group";
	public final static String CREATE_TABLE_JOIN_GROUP = "CREATE TABLE "
			+ TABLE_JOIN_GROUP
			+ "(uid integer, gid integer, status integer, stamp integer, msg text, uname text, gname text, read integer)";
    
    /**
     * Both columns are already present in CREATE_TABLE_GINFO, as are all the other ginfo columns
     * that the upgrades below add.
     */
    public final static String UPGRADE_TABLE_GINFO_ADD_IS_PORTRAIT_DIRTY = "ALTER TABLE ginfo ADD COLUMN isPortraitDirty integer";
    public final static String UPGRADE_TABLE_GINFO_ADD_PLIST = "ALTER TABLE ginfo ADD COLUMN plist text";
	
	/**
	 * Produces "CREATE TABLE gdb (gid text, name text, ulist text)". Here gid is declared text,
	 * while ginfo, glog and join_group declare it integer.
	 */
	public final static String CREATE_TABLE_GROUP = "CREATE TABLE " + TABLE_GDB
	+ " (gid text, name text, ulist text)";
	
	/**
	 * The column list is split over two string parts. The comma at the end of the first part,
	 * after "tags text, ", is what keeps the result valid SQL.
	 */
	public final static String CREATE_TABLE_GINFO = "CREATE TABLE "
			+ TABLE_GINFO
			+ "(gid integer, owner integer, type integer, name text, ulist text, stamp integer, label integer, notify integer, save integer, lat integer, lot integer, addr text, tags text, "
			+ "imgSeq integer, intro text, relation integer, activeStamp integer, memberCnt integer,plist text,isPortraitDirty integer,auth integer)";


	
	/**
	 * Already includes reqcount and uuid, the columns added by UPGRADE_TABEL_GLOG_ADD_REQCOUNT and
	 * UPGRADE_TABLE_GLOG_ADD_UUID.
	 */
	public final static String CREATE_TABLE_GLOG = "CREATE TABLE " + TABLE_GLOG
			+ "(gid integer, begints integer, endts integer, caller integer, cnick text, count integer, reqcount integer, uuid text)";

	public final static String TABLE_CALLBACK = "callback";
	public final static String CREATE_TABLE_CALLBACK = "CREATE TABLE "
			+ TABLE_CALLBACK + " (uid integer, stamp integer)";
	
	public final static String TABLE_IMAGEINFO = "imageInfo";
	/**
	 * Already includes gid, so UPGRADE_TABLE_IMAGE_INFO_ADD_GID is needed only for older imageInfo
	 * tables.
	 */
	public final static String CREATE_TABLE_IMAGE_INFO = "CREATE TABLE "
			+ TABLE_IMAGEINFO + "(uid integer, id integer, cts integer, mts integer,pt integer, fileName text ,gid integer)";
    public final static String UPGRADE_TABLE_IMAGE_INFO_ADD_GID = "ALTER TABLE imageInfo ADD COLUMN gid integer";
    
	public final static String UPGRADE_TABLE_GLOG_ADD_UUID = "ALTER TABLE glog ADD COLUMN uuid text";
	public final static String UPGRADE_TABLE_GVOICEMAIL_ADD_UUID = "ALTER TABLE gVoiceMail ADD COLUMN uuid text";
	public final static String UPGRADE_TABLE_VOICEMAIL_ADD_UUID = "ALTER TABLE voiceMail ADD COLUMN uuid text";
	public final static String UPGRADE_TABLE_GVOICEMAIL_ADD_TX = "ALTER TABLE gVoiceMail ADD COLUMN tx text";
	
	public final static String TABLE_GROUP_INFO_CHANGE = "gInfoChange";
    
    /**
     * Records group membership changes per gid and uid, with quitType, sstamp and uuid.
     */
    public final static String CREATE_TABLE_GROUP_INFO_CHANGE = "CREATE TABLE "
			+ TABLE_GROUP_INFO_CHANGE
			+ "(gid integer, uid integer, status integer, quitType integer, sstamp integer, uuid text)";
	
	/**
	 * These four, together with UPGRADE_TABLE_VOICEMAIL_ADD_UUID, bring an older voiceMail table
	 * up to the layout in CREATE_TABLE_VOICE_MAIL_FILE.
	 */
	public final static String UPGRADE_TABEL_VMAIL_ADD_VID = "ALTER TABLE voiceMail ADD COLUMN vid integer";
	public final static String UPGRADE_TABEL_VMAIL_ADD_LSTAMP = "ALTER TABLE voiceMail ADD COLUMN lstamp integer";
	public final static String UPGRADE_TABEL_VMAIL_ADD_FILESTATUS = "ALTER TABLE voiceMail ADD COLUMN fileStatus integer";
	public final static String UPGRADE_TABEL_VMAIL_ADD_TX = "ALTER TABLE voiceMail ADD COLUMN tx text";
	
	/**
	 * SQLite adds each column at the end of the table. An upgraded ginfo can therefore order its
	 * columns differently from one built by CREATE_TABLE_GINFO, so column lookups should go by
	 * name, not by position.
	 */
	public final static String UPGRADE_TABLE_GINFO_ADD_LAT = "ALTER TABLE ginfo ADD COLUMN lat integer";
	public final static String UPGRADE_TABLE_GINFO_ADD_LOT = "ALTER TABLE ginfo ADD COLUMN lot integer";
	public final static String UPGRADE_TABLE_GINFO_ADD_ADDR = "ALTER TABLE ginfo ADD COLUMN addr text";
	public final static String UPGRADE_TABLE_GINFO_ADD_TAGS = "ALTER TABLE ginfo ADD COLUMN tags text";
	public final static String UPGRADE_TABLE_GINFO_ADD_IMG_SEQ= "ALTER TABLE ginfo ADD COLUMN imgSeq integer";
	public final static String UPGRADE_TABLE_GINFO_ADD_INTRO= "ALTER TABLE ginfo ADD COLUMN intro text";
	public final static String UPGRADE_TABLE_GINFO_ADD_RELATION= "ALTER TABLE ginfo ADD COLUMN relation integer";
	public final static String UPGRADE_TABLE_GINFO_ADD_ATIVESTAMP= "ALTER TABLE ginfo ADD COLUMN activeStamp integer";
	public final static String UPGRADE_TABLE_GINFO_ADD_MEMBER_CNT= "ALTER TABLE ginfo ADD COLUMN memberCnt integer";
	
	public final static String UPGRADE_TABLE_GINFO_ADD_AUTH= "ALTER TABLE ginfo ADD COLUMN auth integer";
	
	public final static String UPGRADE_TABEL_GINFO_ADD_NOTIFY="ALTER TABLE ginfo ADD COLUMN notify integer";
	public final static String UPGRADE_TABEL_GINFO_ADD_LABEL="ALTER TABLE ginfo ADD COLUMN label integer";
	
	public final static String UPGRADE_TABLE_GINFO_ADD_SAVE= "ALTER TABLE ginfo ADD COLUMN save integer";
	
	
	/**
	 * Must equal the literal in CREATE_TABLE_OUTLOG. The literal does not follow this constant if
	 * it changes.
	 */
	public final static String TABLE_OUTLOG = "outLog";
	
	public final static String TABLE_GROUP_OUTLOG = "gOutLog";
	
	/**
	 * Must equal the literal name used in CREATE_TABLE_CALL and UPGRADE_TABEL_CALL_ADD_ISNEW.
	 */
	public final static String TABLE_CALL = "call";
	
	public final static String TABLE_CHECKIN = "checkin";
	public final static String CREATE_TABLE_CHECKIN = "CREATE TABLE "
			+ TABLE_CHECKIN
			+ "(uid integer, lat integer, lot integer, address text, image_url text, status text, stamp integer)";
	
	public final static String TABLE_CALENDAR = "calendar";
	public final static String CREATE_TABLE_CALENDAR = "CREATE TABLE "
			+ TABLE_CALENDAR
			+ "(uuid text, peer integer, time integer, msg text, dir integer, status integer, createdts integer)";
	
	public final static String TABLE_BUDDYCARD="buddyCard";
	public final static String CREATE_TABLE_BUDDYCARD="CREATE TABLE "+TABLE_BUDDYCARD+
	"(id integer, peer integer, content_uid integer, content_nick text, isNew integer,sstamp integer, lstamp integer, dir integer)";

	public final static String TABLE_UDB_NEW = "udb_new";
	/**
	 * uid is the primary key, so it allows one row per uid, with an isnew flag.
	 */
	public final static String CREATE_TABLE_UDB_NEW = "CREATE TABLE "
			+ TABLE_UDB_NEW
			+ "(uid integer primary key, nick text, status integer, source integer, msg text, stamp integer, isnew integer)";
	
	
	/**
	 * Must match the literal guest used in CREATE_TABLE_GUEST and in both guest upgrade
	 * statements.
	 */
	public final static String TABLE_GUEST = "guest";

	/**
	 * There is no IF EXISTS, so SQLite raises an error when task does not exist; the caller has to
	 * run this only when the table is present.
	 */
	public final static String DROP_TABLE_TASK = "DROP TABLE task";

	public final static String UPGRADE_TABEL_GLOG_ADD_REQCOUNT = "ALTER TABLE glog ADD COLUMN reqcount integer";

	
	

	/**
	 * Like DROP_TABLE_TASK, this fails if gdb is absent. After dropping, CREATE_TABLE_GROUP is the
	 * statement that builds gdb again.
	 */
	public final static String DROP_TABLE_GDB = "DROP TABLE gdb";

}
