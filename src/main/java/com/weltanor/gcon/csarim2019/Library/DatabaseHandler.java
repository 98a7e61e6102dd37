/*
 * Manages the app's local SQLite database: a prebuilt database file is copied from the app assets
 * into the app's database directory when it is missing, then opened read-write and shared through
 * a lazily created singleton. Most read methods call openDataBase first, run a query on the shared
 * myDataBase connection, and map each cursor row into model objects for days, halls, sessions,
 * presentations, posters, participants and institutions. The insertFast methods take JSON arrays
 * and bulk-upsert them, one transaction per method, through getWritableDatabase, storing
 * accent-stripped copies of names in search columns that the search methods match with LIKE. Small
 * tables hold the current user, settings, the last update time and per-table version numbers.
 * createDataBase must run before openDataBase can find the file, and several methods close
 * myDataBase so that the next openDataBase call reopens it.
 */
package com.weltanor.gcon.csarim2019.Library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.weltanor.gcon.csarim2019.Interfaces.ITwoLineButton;
import com.weltanor.gcon.csarim2019.Objects.Day;
import com.weltanor.gcon.csarim2019.Objects.Hall;
import com.weltanor.gcon.csarim2019.Objects.Institution;
import com.weltanor.gcon.csarim2019.Objects.Participant;
import com.weltanor.gcon.csarim2019.Objects.Poster;
import com.weltanor.gcon.csarim2019.Objects.Poster_topic;
import com.weltanor.gcon.csarim2019.Objects.Presentation;
import com.weltanor.gcon.csarim2019.Objects.Session;
import com.weltanor.gcon.csarim2019.Objects.Session_list;
import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.Security.ShortProgramme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The helper supplies getWritableDatabase, used by createDataBase and the insertFast methods; its
 * callbacks build no tables, so every table these queries touch must already be in the asset file
 * that copyDataBase writes.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.weltanor.gcon.csarim2019/databases/";

    /**
     * One name serves three roles: the asset file copyDataBase reads, the file name under DB_PATH,
     * and the helper's database name, so getWritableDatabase and openDataBase reach the same file.
     */
    private static String DB_NAME = "tri";
    /**
     * Lookup table from accented or special characters to plain replacements, filled on the first
     * removeAccents call and then shared by every later call, including those from the insertFast
     * methods and the search methods.
     */
    private static Map<Character, Character> MAP_NORM;

    /**
     * Connection opened by openDataBase straight on the file, read-write; nearly every query and
     * small update runs on it. It is distinct from the connection getWritableDatabase returns,
     * which the insertFast methods use. dropAll, setHallSingleton, getIdHallToSingleton and
     * setUserNetworking close it, so the next openDataBase call opens a new one.
     */
    private SQLiteDatabase myDataBase;

    /**
     * Kept for asset access in copyDataBase and for the localised weekday strings in
     * insertFastDay.
     */
    private final Context myContext;
    private String[][] days;


    /**
     * Shared instance handed out by getInstance; being public and non-final, it can also be read
     * or replaced directly.
     */
    public static DatabaseHandler instance = null;

    /**
     * Synchronized, so concurrent first calls build a single instance; the Context given on that
     * first call is kept for the life of the process and Context arguments of later calls are
     * ignored.
     */
    public static synchronized DatabaseHandler getInstance(Context myContext) {
        if (instance == null)
            instance = new DatabaseHandler(myContext);

        return instance;
    }


    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     */
    public DatabaseHandler(Context context) {
        // Registers DB_NAME with the helper at version 1 and no cursor factory, so
        // getWritableDatabase opens the same file that copyDataBase fills.
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        // Example: if getDatabasePath(DB_NAME) yields <dir>/ followed by DB_NAME, getParent gives
        // <dir>, and DB_PATH becomes <dir>/ with the trailing slash that the later concatenations
        // rely on.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException, SQLException {

        // When the file is missing, an empty database is created and then overwritten with the
        // asset copy; when it exists nothing happens, which keeps every row written since the
        // copy, such as those from the insertFast methods or the user table.
        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // Opening through the helper creates the databases directory and an empty file, giving
            // the FileOutputStream in copyDataBase a path it can open.
            this.getWritableDatabase();

            try {
                copyDataBase();

            } catch (IOException e) {

                // The IOException becomes a java.lang.Error, which is unchecked and not an
                // Exception, so a caller catching IOException or Exception does not intercept it.
                throw new Error("Error copying database");

            } catch (SQLException er) {
                // A java.sql.SQLException here is only printed, and createDataBase then returns
                // normally.
                er.printStackTrace();
            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() throws SQLException {

        // Probe handle: it stays null unless the file exists and opens as a database, and the
        // return value is only whether it ended up non-null.
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            File databaseFile = new File(myPath);
            // Checking the file first keeps openDatabase from being asked to open a missing path;
            // a directory of that name also counts as absent.
            if (databaseFile.exists() && !databaseFile.isDirectory()) {
                // A file that exists but fails to open read-only throws SQLiteException, which is
                // caught below and reported as missing, so createDataBase copies the asset over
                // it.
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            }
        } catch (SQLiteException e) {
            //database doesn't exist yet.
        }

        if (checkDB != null) {
            // The read-only handle is only a probe and is closed at once; openDataBase opens its
            // own read-write connection later.
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Both helper callbacks are left empty, so the schema and its contents come solely from the
     * asset file copied by copyDataBase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs for each connection the helper opens; with write-ahead logging off, SQLite keeps
        // committed data in the main database file rather than in separate side files next to it.
        db.disableWriteAheadLogging();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. This is done by transferring ByteStream.
     */
    private void copyDataBase() throws IOException, SQLException {


        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns the number of bytes filled, or -1 at the end; example: a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes, then read gives -1 and the loop stops.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void openDataBase() throws SQLException {

        //Open the database
        String myPath = DB_PATH + DB_NAME;

        // Reuses the open connection and reopens only when it is null or closed, for example after
        // dropAll or setHallSingleton closed it; this is why almost every method calls
        // openDataBase before touching myDataBase.
        if (myDataBase == null || !myDataBase.isOpen())
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

    }

    @Override
    public synchronized void close() {

        // Closes this class's own connection first, then lets the helper close the one
        // getWritableDatabase opened.
        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    public void dropAll() throws SQLException {
        String sql_insert;

        // Empties five tables while keeping their structure, then closes the connection; the next
        // method that calls openDataBase reopens it. Tables not named here, such as session,
        // participant and the link tables, keep their rows.
        this.openDataBase();

        sql_insert = "delete from day";
        myDataBase.execSQL(sql_insert);
        sql_insert = "delete from day_hall";
        myDataBase.execSQL(sql_insert);
        sql_insert = "delete from section";
        myDataBase.execSQL(sql_insert);
        sql_insert = "delete from presentation";
        myDataBase.execSQL(sql_insert);
        sql_insert = "delete from hall";
        myDataBase.execSQL(sql_insert);

        myDataBase.close();
    }

    /**
     * SQLiteDatabase.insert reports a constraint failure by returning -1 rather than throwing, and
     * that return value is not checked here; a java.sql.SQLException from openDataBase is printed
     * and swallowed.
     */
    public void insertDay(int day_id, String day_date) {
        ContentValues values = new ContentValues();

        try {
            openDataBase();
            values.put("id", day_id);
            values.put("day", day_date);
            myDataBase.insert("day", null, values);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike its neighbours this method does not call openDataBase, so myDataBase must already be
     * open from an earlier call. Either branch leaves the participant with networking set to 1: an
     * existing id is only flagged, while an unknown id is inserted with the given fields.
     */
    public void insertNewParticipant(long id, String firstname, String surname, String country, String company, String function) throws SQLException {

        Cursor data = myDataBase.rawQuery("SELECT * FROM participant where id=" + id, null);
        int count = data.getCount();
        data.close();
        Log.e("Count", String.valueOf(count));
        Log.e("Provedeno", "true");
        if (count > 0) {
            myDataBase.execSQL("UPDATE `participant` SET networking = 1 WHERE id =" + id);
        } else {
            // The column list puts function before country, matching the order of the bound array
            // below.
            String sql2 = "INSERT INTO `participant` (`id`, `firstname`, `surname`, `function`, `country`, `company`, `networking`) VALUES (?, ?, ?, ?, ?, ?, ?)";
            myDataBase.execSQL(sql2, new Object[]{id, firstname, surname, function, country, company, 1});
        }
    }

    /**
     * Adds one day-to-hall link; getHallCountForInsert, getHallListbyDay, getArrayIdHall and
     * setHallSingleton all read these links.
     */
    public void insertHallDay(int day_id, int hall_id) throws SQLException {
        ContentValues values = new ContentValues();
        openDataBase();
        values.put("id_day", day_id);
        values.put("id_hall", hall_id);

        myDataBase.insert("day_hall", null, values);
    }

    /**
     * Reads every day row; the fourth column is the single-hall id or 0, as filled by
     * insertFastDay or setHallSingleton. No ORDER BY is given, so row order is whatever SQLite
     * returns.
     */
    public ArrayList<Day> getDays() throws SQLException {
        openDataBase();

        Cursor c = myDataBase.rawQuery("SELECT id, day, dayOfWeek, hall FROM day ", null);

        ArrayList<Day> days = new ArrayList<Day>();

        // moveToFirst on an empty cursor leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned; most list methods below use the same pattern.
        c.moveToFirst();
        while (!c.isAfterLast()) {


            days.add(new Day(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3)));
            c.moveToNext();
        }

        c.close();

        return days;
    }

    public Long getSectionIdByPresentationId(Long id_presentation) throws SQLException {
        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT section.id FROM section, presentation WHERE presentation.id_section=section.id AND presentation.id=" + String.valueOf(id_presentation) + " LIMIT 1", null);

        // There is no emptiness check: when the presentation id has no matching section, getLong
        // on the empty cursor throws CursorIndexOutOfBoundsException, so callers must pass an
        // existing id.
        c.moveToFirst();
        Long temp_id = c.getLong(0);

        c.close();

        return temp_id;
    }

    public List<String> getHallListbyDay(Long id_day) throws SQLException {
        List<String> halls = new ArrayList<>();
        openDataBase();
        // Hall names for one day, joined through day_hall and sorted by the halls' order column; a
        // day with no links gives an empty list.
        Cursor c = myDataBase.rawQuery("SELECT hall.name FROM hall,day_hall WHERE hall.id = day_hall.id_hall AND day_hall.id_day=" + String.valueOf(id_day) + " ORDER BY `order`", null);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            halls.add(c.getString(0));
            c.moveToNext();
        }
        c.close();

        return halls;
    }

    /**
     * Called from insertFastDay to fill day.hall. It counts the day's day_hall rows by walking the
     * cursor; example: links to halls 7 and 9 give count 2 and the result 0, a single link to hall
     * 7 gives 7, and no links give 0. day_hall rows must be committed before insertFastDay runs
     * for a non-zero value; setHallSingleton later recomputes the same values.
     */
    public int getHallCountForInsert(Long id_day) throws SQLException {
        openDataBase();
        int a = 0;
        int count = 0;
        Cursor c = myDataBase.rawQuery("SELECT id FROM hall,day_hall WHERE hall.id = day_hall.id_hall AND day_hall.id_day=" + String.valueOf(id_day), null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            count++;
            c.moveToNext();
        }
        // only a day with a single hall gets that hall's id, otherwise 0
        if (count == 1) {

            // Rewinds because the counting walk left the cursor past the last row; with exactly
            // one row, position 0 holds the only hall id.
            c.moveToFirst();
            a = c.getInt(0);
        }
        c.close();

        return a;
    }

    public List<Poster_topic> getPosterSectionList() throws SQLException {
        List<Poster_topic> posterSections = new ArrayList<Poster_topic>();
        openDataBase();
        // Topic id and name only, in the topics' order; the posters of a topic are loaded
        // separately by getPostersByTopicId.
        Cursor c = myDataBase.rawQuery("SELECT id, name FROM poster_topic ORDER BY `order`", null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            posterSections.add(new Poster_topic(c.getLong(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();

        return posterSections;
    }

    /**
     * Builds one Poster_topic with its posters and, for each poster, one author string, so it runs
     * one extra query per poster on top of the topic and poster queries. Returns null when no
     * topic has the id.
     */
    public Poster_topic getPostersByTopicId(Long ID) throws SQLException {

        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT name, description FROM poster_topic WHERE id = " + ID + " ORDER BY `order`", null);
        c.moveToFirst();


        Poster_topic p_topic = null;

        while (!c.isAfterLast()) {
            List<ITwoLineButton> posters_list = new ArrayList<>();
            // add all posters of this topic

            Cursor c2 = myDataBase.rawQuery("SELECT poster.id, poster.name FROM poster WHERE poster.id_topic = " + ID + " ORDER BY `order`", null);
            c2.moveToFirst();
            while (!c2.isAfterLast()) {
                String authors = "";
                // Authors are joined in poster_participant order, separated by a comma and a
                // space; example: rows (A, B) and (C, D) give "A B, C D", and a poster without
                // authors keeps an empty string.
                Cursor c3 = myDataBase.rawQuery("SELECT `firstname`,`surname` FROM `participant` INNER JOIN poster_participant ON `participant`.`id` = `poster_participant`.id_participant WHERE `id_poster`='" + c2.getString(0) + "' ORDER BY `poster_participant`.`order`", null);
                c3.moveToFirst();
                while (!c3.isAfterLast()) {
                    if (!authors.equals("")) {
                        authors = authors + ", ";
                    }

                    authors = authors + c3.getString(0) + " " + c3.getString(1);

                    Log.e("Poster", authors);
                    c3.moveToNext();
                }
                c3.close();

                posters_list.add(new Poster(c2.getLong(0), c2.getString(1), authors));

                c2.moveToNext();
            }
            c2.close();

            // Each pass over a topic row replaces p_topic, so if several rows matched only the
            // last would be returned.
            p_topic = new Poster_topic(c.getString(0), c.getString(1), posters_list);
            c.moveToNext();
        }
        c.close();

        return p_topic;
    }

    /**
     * Joins the poster to its topic, so a poster whose topic row is missing is not found and null
     * is returned. Authors come back as Participant objects in poster_participant order, and zip
     * is whatever insertFastPosters stored, an empty string for posters not approved.
     */
    public Poster getPostersById(Long ID) throws SQLException {

        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT poster.id_topic, poster_topic.name, poster.name, poster.abstracts, poster.zip FROM poster INNER JOIN poster_topic ON poster.id_topic = poster_topic.id WHERE poster.id = " + ID, null);
        c.moveToFirst();

        Poster poster = null;

        while (!c.isAfterLast()) {

            List<Participant> authors = new ArrayList<>();

            Cursor c2 = myDataBase.rawQuery("SELECT id, firstname, surname FROM participant INNER JOIN poster_participant ON participant.id = poster_participant.id_participant WHERE poster_participant.id_poster = " + ID + " ORDER BY `poster_participant`.`order`", null);
            c2.moveToFirst();
            while (!c2.isAfterLast()) {
                authors.add(new Participant(c2.getLong(0), c2.getString(1), c2.getString(2)));
                c2.moveToNext();
            }
            c2.close();

            poster = new Poster(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), authors, c.getString(4));

            c.moveToNext();
        }
        c.close();
        return poster;
    }

    public List<Participant> getParticipants() throws SQLException {

        List<Participant> participants = new ArrayList<Participant>();
        openDataBase();
        // Columns are read by position from SELECT *, so the first four columns of the participant
        // table decide what each Participant receives; changing that table's column order changes
        // these values.
        Cursor c = myDataBase.rawQuery("SELECT * FROM `participant`", null);

        c.moveToFirst();
        while (!c.isAfterLast()) {
            participants.add(new Participant(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
            c.moveToNext();
        }
        c.close();

        return participants;
    }

    public List<Participant> getParticipantSearch(String search_text) throws SQLException {

        List<Participant> participants = new ArrayList<Participant>();
        Cursor c;
        openDataBase();

        if (search_text == "") {
            c = myDataBase.rawQuery("SELECT * FROM `participant` ", null);
        } else {
            String pattern = "%" + search_text + "%";
            // Matches the text anywhere in "firstname surname" or in "surname firstname"; example:
            // firstname Ab and surname Cd are found by "b C" and by "d A". The text is bound as a
            // parameter, but % and _ in it still act as LIKE wildcards.
            c = myDataBase.rawQuery("SELECT * FROM `participant` WHERE `firstname` || ' ' || `surname` LIKE ? OR `surname` || ' ' || `firstname` LIKE ?", new String[]{pattern, pattern});
        }

        c.moveToFirst();
        while (!c.isAfterLast()) {

            participants.add(new Participant(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
            c.moveToNext();
        }
        c.close();

        return participants;
    }

    public List<String> getSpeakersSearch(String search_text) throws SQLException {

        List<String> speakers = new ArrayList<>();
        openDataBase();

        String pattern = "%" + search_text + "%";
        Cursor c = myDataBase.rawQuery("SELECT firstname, surname FROM participant WHERE firstname LIKE ? OR surname LIKE ?", new String[]{pattern, pattern});
        // For the exact inputs " Search" and " ", the filtered cursor is closed and replaced by a
        // query for all participants; the pattern "% %" would otherwise keep only names containing
        // a space. Each result is "firstname surname", the form getPresentationBySpeaker compares
        // against.
        if (search_text.equals(" Search") || search_text.equals(" ")) {
            c.close();
            c = myDataBase.rawQuery("SELECT firstname, surname FROM participant", null);
        }
        c.moveToFirst();
        while (!c.isAfterLast()) {

            speakers.add(c.getString(0) + " " + c.getString(1));

            c.moveToNext();
        }
        c.close();

        return speakers;
    }

    public List<String> getPresentationBySpeaker(String speaker_name) throws SQLException {

        List<String> session_ids = new ArrayList<String>();
        openDataBase();
        // Returns the first column of each matching participant row as a string, not presentation
        // data. The match is exact equality with "firstname surname", so the argument must come in
        // that form, e.g. from getSpeakersSearch; = on text is case-sensitive in SQLite by
        // default.
        Cursor c = myDataBase.rawQuery("SELECT * FROM `participant` WHERE `firstname` || ' ' || `surname` = ?", new String[]{String.valueOf(speaker_name)});


        c.moveToFirst();
        while (!c.isAfterLast()) {

            session_ids.add(c.getString(0));

            c.moveToNext();
        }
        c.close();


        return session_ids;
    }

    public Long getSectionIdByPresentationPosition(String sectionTimeFrom, int position) throws SQLException {
        openDataBase();
        // position is a zero-based offset into the presentations whose author column contains the
        // text, so 0 picks the first match and 2 the third; LIMIT offset,1 returns at most one
        // row. Without ORDER BY the order of matches is up to SQLite, and an offset past the last
        // match returns null.
        Cursor c = myDataBase.rawQuery("SELECT id_section FROM presentation WHERE author LIKE ? LIMIT " + position + ",1", new String[]{"%" + sectionTimeFrom + "%"});
        c.moveToFirst();

        Long temp_id = null;

        while (!c.isAfterLast()) {
            temp_id = c.getLong(0);
            c.moveToNext();
        }
        c.close();

        return temp_id;
    }

    public Long[] getArrayIdHall(Long id_day) throws SQLException {
        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT id_hall FROM day_hall INNER JOIN hall ON day_hall.id_hall = hall.id WHERE id_day=" + String.valueOf(id_day) + " ORDER BY hall.`order`", null);
        c.moveToFirst();
        // The array is sized from getCount before filling and each id goes to the slot of its
        // cursor position, so hall ids follow the halls' order; a day with no links gives an empty
        // array, not null.
        Long[] id_hall_array = new Long[c.getCount()];


        while (!c.isAfterLast()) {
            id_hall_array[c.getPosition()] = c.getLong(0);
            c.moveToNext();
        }
        c.close();


        return id_hall_array;
    }

    /**
     * Builds the personal schedule: presentations saved in personal_presentation, with their
     * session's hall and day. Inner joins drop any saved id whose presentation, session, hall or
     * day row is missing. Rows sort by the day's order value, then by the presentation's time_from
     * text.
     */
    public List<Presentation> getPersonalList() throws SQLException, ParseException {
        List<Presentation> personal_list = new ArrayList<>();
        openDataBase();

        String SQL = "SELECT personal_presentation.id, presentation.name, presentation.time_from, presentation.time_to, presentation.time, hall.name, day.day, day.dayOfWeek FROM personal_presentation " +
                "INNER JOIN presentation ON personal_presentation.id = presentation.id " +
                "INNER JOIN session ON presentation.id_section = session.id " +
                "INNER JOIN hall ON session.id_hall = hall.id " +
                "INNER JOIN day ON session.id_day = day.id " +
                "ORDER BY `day`.`order` , presentation.time_from";

        Cursor c = myDataBase.rawQuery(SQL, null);


        c.moveToFirst();
        while (!c.isAfterLast()) {

            Log.e("HAll", c.getString(5));
            personal_list.add(new Presentation(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7)));

            c.moveToNext();
        }

        c.close();

        return personal_list;
    }

    public Boolean checkIfPresenationInPersonal(Long presentation_id) throws SQLException {
        openDataBase();
        // Only whether any row exists matters; the loop sets the flag on the first row and sets it
        // again for any further rows.
        Cursor c2 = myDataBase.rawQuery("SELECT * FROM personal_presentation WHERE id = " + presentation_id, null);

        Boolean inInterest = false;

        c2.moveToFirst();
        while (!c2.isAfterLast()) {
            inInterest = true;
            c2.moveToNext();
        }

        c2.close();
        return inInterest;
    }

    public void removeSectionFromPersonal(Long section_id) throws SQLException {
        openDataBase();

        // Deletes from the personal table, not personal_presentation; getPersonalNthSection and
        // isSectionCollision read the same personal table.
        String SQL = "DELETE FROM personal WHERE id=" + section_id;
        myDataBase.execSQL(SQL);
    }

    public boolean doesSectionExist(Long section_id) throws SQLException {
        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT id FROM session WHERE id=" + String.valueOf(section_id) + " LIMIT 1", null);
        // getCount on a LIMIT 1 query is 0 or 1, so this checks whether a session row has the id.
        boolean sectionExist = c.getCount() > 0;
        c.close();

        return sectionExist;
    }


    private Long getPersonalNthSection(int position) throws SQLException {
        openDataBase();

        // Returns the id at a zero-based position in personal ordered by time_from; a position at
        // or past the row count leaves the cursor empty and getLong throws.
        String SQL = "SELECT id FROM personal ORDER by time_from LIMIT " + position + ",1";
        Cursor c = myDataBase.rawQuery(SQL, null);

        c.moveToFirst();
        Long temp_id = c.getLong(0);

        c.close();
        return temp_id;
    }

    public void insertPersonalPresentation(Long personal_id) throws SQLException {
        openDataBase();
        ContentValues values = new ContentValues();
        // Adds a presentation to the personal list; checkIfPresenationInPersonal,
        // getPresentationById and getPersonalList read this table, and
        // removePresentationFromPersonal deletes from it.
        values.put("id", personal_id);
        myDataBase.insert("personal_presentation", null, values);
    }

    public void removePresentationFromPersonal(Long personal_id) throws SQLException {
        openDataBase();
        String SQL = "DELETE FROM personal_presentation WHERE id=" + personal_id;
        myDataBase.execSQL(SQL);
    }

    /**
     * Loads both rows from personal, earlier time_from first, and parses them as "yyyy-MM-dd
     * HH:mm:ss"; second_section_end holds the end of the earlier row and first_section_start the
     * start of the later one. Example: 10:00–11:00 and 10:30–12:00 give 10:30 before 11:00, so
     * true; if the later one starts at 11:00 the times are equal and the result is false. Both ids
     * must exist and differ, or the second getString runs past the cursor end and throws.
     */
    public boolean isSectionCollision(Long id_section1, Long id_section2) throws SQLException, ParseException {
        openDataBase();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Cursor c = myDataBase.rawQuery("SELECT time_from,time_to FROM personal WHERE id=" + String.valueOf(id_section1) + " OR id=" + String.valueOf(id_section2) + " ORDER BY time_from LIMIT 2", null);
        c.moveToFirst();
        Date second_section_end = formatter.parse(c.getString(1));
        c.moveToNext();
        Date first_section_start = formatter.parse(c.getString(0));

        c.close();
        if (first_section_start.equals(second_section_end))
            return false;
        else
            return first_section_start.before(second_section_end);
    }

    public List<String> getSectionList(Long day_id, Long hall_id) throws SQLException {
        List<String> sectionLists = new ArrayList<String>();
        openDataBase();
        // Session names for one day and hall in time_from order; the leading id_day sort key is
        // fixed by the WHERE clause, so time_from decides.
        Cursor c = myDataBase.rawQuery("SELECT name FROM session WHERE id_day=" + day_id + " AND id_hall=" + hall_id + " ORDER BY id_day, time_from ASC", null);


        c.moveToFirst();
        while (!c.isAfterLast()) {

            sectionLists.add(c.getString(0));
            c.moveToNext();
        }

        c.close();
        return sectionLists;
    }

    public List<Session> getTimelineSessions(Long id_day, Long id_hall) throws SQLException, ParseException {
        List<Session> session_list = new ArrayList<Session>();
        openDataBase();
        // The inner join with timeline leaves out sessions that have no timeline row. The Session
        // constructor here takes the type first, then id, name, colour and the two times.
        String SQL = "SELECT session.id, session.name, timeline.color, time_from, time_to, session.type FROM `session` " +
                "INNER JOIN timeline ON session.id_timeline = timeline.id " +
                "WHERE `id_day`= " + id_day + " AND `id_hall`= " + id_hall + " ORDER BY `time_from`";
        Cursor c = myDataBase.rawQuery(SQL, null);

        c.moveToFirst();
        while (!c.isAfterLast()) {

            session_list.add(new Session(c.getString(5), c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));

            Log.e("session", c.getString(1));
            c.moveToNext();
        }

        c.close();
        return session_list;
    }

    public Date getTimelineFirstSessionTime(Long id_day) throws SQLException, ParseException {
        openDataBase();
        // time_from is stored as "HH:mm" text by insertFastSection, so MIN compares strings, and
        // zero-padded times sort like clock times, e.g. "09:30" before "10:00". On a day with no
        // sessions MIN still returns one row holding NULL, which the check below turns into a null
        // result. The parsed Date carries only a time of day.
        String SQL = "SELECT MIN(`time_from`) FROM `session` WHERE `id_day`=" + id_day;
        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        Date temp_date = null;
        while (!c.isAfterLast()) {
            if (c.getString(0) != null) {
                SimpleDateFormat formatter_beginning = new SimpleDateFormat("HH:mm");
                temp_date = formatter_beginning.parse(c.getString(0));
            }

            c.moveToNext();
        }

        c.close();
        return temp_date;

    }

    public String getSectionTime(Long session_id) throws SQLException {
        openDataBase();
        // Returns "from - to" as stored, e.g. "09:00 - 10:30"; a session id with no row makes
        // getString throw on the empty cursor.
        Cursor c = myDataBase.rawQuery("SELECT time_from,time_to FROM session WHERE id=" + session_id, null);
        c.moveToFirst();
        String new_hour1 = c.getString(0);
        String new_hour2 = c.getString(1);
        c.close();

        return new_hour1 + " - " + new_hour2;
    }

    /**
     * Creates the update table on demand and seeds one row when it is empty, so checkLastUpdate
     * and setDateTime, which both assume a row is there, find at least one.
     */
    public void checkUpdateCreate() throws SQLException {
        openDataBase();
        String SQL_info = "CREATE TABLE IF NOT EXISTS `update` (`year` INT, `month` INT, `day` INT, `hour` INT);";
        myDataBase.execSQL(SQL_info);

        Cursor c = myDataBase.rawQuery("SELECT * FROM `update`;", null);

        Boolean result = (c.getCount() > 0);


        if (!result) {
            // The seed row's year is lower than any current year, so the first checkLastUpdate
            // after seeding returns true.
            SQL_info = "INSERT INTO `update` (`year`, `month`, `day`, `hour`) VALUES (1995, 5, 15, 14);";
            myDataBase.execSQL(SQL_info);
        }

        c.close();

    }

    /**
     * Reads the first update row and compares it with the current time field by field, returning
     * true as soon as one test passes: stored hour + 3 below the current hour, stored month below
     * the current month, stored day below today's day of month, or stored year below the current
     * year. Example: stored hour 9 at 13:00 gives 12 < 13, so true; at 12:00 the hour test fails
     * and the other fields decide.
     */
    public Boolean checkLastUpdate() throws SQLException, ParseException {
        checkUpdateCreate();
        Calendar cal = Calendar.getInstance();
        openDataBase();

        Cursor c = myDataBase.rawQuery("SELECT year, month, day, hour FROM `update`", null);
        c.moveToFirst();

        Integer year = c.getInt(0);
        Integer month = c.getInt(1);
        Integer day = c.getInt(2);
        Integer hour = c.getInt(3);
        c.close();

        Boolean activeUpdate = false;

        if (hour + 3 < cal.get(Calendar.HOUR_OF_DAY)) {
            return true;
        }
        // The month compared here is Calendar.MONTH, zero-based, which is also what setDateTime
        // stores, so both sides use the same scale.
        if (month < cal.get(Calendar.MONTH)) {
            return true;
        }
        if (day < cal.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        if (year < cal.get(Calendar.YEAR)) {
            return true;
        }

        return activeUpdate;
    }

    public void setDateTime() throws SQLException {
        openDataBase();

        Calendar cal = Calendar.getInstance();
        Integer year = cal.get(Calendar.YEAR);
        Integer month = cal.get(Calendar.MONTH);
        Integer day = cal.get(Calendar.DAY_OF_MONTH);
        Integer hour = cal.get(Calendar.HOUR_OF_DAY);

        // Writes the current year, zero-based month, day of month and hour into every update row;
        // checkUpdateCreate must have created the table first.
        String SQL_info = "UPDATE `update` SET year =" + year + " ,month=" + month + " ,day=" + day + " ,hour=" + hour + ";";
        myDataBase.execSQL(SQL_info);
    }

    /**
     * Parses both times with "HH:mm" and divides the millisecond difference by 60000; example:
     * 09:00 to 10:30 gives 90. An end earlier than the start gives a negative number, and a
     * missing session id makes getString throw.
     */
    public int getSectionLenght(Long section_id) throws SQLException, ParseException {
        openDataBase();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Cursor c = myDataBase.rawQuery("SELECT time_from,time_to FROM session WHERE id=" + String.valueOf(section_id) + " LIMIT 1", null);
        c.moveToFirst();
        Date end_section = formatter.parse(c.getString(1));
        Date beginning_section = formatter.parse(c.getString(0));
        Long time_in_minutes = (end_section.getTime() - beginning_section.getTime()) / 60000;
        c.close();

        return time_in_minutes.intValue();
    }

    /**
     * Orders the two sessions by start and subtracts the earlier one's end from the later one's
     * start, whatever the variable names say; example: 09:00–10:30 and 11:00–12:00 give 30, and
     * overlapping sessions give a negative value. Both ids must exist and differ so that two rows
     * come back.
     */
    public int getBreakBetweenSections(Long prvious_section, Long next_section) throws SQLException, ParseException {
        openDataBase();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Cursor c = myDataBase.rawQuery("SELECT time_from,time_to FROM session WHERE id=" + String.valueOf(prvious_section) + " OR id=" + String.valueOf(next_section) + " ORDER BY time_from LIMIT 2", null);
        c.moveToFirst();
        Date second_section_end = formatter.parse(c.getString(1));
        c.moveToNext();
        Date first_section_start = formatter.parse(c.getString(0));
        Long time_in_minutes = (first_section_start.getTime() - second_section_end.getTime()) / 60000;

        c.close();
        return time_in_minutes.intValue();
    }

    public int getBreakBetweenSectionAndBeginning(Long section) throws SQLException, ParseException {
        openDataBase();
        SimpleDateFormat formatter_beginning = new SimpleDateFormat("HH:mm");
        Cursor c = myDataBase.rawQuery("SELECT time_from FROM session WHERE id=" + String.valueOf(section) + " ORDER BY time_from LIMIT 1", null);
        c.moveToFirst();
        // Minutes from 09:00 to the session's start. DateFormat.parse(String) stops once the
        // "HH:mm" pattern is satisfied, so the trailing ":00" is ignored; example: a start of
        // 10:15 gives 75, a start before 09:00 gives a negative value.
        Date beginning = formatter_beginning.parse("09:00:00");
        Date first_section_start = formatter_beginning.parse(c.getString(0));
        Long time_in_minutes = (first_section_start.getTime() - beginning.getTime()) / 60000;
        c.close();

        return time_in_minutes.intValue();
    }

    /**
     * Reads fullprogram from the first settings row: the single day's id stored by insertFastDay,
     * or 0 when there are several days. An empty settings table makes getInt throw.
     */
    public int getProgrammInfo() throws SQLException {
        openDataBase();
        String SQL = "SELECT `fullprogram` FROM `settings`;";
        int result = 0;
        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        result = c.getInt(0);
        c.close();

        return result;
    }

    public void setProgrammInfoDay(int day) throws SQLException {
        openDataBase();
        // Updates every settings row; insertFastDay calls this after its day import.
        String SQL_info = "UPDATE `settings` SET fullprogram = " + day + ";";
        myDataBase.execSQL(SQL_info);
    }

    public void setProgrammInfoHall(int hall) throws SQLException {
        openDataBase();
        // Same pattern for shorthall; with an empty settings table the update changes nothing.
        String SQL_info = "UPDATE `settings` SET shorthall = " + hall + ";";
        myDataBase.execSQL(SQL_info);
    }

    public int getVersion(String table_name) throws SQLException {
        openDataBase();
        String SQL = "SELECT `value` FROM `version` WHERE name=?";
        int result = 0;
        Cursor c = myDataBase.rawQuery(SQL, new String[]{table_name});
        c.moveToFirst();
        // Returns the value stored for one table name; a name with no row makes getInt throw on
        // the empty cursor.
        result = c.getInt(0);
        c.close();

        return result;
    }

    /**
     * Replaces the version row for a name by deleting any existing rows with that name and then
     * inserting one, so a successful call leaves a single row for the name.
     */
    public void setVersion(String table_name, int version_value) throws SQLException {
        openDataBase();
        String SQL = "name=?";
        myDataBase.delete("version", SQL, new String[]{table_name});

        ContentValues values = new ContentValues();
        try {
            openDataBase();
            values.put("name", table_name);
            values.put("value", version_value);
            myDataBase.insert("version", null, values);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes a day id and returns that day's halls in order. Hall id and name are read as the first
     * two columns of SELECT *, which come from the hall table because it is listed first.
     */
    public ArrayList<Hall> getHallById(long id_day) throws SQLException {
        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT * FROM `hall` INNER JOIN `day_hall` ON hall.id = day_hall.id_hall WHERE day_hall.id_day =" + id_day + " ORDER BY `order` ASC", null);

        ArrayList<Hall> hall_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            hall_list.add(new Hall(c.getLong(0), c.getString(1)));

            c.moveToNext();
        }

        c.close();
        return hall_list;
    }

    public String getDateById(long id_date) throws SQLException {
        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT day FROM `day` WHERE id=" + id_date, null);

        // Returns the stored date text, in the dd.MM.yyyy form insertFastDay writes, or an empty
        // string when no day has the id.
        String date_by_id = "";
        c.moveToFirst();
        while (!c.isAfterLast()) {
            date_by_id = c.getString(0);

            c.moveToNext();
        }

        c.close();
        return date_by_id;
    }

    public String getHallnameById(long id_hall) throws SQLException {
        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT name FROM `hall` WHERE id=" + id_hall, null);

        // Empty string when no hall has the id.
        String name = "";
        c.moveToFirst();
        while (!c.isAfterLast()) {
            name = c.getString(0);

            c.moveToNext();
        }

        c.close();
        return name;
    }

    public ArrayList<Session_list> getSessionListById(long id_day) throws SQLException {
        openDataBase();
        // The hall name comes from a correlated subquery, so a session whose hall row is missing
        // still appears, with a null hall name, unlike with the inner joins used elsewhere. SQLite
        // column names are case-insensitive, so time_From is the time_from column.
        String SQL = "SELECT id, name, time_From, time_To, " +
                "type," +
                "(SELECT name FROM hall WHERE session.id_hall = hall.id) AS hallName " +
                "FROM `session` WHERE id_day =" + id_day + " " +
                "ORDER BY time_From";

        Cursor c = myDataBase.rawQuery(SQL, null);

        ArrayList<Session_list> session_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            session_list.add(new Session_list(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));

            c.moveToNext();
        }

        c.close();
        return session_list;
    }

    /**
     * Same as the day-only version, with one more filter on the hall id.
     */
    public ArrayList<Session_list> getSessionListById(long id_day, long id_hall) throws SQLException {
        openDataBase();
        String SQL = "SELECT id, name, time_From, time_To, " +
                "type," +
                "(SELECT name FROM hall WHERE session.id_hall = hall.id) AS hallName " +
                "FROM `session` WHERE id_day =" + id_day + " AND id_hall = " + id_hall + " " +
                "ORDER BY time_From";

        Cursor c = myDataBase.rawQuery(SQL, null);

        ArrayList<Session_list> session_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            session_list.add(new Session_list(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));

            c.moveToNext();
        }

        c.close();
        return session_list;
    }

    public Session_list getSessionListByIdSession(long id_session) throws SQLException {
        openDataBase();
        String SQL = "SELECT id, id_hall, id_day, name, time_From, time_To, type " +
                "FROM `session` WHERE id =" + id_session;


        // Looks up the session, then its hall name and day date in two separate queries keyed by
        // ids read from the first row. If the session, its hall or its day is missing, the
        // getString calls on an empty cursor throw.
        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();


        /// HALL
        String SQL_hall = "SELECT name FROM hall WHERE id =";
        Cursor c_hall = myDataBase.rawQuery(SQL_hall + String.valueOf(c.getString(1)), null);


        /// DAY
        String SQL_day = "SELECT day FROM day WHERE id =";
        Cursor c_day = myDataBase.rawQuery(SQL_day + String.valueOf(c.getString(2)), null);

        c_hall.moveToFirst();
        c_day.moveToFirst();

        String hall = c_hall.getString(0);
        String day = c_day.getString(0);

        c_hall.close();
        c_day.close();

        Session_list session = null;
        while (!c.isAfterLast()) {


            // Here the Session_list constructor receives the date text in second place and the
            // hall name last.
            session = new Session_list(c.getLong(0), day, c.getString(3), c.getString(4), c.getString(5), c.getString(6), hall);

            c.moveToNext();
        }

        c.close();
        return session;
    }

    public ArrayList<Participant> getChairmans(long session_id) throws SQLException {
        openDataBase();

        // Chairs are the participants linked to the session through session_participant, ordered
        // by the order column.
        Cursor c = myDataBase.rawQuery("SELECT id, firstname, surname, email From participant " +
                "INNER JOIN session_participant ON participant.id = session_participant.id_participant " +
                "WHERE session_participant.id_session =" + session_id + " ORDER BY `order`", null);
        ArrayList<Participant> chairman_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            chairman_list.add(new Participant(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));

            c.moveToNext();
        }

        c.close();
        return chairman_list;

    }

    public ArrayList<Presentation> getPresentationsBySectionId(long session_id) throws SQLException {
        openDataBase();

        Cursor c = myDataBase.rawQuery("SELECT id, id_section, name From presentation " +
                "WHERE id_section =" + session_id + " ORDER BY `order`", null);
        ArrayList<Presentation> presentation_list = new ArrayList<>();

        c.moveToFirst();
        while (!c.isAfterLast()) {

            // Runs one extra query per presentation to collect its speakers: links with status
            // 's', in presentation_participant order. SELECT * puts participant columns first, so
            // positions 0 to 3 read participant fields.
            String SQL = "SELECT * FROM participant INNER JOIN presentation_participant ON participant.id = presentation_participant.id_participant WHERE status = 's' AND id_presentation = " + c.getString(0) + " ORDER BY `presentation_participant`.`order`";

            Cursor c_speaker = myDataBase.rawQuery(SQL, null);

            ArrayList<Participant> speaker_list = new ArrayList<>();

            c_speaker.moveToFirst();
            while (!c_speaker.isAfterLast()) {
                speaker_list.add(new Participant(c_speaker.getLong(0), c_speaker.getString(1), c_speaker.getString(2), c_speaker.getString(3)));

                c_speaker.moveToNext();
            }

            c_speaker.close();

            presentation_list.add(new Presentation(c.getLong(0), c.getLong(1), c.getString(2), speaker_list));

            c.moveToNext();
        }


        c.close();
        return presentation_list;

    }

    /**
     * Returns null when no presentation has the id. inInterest becomes true if the id is in
     * personal_presentation, and the speaker list includes every linked participant with the link
     * status as fifth field, not only status 's'.
     */
    public Presentation getPresentationById(long presentation_id) throws SQLException {

        openDataBase();
        Boolean inInterest = false;
        Cursor c2 = myDataBase.rawQuery("SELECT id, id_section, name, abstract, time_from, time_to From presentation " +
                "WHERE id =" + presentation_id + " ORDER BY `order`", null);

        c2.moveToFirst();
        Presentation presentation = null;
        while (!c2.isAfterLast()) {
            Cursor c3 = myDataBase.rawQuery("SELECT * FROM personal_presentation WHERE id =" + presentation_id, null);

            c3.moveToFirst();
            while (!c3.isAfterLast()) {
                inInterest = true;
                c3.moveToNext();
            }

            c3.close();


            String SQL_speakers = "SELECT id, firstname, surname, email, presentation_participant.status FROM participant " +
                    "INNER JOIN presentation_participant ON participant.id = presentation_participant.id_participant " +
                    "WHERE presentation_participant.id_presentation = " + c2.getLong(0) + " " +
                    "ORDER BY `presentation_participant`.`order`";
            Cursor c = myDataBase.rawQuery(SQL_speakers, null);

            ArrayList<Participant> speaker_list = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {

                speaker_list.add(new Participant(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));

                c.moveToNext();
            }
            c.close();


            // Constructor order here: id, section id, name, time_from, time_to, speakers,
            // abstract, then the personal-list flag.
            presentation = new Presentation(c2.getLong(0), c2.getLong(1), c2.getString(2), c2.getString(4), c2.getString(5), speaker_list, c2.getString(3), inInterest);

            c2.moveToNext();
        }

        c2.close();
        return presentation;

    }

    /**
     * Every participant with id and names, without the participation filter used by
     * getActiveParticipants.
     */
    public List<Participant> getSpeakers() throws SQLException {

        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT id, firstname, surname FROM participant", null);

        ArrayList<Participant> participant_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            participant_list.add(new Participant(c.getLong(0), c.getString(1), c.getString(2)));

            c.moveToNext();
        }

        c.close();
        return participant_list;
    }

    public Participant getParticipant(long participant_id) throws SQLException {

        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT id, firstname, surname, email, function, country, description, company, networking From participant WHERE id =" + participant_id, null);


        c.moveToFirst();
        Participant participant = null;
        while (!c.isAfterLast()) {

            // GROUP BY institution id keeps one row per institution even if the link table holds
            // the same pair more than once. SELECT * lists institution columns first, so positions
            // 0 to 2 read institution fields.
            String SQL = "SELECT * FROM institution " +
                    "INNER JOIN participant_institution ON institution.id = participant_institution.id_institution " +
                    "WHERE participant_institution.id_participant = " + participant_id + " " +
                    "GROUP BY `institution`.`id`";
            Cursor ci = myDataBase.rawQuery(SQL, null);

            ArrayList<Institution> institution_list = new ArrayList<>();

            ci.moveToFirst();

            Log.e("DB-Network", String.valueOf(c.getInt(8)));
            while (!ci.isAfterLast()) {
                institution_list.add(new Institution(ci.getLong(0), ci.getString(1), ci.getString(2)));

                ci.moveToNext();
            }
            ci.close();

            // The networking flag at position 8 is read as an int, matching the values
            // insertFastParticipants binds with bindLong.
            participant = new Participant(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8), institution_list);

            c.moveToNext();
        }

        c.close();
        return participant;

    }

    public Institution getInstitutionById(long institution_id) throws SQLException {

        openDataBase();
        Cursor c = myDataBase.rawQuery("SELECT * From institution WHERE id =" + institution_id, null);


        c.moveToFirst();
        Institution institution = null;
        while (!c.isAfterLast()) {
            // Member participants are grouped by participant id, so a repeated link yields one
            // entry; the institution's own fields come by position from SELECT *, positions 0 to
            // 4.
            String SQL = "SELECT id, firstname, surname FROM participant " +
                    "INNER JOIN participant_institution ON participant.id = participant_institution.id_participant " +
                    "WHERE participant_institution.id_institution = " + institution_id + " " +
                    "GROUP BY `participant`.`id`";

            Cursor c2 = myDataBase.rawQuery(SQL, null);


            ArrayList<Participant> participant_list = new ArrayList<>();
            c2.moveToFirst();
            while (!c2.isAfterLast()) {
                participant_list.add(new Participant(c2.getLong(0), c2.getString(1), c2.getString(2)));

                c2.moveToNext();
            }

            c2.close();
            institution = new Institution(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), participant_list);

            c.moveToNext();
        }

        c.close();
        return institution;
    }

    public void setToken(String token) throws SQLException {
        openDataBase();
        // No WHERE clause: updates the token on every user row, and changes nothing when the user
        // table is empty, e.g. before setUser.
        String SQL = "UPDATE `user` SET `token` = ?";
        myDataBase.execSQL(SQL, new Object[]{token});

    }

    public void updateUserNetworking(int registration_number, String networking) throws SQLException {
        openDataBase();
        // networking is placed into the SQL as raw text, so the string must be a plain numeric
        // literal such as "0" or "1"; registration_number picks the participant row.
        String SQL = "UPDATE `participant` SET `networking` = " + networking + " WHERE `id` = " + registration_number;
        myDataBase.execSQL(SQL);

    }

    /**
     * Returns the token of the first user row, or an empty string when there is none.
     */
    public String getToken() throws SQLException {
        openDataBase();
        String SQL = "SELECT token FROM `user` LIMIT 1";
        String result = "";

        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            result = c.getString(0);
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public List<Participant> getActiveParticipants() throws SQLException {
        openDataBase();

        // Only rows whose participation is the text 'active', as stored by insertFastParticipants.
        String SQL = "SELECT id, firstname, surname FROM participant WHERE participation = 'active'";
        Cursor c = myDataBase.rawQuery(SQL, null);

        List<Participant> speakers = new ArrayList<>();

        c.moveToFirst();
        while (!c.isAfterLast()) {
            speakers.add(new Participant(c.getLong(0), c.getString(1), c.getString(2)));
            c.moveToNext();
        }
        c.close();

        return speakers;
    }

    public Session getSessionById(long id_session) throws SQLException {
        openDataBase();
        // Inner joins with day, hall and timeline, so null is returned when the session or any of
        // those rows is missing.
        String SQL = "SELECT session.id, id_hall,id_day, session.name, time_from, time_to, type, id_timeline, abstract, day, hall.name, timeline.color " +
                "FROM session " +
                "INNER JOIN day ON session.id_day = day.id " +
                "INNER JOIN hall ON session.id_hall = hall.id " +
                "INNER JOIN timeline ON session.id_timeline = timeline.id " +
                "WHERE session.id =" + id_session;
        Cursor c = myDataBase.rawQuery(SQL, null);


        c.moveToFirst();
        Session session = null;
        while (!c.isAfterLast()) {

            // The colour at position 11 is passed before the abstract, day and hall name, matching
            // this Session constructor's parameter order.
            session = new Session(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(11), c.getString(8), c.getString(9), c.getString(10));

            c.moveToNext();
        }

        c.close();
        return session;
    }

    public ArrayList<Presentation> getPresentationByParticipantId(long participant_id) throws SQLException {
        openDataBase();
        // Every presentation linked to the participant, whatever the link status; the status
        // column is selected but not read.
        String SQL = "SELECT id, name, status " +
                "FROM presentation " +
                "INNER JOIN presentation_participant ON presentation.id = presentation_participant.id_presentation " +
                "WHERE presentation_participant.id_participant =" + participant_id;
        Cursor c = myDataBase.rawQuery(SQL, null);

        ArrayList<Presentation> listOfPresentation = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {


            listOfPresentation.add(new Presentation(c.getLong(0), c.getString(1)));

            c.moveToNext();
        }

        c.close();
        return listOfPresentation;
    }

    public ArrayList<Session_list> getSessionListByParticipantId(long participant_id) throws SQLException {
        openDataBase();
        // For each linked session, two further queries fetch the hall name and day date, as
        // getSessionListByIdSession does for one session; a missing hall or day row makes
        // getString throw.
        String SQL = "SELECT id, id_hall, id_day, name, time_From, time_To, type " +
                "FROM `session` " +
                "INNER JOIN session_participant ON session.id = session_participant.id_session " +
                "WHERE session_participant.id_participant =" + participant_id;

        Cursor c = myDataBase.rawQuery(SQL, null);

        ArrayList<Session_list> session_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String SQL_hall = "SELECT name FROM hall WHERE id =";
            Cursor c_hall = myDataBase.rawQuery(SQL_hall + String.valueOf(c.getString(1)), null);

            String SQL_day = "SELECT day FROM day WHERE id =";
            Cursor c_day = myDataBase.rawQuery(SQL_day + String.valueOf(c.getString(2)), null);

            c_hall.moveToFirst();
            c_day.moveToFirst();

            String hall = c_hall.getString(0);
            String day = c_day.getString(0);

            c_hall.close();
            c_day.close();

            session_list.add(new Session_list(c.getLong(0), day, c.getString(3), c.getString(4), c.getString(5), c.getString(6), hall));

            c.moveToNext();
        }

        c.close();
        return session_list;
    }

    /**
     * Posters the participant is linked to as an author, with id and name only.
     */
    public ArrayList<Poster> getPostersByParticipantId(long participant_id) throws SQLException {
        openDataBase();
        String SQL = "SELECT id, name " +
                "FROM `poster` " +
                "INNER JOIN poster_participant ON poster.id = poster_participant.id_poster " +
                "WHERE poster_participant.id_participant =" + participant_id;

        Cursor c = myDataBase.rawQuery(SQL, null);

        ArrayList<Poster> poster_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {


            poster_list.add(new Poster(c.getLong(0), c.getString(1)));

            c.moveToNext();
        }

        c.close();
        return poster_list;
    }

    /**
     * The user table is treated as holding one row: each getter reads the first row through LIMIT
     * 1 and falls back to a default, an empty string or 0, when the table is empty.
     */
    public String getUser() throws SQLException {
        openDataBase();
        String SQL = "SELECT id FROM `user` LIMIT 1";
        String result = "";

        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            result = c.getString(0);
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public int getUserNetworking() throws SQLException {
        openDataBase();
        String SQL = "SELECT networking FROM `user` LIMIT 1";
        int networking = 0;

        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            networking = c.getInt(0);
            c.moveToNext();
        }

        c.close();
        return networking;
    }

    /**
     * Same id as getUser, read as an int instead of a string.
     */
    public int getUserId() throws SQLException {
        openDataBase();
        String SQL = "SELECT id FROM `user` LIMIT 1";
        int id = 0;

        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            id = c.getInt(0);
            c.moveToNext();
        }

        c.close();
        return id;
    }


    /**
     * Reads the registrated column, which setUser fills with an empty string and setUserStatus
     * overwrites.
     */
    public String getUserName() throws SQLException {
        openDataBase();
        String SQL = "SELECT registrated FROM `user` LIMIT 1";
        String name = "";

        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            name = c.getString(0);
            c.moveToNext();
        }

        c.close();
        return name;
    }

    public String getUserPassword() throws SQLException {
        openDataBase();
        String SQL = "SELECT password FROM `user` LIMIT 1";
        String password = "";

        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {

            password = c.getString(0);
            c.moveToNext();
        }

        c.close();
        return password;
    }

    public void setUser(int id) throws SQLException {
        openDataBase();
        // Inserts a new user row with the given id and an empty registrated value; the getters
        // read only one row, via LIMIT 1.
        String SQL = "INSERT INTO `user` (id, registrated) VALUES(" + id + ",'')";
        myDataBase.execSQL(SQL);

    }

    /**
     * Like the other user setters, updates every user row.
     */
    public void setUserStatus(String userStatus) throws SQLException {
        openDataBase();
        String SQL = "UPDATE `user` SET `registrated` = ?";
        myDataBase.execSQL(SQL, new Object[]{userStatus});
    }

    public void setUserPassword(String userPass) throws SQLException {
        openDataBase();
        String SQL = "UPDATE `user` SET `password` = ?";
        myDataBase.execSQL(SQL, new Object[]{userPass});
    }

    /**
     * Removes all user rows; afterwards the getters return their defaults and getRegistrateStatus
     * returns false.
     */
    public void deleteUser() throws SQLException {
        openDataBase();
        String SQL = "DELETE FROM `user`";
        myDataBase.execSQL(SQL);
    }

    /**
     * True when the first user row holds a non-empty password; false when the table is empty or
     * the password is an empty string.
     */
    public boolean getRegistrateStatus() throws SQLException {
        openDataBase();
        String SQL = "SELECT password FROM `user` LIMIT 1";
        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        boolean result = false;

        while (!c.isAfterLast()) {

            result = c.getString(0).length() > 0;
            c.moveToNext();
        }

        c.close();
        return result;
    }


    /*
     * UPDATE DATABASE FUNCTIONS
     * */
    public void dropTable(String name) throws SQLException {
        openDataBase();
        // Deletes every row of the named table but keeps the table; the name is concatenated into
        // the SQL, so it must be an exact table name.
        String SQL = "delete from " + name;
        myDataBase.execSQL(SQL);
    }

    /**
     * Upserts p_length session objects from the array; p_length must not exceed objects.length(),
     * or getJSONObject throws JSONException. INSERT OR REPLACE overwrites a row with the same key,
     * so re-importing a session replaces it.
     */
    public void insertFastSection(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        // One transaction for the whole batch: the rows become visible together when
        // endTransaction commits after setTransactionSuccessful, and SQLite avoids a separate
        // commit per row.
        db.beginTransactionNonExclusive();
        String sql = "INSERT OR REPLACE INTO session ( id, id_hall, id_day, name, time_from, time_to, type, id_timeline, abstract, name_search ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
        // The statement is compiled once and reused for every row; clearBindings after each
        // execute keeps a value from one row from carrying over to the next.
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id"));
            statement.bindLong(2, explrObject.getInt("id_hall"));
            statement.bindLong(3, explrObject.getInt("id_day"));
            statement.bindString(4, explrObject.getString("name"));
            // parseTime shortens "HH:mm:ss" to "HH:mm", e.g. "09:30:00" becomes "09:30", and
            // stores an empty string for a value it cannot parse. The "HH:mm" form is what the
            // minute calculations and the MIN in getTimelineFirstSessionTime work with.
            statement.bindString(5, parseTime(explrObject.getString("time_from")));
            statement.bindString(6, parseTime(explrObject.getString("time_to")));
            statement.bindString(7, explrObject.getString("type"));
            statement.bindLong(8, explrObject.getInt("id_timeline"));
            statement.bindString(9, explrObject.getString("abstract"));
            // name_search holds the accent-stripped name that getSessionBySearchText matches
            // against.
            statement.bindString(10, removeAccents(explrObject.getString("name")));
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public void insertFastTimeline(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        // Timeline colours keyed by id; getTimelineSessions and getSessionById join sessions to
        // these rows.
        String sql = "INSERT OR REPLACE INTO timeline ( id, color) VALUES ( ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id"));
            statement.bindString(2, explrObject.getString("color"));
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public void insertFastVersion(JSONObject responseJSON) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        String sql = "INSERT OR REPLACE INTO version ( name, value) VALUES (?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        // Each key of the object becomes one version row with its int value; example:
        // {"session":4,"hall":2} gives two rows. An empty object has length 0, so the loop, and
        // its names() call, never runs.
        for (int i = 0; i < (responseJSON.length()); i++) {

            statement.bindString(1, responseJSON.names().getString(i));
            // getInt throws JSONException when a value cannot be read as a number.
            statement.bindLong(2, responseJSON.getInt(responseJSON.names().getString(i)));
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public void insertFastPresentation(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        String sql = "INSERT OR REPLACE INTO presentation ( id, id_section, name, abstract, name_search, `order`,time_from, time_to, time) VALUES (?,?,?,?, ?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);


        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);
            // Times come from the nested schedule object and are stored as given, without
            // parseTime, while time is a separate top-level field. The JSON key id_session fills
            // the id_section column that getSectionIdByPresentationId and
            // getPresentationsBySectionId read.
            JSONObject temp = explrObject.getJSONObject("schedule");

            statement.bindLong(1, explrObject.getInt("id"));
            statement.bindLong(2, explrObject.getInt("id_session"));
            statement.bindString(3, explrObject.getString("name"));
            statement.bindString(4, explrObject.getString("abstract"));
            statement.bindString(5, removeAccents(explrObject.getString("name")));
            statement.bindLong(6, explrObject.getInt("order"));
            statement.bindString(7, temp.getString("time_from"));
            statement.bindString(8, temp.getString("time_to"));
            statement.bindString(9, explrObject.getString("time"));
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Replaces each character found in the table with its plain counterpart and leaves every other
     * character alone, one character at a time, so the length never changes; case is kept, since
     * upper and lower forms map separately. Example: "Čaká" becomes "Caka", and null returns an
     * empty string.
     */
    public static String removeAccents(String text) {

        // the lookup table is built on first use
        if (MAP_NORM == null || MAP_NORM.size() == 0) {
            MAP_NORM = new HashMap<>();

            MAP_NORM.put('À', 'A');
            MAP_NORM.put('Á', 'A');
            MAP_NORM.put('Â', 'A');
            MAP_NORM.put('Ã', 'A');
            MAP_NORM.put('Ä', 'A');

            MAP_NORM.put('È', 'E');
            MAP_NORM.put('É', 'E');
            MAP_NORM.put('Ê', 'E');
            MAP_NORM.put('Ë', 'E');

            MAP_NORM.put('Í', 'I');
            MAP_NORM.put('Ì', 'I');
            MAP_NORM.put('Î', 'I');
            MAP_NORM.put('Ï', 'I');
            MAP_NORM.put('İ', 'I');

            MAP_NORM.put('Ù', 'U');
            MAP_NORM.put('Ú', 'U');
            MAP_NORM.put('Û', 'U');
            MAP_NORM.put('Ü', 'U');
            MAP_NORM.put('Ů', 'U');

            MAP_NORM.put('Ò', 'O');
            MAP_NORM.put('Ó', 'O');
            MAP_NORM.put('Ô', 'O');
            MAP_NORM.put('Õ', 'O');
            MAP_NORM.put('Ö', 'O');

            MAP_NORM.put('Ñ', 'N');

            MAP_NORM.put('Ň', 'N');
            MAP_NORM.put('Ď', 'D');
            MAP_NORM.put('Ť', 'T');

            MAP_NORM.put('Ç', 'C');
            MAP_NORM.put('Č', 'C');

            MAP_NORM.put('Š', 'S');
            MAP_NORM.put('Ž', 'Z');

            MAP_NORM.put('Ě', 'E');
            MAP_NORM.put('Ř', 'R');
            MAP_NORM.put('Ý', 'Y');
            MAP_NORM.put('Ç', 'C');

            MAP_NORM.put('ª', 'A');
            MAP_NORM.put('º', 'O');
            MAP_NORM.put('§', 'S');
            // Superscript digits map to ordinary digits and a few symbols to letters, so they end
            // up as plain characters in the search columns as well.
            MAP_NORM.put('³', '3');
            MAP_NORM.put('²', '2');
            MAP_NORM.put('¹', '1');

            MAP_NORM.put('à', 'a');
            MAP_NORM.put('â', 'a');
            MAP_NORM.put('ã', 'a');
            MAP_NORM.put('ä', 'a');

            MAP_NORM.put('è', 'e');
            MAP_NORM.put('é', 'e');
            MAP_NORM.put('ê', 'e');
            MAP_NORM.put('ë', 'e');

            MAP_NORM.put('í', 'i');
            MAP_NORM.put('ì', 'i');
            MAP_NORM.put('î', 'i');
            MAP_NORM.put('ï', 'i');

            MAP_NORM.put('ù', 'u');
            MAP_NORM.put('ú', 'u');
            MAP_NORM.put('û', 'u');
            MAP_NORM.put('ü', 'u');

            MAP_NORM.put('ò', 'o');
            MAP_NORM.put('ó', 'o');
            MAP_NORM.put('ô', 'o');
            MAP_NORM.put('õ', 'o');
            MAP_NORM.put('ö', 'o');

            MAP_NORM.put('ñ', 'n');

            MAP_NORM.put('ç', 'c');
            MAP_NORM.put('č', 'c');
            MAP_NORM.put('ě', 'e');
            MAP_NORM.put('š', 's');
            MAP_NORM.put('ř', 'r');
            MAP_NORM.put('ž', 'z');
            MAP_NORM.put('ý', 'y');
            MAP_NORM.put('í', 'i');
            MAP_NORM.put('á', 'a');
            MAP_NORM.put('ů', 'u');
            MAP_NORM.put('ť', 't');
            MAP_NORM.put('ď', 'd');
            MAP_NORM.put('ľ', 'l');
            MAP_NORM.put('ň', 'n');
        }

        if (text == null)
            return "";

        // The builder starts as a copy of text, so index i addresses the same character in both,
        // and matches are overwritten in place.
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < text.length(); i++) {
            Character c = MAP_NORM.get(sb.charAt(i));
            if (c != null) {
                sb.setCharAt(i, c.charValue());
            }
        }

        return sb.toString();
    }

    public void insertFastPosters(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        String sql = "INSERT OR REPLACE INTO poster ( `id`, `id_topic`, `order`, `name`, `abstracts`, `name_search`, `zip` ) VALUES ( ?, ?, ?, ?, ?, ?,?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id"));
            statement.bindLong(2, explrObject.getInt("id_topic"));
            statement.bindLong(3, explrObject.getInt("order"));
            statement.bindString(4, explrObject.getString("name"));
            statement.bindString(5, explrObject.getString("abstracts"));
            statement.bindString(6, removeAccents(explrObject.getString("name")));

            // The zip value is kept only when approval is 1; otherwise an empty string is stored,
            // which getPostersById then returns.
            if (explrObject.getInt("approval") == 1) {
                statement.bindString(7, explrObject.getString("zip"));
            } else {
                statement.bindString(7, "");
            }

            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void insertFastPostersTopic(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        // Topic order and description come from the JSON; getPosterSectionList and
        // getPostersByTopicId sort by this order value.
        String sql = "INSERT OR REPLACE INTO poster_topic ( id, `order`, name, description) VALUES ( ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);


        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id"));
            statement.bindLong(2, explrObject.getInt("order"));
            statement.bindString(3, explrObject.getString("name"));
            statement.bindString(4, explrObject.getString("description"));
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void insertFastPostersParticipant(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        // Author links with their position; getPostersByTopicId, getPostersById and the poster
        // search read authors through this table.
        String sql = "INSERT OR REPLACE INTO poster_participant ( `id_participant`, `id_poster`, `order`) VALUES ( ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);


        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id_participant"));
            statement.bindLong(2, explrObject.getInt("id_poster"));
            statement.bindLong(3, explrObject.getInt("order"));
            Log.e("ORDER", String.valueOf(explrObject.getInt("order")));
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Imports days, then records whether the programme has only one day. day_hall should be
     * imported first, since the hall column is computed from it per day.
     */
    public void insertFastDay(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        String sql = "INSERT OR REPLACE INTO day ( id, day, dayOfWeek,`order`, `hall`) VALUES ( ?, ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);


        // Indexed by Calendar.DAY_OF_WEEK minus one: Calendar numbers Sunday as 1 and Saturday as
        // 7, so the array starts with Sunday. Example: a date that falls on a Wednesday gives 4,
        // index 3, the wednesday string.
        String[] daysOfWeek = {
                myContext.getResources().getString(R.string.sunday),
                myContext.getResources().getString(R.string.monday),
                myContext.getResources().getString(R.string.tuesday),
                myContext.getResources().getString(R.string.wednesday),
                myContext.getResources().getString(R.string.thursday),
                myContext.getResources().getString(R.string.friday),
                myContext.getResources().getString(R.string.saturday)};


        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id"));
            // The date is stored as dd.MM.yyyy after parseDate converts it from yyyy-MM-dd; an
            // unparseable date is stored as an empty string.
            statement.bindString(2, parseDate((explrObject.getString("day"))));
            try {
                // If the date cannot be parsed, the weekday, order and hall bindings are skipped
                // and those parameters stay unbound, which SQLite treats as NULL.
                statement.bindString(3, daysOfWeek[(getDayOfWeek(explrObject.getString("day")) - 1)]);
                // The position in the array becomes the day's order, so getPersonalList sorts days
                // in the order the JSON lists them.
                statement.bindLong(4, i);
                statement.bindLong(5, getHallCountForInsert(explrObject.getLong("id")));

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        try {
            // After the commit, a one-day programme stores that day's id in settings and in
            // ShortProgramme; any other count, including zero, stores 0 in both.
            if (p_length == 1) {
                JSONObject explrObject = objects.getJSONObject(0);
                ShortProgramme.getInstance().setidDay(explrObject.getInt("id"));
                setProgrammInfoDay(explrObject.getInt("id"));
            } else {
                setProgrammInfoDay(0);
                ShortProgramme.getInstance().setidDay(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void insertFastDayHall(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        // Pairs of day and hall ids; getHallCountForInsert, setHallSingleton and the per-day hall
        // queries read them.
        String sql = "INSERT OR REPLACE INTO day_hall ( id_day, id_hall) VALUES ( ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id_day"));
            statement.bindLong(2, explrObject.getInt("id_hall"));
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public void insertFastHall(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        // The order value set here sorts halls in getHallListbyDay, getArrayIdHall and
        // getHallById.
        String sql = "INSERT OR REPLACE INTO hall ( id, name, `order`) VALUES ( ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id"));
            statement.bindString(2, explrObject.getString("name"));
            statement.bindLong(3, explrObject.getInt("order"));
            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public void insertFastParticipants(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        String sql = "INSERT OR REPLACE INTO participant ( id, firstname,surname, email, function, country, description, firstname_search, surname_search, company, participation, networking) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id"));
            statement.bindString(2, explrObject.getString("firstname"));
            statement.bindString(3, explrObject.getString("surname"));
            statement.bindString(4, explrObject.getString("email"));
            statement.bindString(5, explrObject.getString("function"));
            statement.bindString(6, explrObject.getString("country"));
            statement.bindString(7, explrObject.getString("description"));

            String firstname = explrObject.getString("firstname");
            String surname = explrObject.getString("surname");

            // firstname_search and surname_search get accent-stripped copies of the names for the
            // participant searches, while the displayed names keep their accents.
            String name_temp = removeAccents(firstname);
            String surname_temp = removeAccents(surname);

            statement.bindString(8, name_temp);
            statement.bindString(9, surname_temp);
            statement.bindString(10, explrObject.getString("company"));
            statement.bindString(11, explrObject.getString("participation"));
            // networking is bound as an integer; getParticipantBySearchTextWithNetworking selects
            // rows where it equals 1.
            statement.bindLong(12, explrObject.getInt("networking"));


            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public void insertFastInstitutions(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        String sql = "INSERT OR REPLACE INTO institution ( id, name,country, info, webpage, name_search) VALUES ( ?, ?, ?, ?, ?,?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id"));
            statement.bindString(2, explrObject.getString("name"));
            statement.bindString(3, explrObject.getString("country"));
            statement.bindString(4, explrObject.getString("info"));
            statement.bindString(5, explrObject.getString("webpage"));
            // name_search is the accent-stripped name that getInstitutionBySearchText matches.
            statement.bindString(6, removeAccents(explrObject.getString("name")));

            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void insertFastPresentationParticipants(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        String sql = "INSERT OR REPLACE INTO `presentation_participant` ( `id_presentation`, `id_participant`,`status`, `order`) VALUES ( ?, ?, ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id_presentation"));
            statement.bindLong(2, explrObject.getInt("id_participant"));
            // status is kept per link; the speaker queries keep only rows whose status is 's'.
            statement.bindString(3, explrObject.getString("status"));
            statement.bindLong(4, explrObject.getInt("order"));


            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void insertFastSessionParticipants(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        // Session-to-participant links used by getChairmans and getSessionListByParticipantId.
        String sql = "INSERT OR REPLACE INTO `session_participant` ( `id_session`, `id_participant`) VALUES ( ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id_session"));
            statement.bindLong(2, explrObject.getInt("id_participant"));

            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void insertFastParticipantInstitution(int p_length, JSONArray objects) throws JSONException {
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransactionNonExclusive();
        // Participant-to-institution links read by getParticipant and getInstitutionById.
        String sql = "INSERT OR REPLACE INTO `participant_institution` ( `id_participant`, `id_institution`) VALUES ( ?, ?)";
        SQLiteStatement statement = db.compileStatement(sql);

        for (int i = 0; i < p_length; i++) {
            JSONObject explrObject = objects.getJSONObject(i);

            statement.bindLong(1, explrObject.getInt("id_participant"));
            statement.bindLong(2, explrObject.getInt("id_institution"));

            statement.execute();
            statement.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /*
     * MAIN SEARCH
     * */

    public ArrayList<Session> getSessionBySearchText(String search_string) throws SQLException {
        openDataBase();

        // The search text is accent-stripped like name_search, so a "Č" typed by the user meets
        // the "C" stored there. SQLite's LIKE ignores case only for ASCII letters, which after
        // stripping includes the mapped accented ones. Only sessions of type 's' are returned,
        // sorted by name_search.
        search_string = removeAccents(search_string);

        String SQL_session = "SELECT " +
                "`session`.`id`, `session`.`name`, `session`.`time_from`, `session`.`time_to`, `hall`.`name`, `day`.`day`, `session`.`name_search` " +
                "FROM `session` " +
                " " +
                "INNER JOIN `hall` ON `hall`.`id` = `session`.`id_hall` " +
                "INNER JOIN `day` ON `session`.`id_day` = `day`.`id` " +
                " " +
                "WHERE `session`.`type` = 's' AND `session`.`name_search` LIKE ? " +
                "ORDER BY `session`.`name_search`";

        Cursor c = myDataBase.rawQuery(SQL_session, new String[]{"%" + search_string + "%"});


        ArrayList<Session> sessions_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            sessions_list.add(new Session(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
            c.moveToNext();
        }

        c.close();
        return sessions_list;
    }

    public ArrayList<Presentation> getPresentationsBySearchText(String search_string) throws SQLException {
        openDataBase();

        search_string = removeAccents(search_string);

        // A correlated subquery joins the names of the status 's' speakers into one "firstname
        // surname, ..." string per presentation; it is null when a presentation has no such
        // speaker.
        String SQL_presentation = "SELECT " +
                "`id`, `name`, `name_search`, " +
                "  (SELECT GROUP_CONCAT(`firstname` || ' ' || `surname`, ', ') FROM `participant` INNER JOIN `presentation_participant` ON `id_participant`=`participant`.`id` WHERE `id_presentation`=`presentation`.`id` AND `presentation_participant`.`status`='s') AS `speakers` \n" +
                "FROM `presentation` " +
                "WHERE `name_search` LIKE ? " +
                "ORDER BY `name_search`";

        Cursor c = myDataBase.rawQuery(SQL_presentation, new String[]{"%" + search_string + "%"});
        ArrayList<Presentation> presentation_list = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // The speakers string at position 3 is passed before name_search at position 2, with
            // an empty string as last argument.
            presentation_list.add(new Presentation(c.getLong(0), c.getString(1), c.getString(3), c.getString(2), ""));
            c.moveToNext();
        }
        c.close();
        return presentation_list;
    }

    /**
     * Runs the name search only when at least one participant has participation 'passive'; with
     * none, it returns an empty list without querying names. Names are matched through their
     * accent-stripped columns, while company is matched as stored.
     */
    public ArrayList<Participant> getParticipantBySearchText(String search_string) throws SQLException {
        openDataBase();
        ArrayList<Participant> result = new ArrayList<>();
        search_string = removeAccents(search_string);


        Cursor c1 = myDataBase.rawQuery("SELECT COUNT(*) FROM participant WHERE participation = 'passive'", null);
        c1.moveToFirst();
        int count = 0;
        while (!c1.isAfterLast()) {
            count = c1.getInt(0);
            c1.moveToNext();
        }
        c1.close();

        if (count != 0) {
            String pattern = "%" + search_string + "%";
            String sql = "SELECT id, firstname, surname, firstname_search, surname_search FROM `participant` WHERE firstname_search LIKE ? OR surname_search LIKE ? OR company LIKE ?";

            Cursor c = myDataBase.rawQuery(sql, new String[]{pattern, pattern, pattern});
            c.moveToFirst();

            while (!c.isAfterLast()) {

                result.add(new Participant(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), true));

                c.moveToNext();
            }

            c.close();

        }
        return result;
    }

    public ArrayList<Participant> getParticipantBySearchTextOld(String search_string) throws SQLException {
        openDataBase();

        search_string = removeAccents(search_string);

        String pattern = "%" + search_string + "%";
        // Active participants only, matched on the accent-stripped name columns.
        String sql = "SELECT id, firstname, surname, firstname_search, surname_search FROM `participant` WHERE participation = 'active' AND (firstname_search LIKE ? OR surname_search LIKE ?)";

        Cursor c = myDataBase.rawQuery(sql, new String[]{pattern, pattern});


        ArrayList<Participant> result = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            result.add(new Participant(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), true));

            c.moveToNext();
        }

        c.close();
        return result;
    }

    public ArrayList<Participant> getParticipantBySearchTextWithNetworking(String search_string) throws SQLException {
        openDataBase();

        search_string = removeAccents(search_string);

        String pattern = "%" + search_string + "%";
        // Only participants with networking 1, matched on accent-stripped names or on company as
        // stored.
        String sql = "SELECT id, firstname, surname, firstname_search, surname_search FROM `participant` WHERE `networking` = 1 AND (firstname_search LIKE ? OR surname_search LIKE ? OR company LIKE ? )";

        Cursor c = myDataBase.rawQuery(sql, new String[]{pattern, pattern, pattern});


        ArrayList<Participant> result = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            result.add(new Participant(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), true));

            c.moveToNext();
        }

        c.close();
        return result;
    }

    /**
     * 0 when the user table is empty.
     */
    public int getUserFirstStart() throws SQLException {
        openDataBase();
        String SQL = "SELECT firstStart FROM `user` LIMIT 1";

        Cursor c = myDataBase.rawQuery(SQL, null);
        c.moveToFirst();
        int result = 0;

        while (!c.isAfterLast()) {

            result = c.getInt(0);
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public void setUserFirstStart(int userFirstStart) throws SQLException {
        openDataBase();
        // The value is written as a quoted literal into every user row.
        String SQL = "UPDATE `user` SET `firstStart` = '" + userFirstStart + "'";
        myDataBase.execSQL(SQL);
    }

    public ArrayList<Institution> getInstitutionBySearchText(String search_string) throws SQLException {
        openDataBase();

        // Lower-cases before stripping accents; the ORDER BY uses NOCASE so upper- and lower-case
        // names sort together.
        search_string = removeAccents(search_string.toLowerCase());

        String sql = "SELECT id, name, name_search FROM `institution` WHERE name_search LIKE ? ORDER BY name_search COLLATE NOCASE";

        Cursor c = myDataBase.rawQuery(sql, new String[]{"%" + search_string + "%"});


        ArrayList<Institution> result = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            result.add(new Institution(c.getLong(0), c.getString(1), c.getString(2), true));
            c.moveToNext();
        }

        c.close();
        return result;
    }

    public ArrayList<Poster> getPosterBySearchText(String search_string) throws SQLException {
        openDataBase();
        search_string = removeAccents(search_string);
        // The authors subquery joins all linked participants, with no status filter, into
        // "firstname surname, ..." text; it is null for a poster without authors.
        String sql = "SELECT " +
                "`id`, `name`, `name_search`, " +
                " " +
                " (SELECT GROUP_CONCAT(`firstname` || ' ' || `surname`, ', ') FROM `participant` INNER JOIN `poster_participant` ON `id_participant`=`participant`.`id` WHERE `id_poster`=`poster`.`id`) AS `authors` " +
                "From `poster` " +
                "WHERE `name_search` LIKE ? " +
                "ORDER BY `name_search`";


        Cursor c = myDataBase.rawQuery(sql, new String[]{"%" + search_string + "%"});


        ArrayList<Poster> result = new ArrayList<>();

        c.moveToFirst();
        while (!c.isAfterLast()) {

            // Authors at position 3 come before name_search at position 2 in this Poster
            // constructor.
            result.add(new Poster(c.getLong(0), c.getString(1), c.getString(3), c.getString(2)));

            c.moveToNext();
        }

        c.close();
        return result;
    }

    public ArrayList<Poster_topic> getPostersTopicBySearchText(String search_string) throws SQLException {
        openDataBase();
        search_string = removeAccents(search_string);
        // Matches the accent-stripped text against the name column itself, as stored.
        String sql = "SELECT id, name From poster_topic " +
                "WHERE name LIKE ? " +
                "ORDER BY name";
        Cursor c = myDataBase.rawQuery(sql, new String[]{"%" + search_string + "%"});

        ArrayList<Poster_topic> result = new ArrayList<>();
        c.moveToFirst();
        while (!c.isAfterLast()) {

            result.add(new Poster_topic(c.getLong(0), c.getString(1)));

            c.moveToNext();
        }

        c.close();
        return result;
    }

    public JSONObject getAllVersions() throws SQLException, JSONException {
        // Keeps calling openDataBase until the connection reports open; myDataBase must have been
        // opened at least once before, since isOpen is called on it directly.
        while (!myDataBase.isOpen()) {
            this.openDataBase();
        }
        JSONObject result = new JSONObject();


        Cursor c = myDataBase.rawQuery("SELECT * FROM version", null);
        c.moveToFirst();

        while (!c.isAfterLast()) {

            // Column 0 is the table name and column 1 its version, giving the same name-to-number
            // shape that insertFastVersion reads in.
            result.put(c.getString(0), c.getInt(1));

            c.moveToNext();
        }

        c.close();

        return result;
    }

    /**
     * Returns Calendar.DAY_OF_WEEK for a yyyy-MM-dd date, 1 for Sunday through 7 for Saturday;
     * insertFastDay subtracts one to index its weekday names. Bad input throws ParseException.
     */
    public int getDayOfWeek(String inputDate) throws ParseException {
        String inputFormat = "yyyy-MM-dd";
        SimpleDateFormat inputSdfFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
        Date date = inputSdfFormat.parse(inputDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);

    }

    /**
     * Converts yyyy-MM-dd to dd.MM.yyyy with the same year, month and day; text that does not
     * parse gives an empty string.
     */
    public String parseDate(String inputDate) {
        String inputFormat = "yyyy-MM-dd";
        SimpleDateFormat inputSdfFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
        String result;
        try {
            Date input_date = inputSdfFormat.parse(inputDate);

            String outputFormat = "dd.MM.yyyy";

            SimpleDateFormat output_sdf = new SimpleDateFormat(outputFormat);

            result = output_sdf.format(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Recomputes day.hall for every day from day_hall: the only hall's id when a day has one link,
     * otherwise 0, the same rule getHallCountForInsert applies at import time. When the programme
     * has a single day, that day's hall is also pushed to ShortProgramme. The connection is closed
     * at the end.
     */
    public void setHallSingleton() {
        try {
            ArrayList<Day> days = getDays();

            this.openDataBase();
            for (int pom = 0; pom < days.size(); pom++) {
                String SQL = "SELECT id_hall FROM day_hall WHERE id_day = " + days.get(pom).getId();
                Cursor c = myDataBase.rawQuery(SQL, null);
                c.moveToFirst();

                int count = c.getCount();
                Log.e("Pocet", String.valueOf(count));
                // count is the row count, so with one row the cursor already sits on it after
                // moveToFirst.
                if (count == 1) {
                    myDataBase.execSQL("UPDATE `day` SET hall = " + c.getInt(0) + " WHERE id = " + days.get(pom).getId());
                } else {
                    myDataBase.execSQL("UPDATE `day` SET hall = 0 WHERE id = " + days.get(pom).getId());
                }

                c.close();

                if (days.size() == 1) {

                    // Re-reads the value just written, so ShortProgramme gets the hall id or 0.
                    Cursor c2 = myDataBase.rawQuery("SELECT hall FROM day WHERE id = " + days.get(pom).getId(), null);
                    c2.moveToFirst();

                    ShortProgramme.getInstance().setIdHall(c2.getInt(0));
                    c2.close();
                }

            }
            myDataBase.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored hall of the given day into ShortProgramme and closes the connection; if no
     * day has the id, getInt throws an unchecked exception that the SQLException catch does not
     * handle.
     */
    public void getIdHallToSingleton(int day) {
        try {
            this.openDataBase();
            Cursor c2 = myDataBase.rawQuery("SELECT hall FROM day WHERE id = " + day, null);
            c2.moveToFirst();

            ShortProgramme.getInstance().setIdHall(c2.getInt(0));
            c2.close();

            myDataBase.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setUserNetworking(int i) throws SQLException {
        openDataBase();
        // Updates networking on every user row, then closes the connection; later calls reopen it
        // through openDataBase.
        String SQL = "UPDATE `user` SET `networking` = " + i;
        myDataBase.execSQL(SQL);

        myDataBase.close();

    }

    /**
     * Shortens "HH:mm:ss" to "HH:mm", e.g. "14:05:00" becomes "14:05". Input without seconds, such
     * as "14:05", does not fit the pattern and gives an empty string.
     */
    public String parseTime(String dateTimeFormat) {
        String inputFormat = "HH:mm:ss";
        SimpleDateFormat inputSdfFormat = new SimpleDateFormat(inputFormat, Locale.ENGLISH);
        String result;
        try {
            Date input_date = inputSdfFormat.parse(dateTimeFormat);

            String outputFormat = "HH:mm";

            SimpleDateFormat output_sdf = new SimpleDateFormat(outputFormat);

            result = output_sdf.format(input_date);
        } catch (ParseException e) {
            e.printStackTrace();
            result = "";
        }

        return result;

    }


}
