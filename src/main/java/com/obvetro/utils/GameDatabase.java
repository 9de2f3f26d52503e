/*
 * Wraps a single SQLite database named cuteplanet, version 18, normally reached through one shared
 * instance from getInstance, whose instance methods are all synchronized on it. Houses, plants,
 * placed plants, creatures, active creatures and the score each live in their own table. The
 * private helper creates and seeds them on first open, and on upgrade rebuilds and reseeds only
 * plantlist. Placed plants are keyed by their angle, and angle lookups compare against text made
 * from the float widened to double. Callers own and must close the cursors they receive.
 */
package com.obvetro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GameDatabase {

    private final Context context;
    private SQLiteDatabase db;
    private GameDatabaseHelper helper;

    /**
     * Lazily set by getInstance; the public constructor builds separate instances that open their
     * own helper.
     */
    private static GameDatabase instance = null;

    public GameDatabase (Context context) {
        this.context = context;
        open();
    }

    public synchronized static GameDatabase getInstance(Context context) {
        if (null == instance) {
        	// The application context is stored so the shared instance does not keep an Activity
        	// alive.
        	instance = new GameDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The angle is bound as the float widened to double, the value ContentValues stored, so it
     * matches the stored REAL exactly. Returns null if the query throws, so callers must check.
     * The other query methods do the same.
     */
    public synchronized Cursor queryByAngle(float angle) {
        // For example 307f becomes the argument 307.0.
        try {
            return db.query("houses", null,"angle = ?", new String[]{String.valueOf((double) angle)}, null, null, null);
        } catch (Exception ex) {
        	Log.e("error",String.valueOf(ex));
            return null;
        }
    }

    public synchronized Cursor queryById(int id) {
        try {
            // The id is written into the SQL as a quoted literal; SQLite applies numeric affinity
            // when comparing it with the INTEGER _id column, so '5' matches row 5.
            return db.query("houses", null,"_id = '" + id + "'", null, null, null, null);
        } catch (Exception ex) {
        	Log.e("error",String.valueOf(ex));
            return null;
        }
    }

    /**
     * Matches image names exactly through a bound argument; the seeded houses use 0.png to 6.png,
     * one each.
     */
    public synchronized Cursor queryByImage(String bmpName) {
        try {
            return db.query("houses", null,"image = ?", new String[]{bmpName}, null, null, null);
        } catch (Exception ex) {
        	Log.e("error",String.valueOf(ex));
            return null;
        }
    }

    public synchronized GameDatabase open() {

    	// Each call builds a new helper and opens the database writable, which runs onCreate on
    	// first use or onUpgrade when the stored version is below 18.
    	helper = new GameDatabaseHelper(context);

    	db = helper.getWritableDatabase();

        return this;
    }

    public synchronized void insertPlantPosition(float angle,String name,String image,int price,int cash) {
        ContentValues cv = new ContentValues();
        // angle is the primary key of plantpositions, so a second insert at the same angle is
        // rejected; SQLiteDatabase.insert then returns -1 rather than throwing, and the position
        // keeps its earlier plant.
        cv.put("angle", angle);
        cv.put("name", name);
        cv.put("image", image);
        cv.put("price", price);
        cv.put("cash",cash);
        db.insert("plantpositions", null, cv);
    }

    public synchronized void updateScore(int points,int cash){
        ContentValues cv = new ContentValues();
        cv.put("points", points);
        cv.put("cash",cash);

        try{
            // Updates only row 1, the single score row seeded by the helper's onCreate; failures
            // are ignored, so a failed write leaves the old score.
            db.update("score", cv, "_id = " + 1,null);
        }
        catch(Exception ex){

        }

    }

    public synchronized void updateHouse(String house,int enabled,int finished,float angle,long started){
        ContentValues cv = new ContentValues();
        cv.put("enabled", enabled);
        cv.put("finished",finished);
        cv.put("angle",angle);
        cv.put("started",started);

        try{
            // Rows are matched by house name, so every row with that name gets the new enabled,
            // finished, angle and started values.
            db.update("houses", cv, "house = ?", new String[]{house});
        }
        catch(Exception ex){

        }
    }


    public synchronized Cursor queryDisabledHouses() {
        Cursor returnVal = null;

        try {
            // enabled = 0 selects houses not yet enabled; the seeded data starts every house
            // except Piggy Bank this way.
            returnVal = db.query("houses", null,"enabled = 0", null, null, null, null);
        } catch (Exception ex) {
        }

        return returnVal;
    }

    public synchronized Cursor queryPlant(int id) {
        Cursor returnVal = null;

        try {
            // The id is concatenated into the SQL; a missing id gives an empty cursor, not null.
            returnVal = db.query("plantlist", null,"_id = " + id, null, null, null, null);
        } catch (Exception ex) {
        }

        return returnVal;
    }

    /**
     * Same bound-argument image lookup as queryByImage, against the creature catalogue instead of
     * houses.
     */
    public synchronized Cursor queryCreatureByImage(String bmpName) {
        try {
            return db.query("creatureslist", null,"image = ?", new String[]{bmpName}, null, null, null);
        } catch (Exception ex) {
        	Log.e("error",String.valueOf(ex));
            return null;
        }
    }


    public synchronized void deletePlantPosition(float angle) {
        // Uses the same widened-double text as queryByAngle so the value matches what
        // insertPlantPosition stored.
        db.delete("plantpositions","angle=?", new String[]{String.valueOf((double) angle)});
    }

    public synchronized Cursor queryHouseStatus() {
        Cursor returnVal = null;

        try {
            // Projects only enabled, angle and started, so callers read them at indices 0, 1 and
            // 2.
            returnVal = db.query("houses", new String[]{"enabled","angle","started"}, null, null, null, null, null);
        } catch (Exception ex) {
        }

        return returnVal;
    }

    public synchronized Cursor queryPlantPositionByAngle(float angle) {
        Cursor returnVal = null;

        try {
            returnVal = db.query("plantpositions", null,"angle = ?", new String[]{String.valueOf((double) angle)}, null, null, null);
        } catch (Exception ex) {
        }

        return returnVal;
    }

    public synchronized void activateCreature(String image){
    	Cursor cursor = null;

    	try{
    		// Copies the first catalogue row with this image into creaturesactive, so each call
    		// adds one more active copy with its own new _id. Indices 1 to 6 follow the
    		// creatureslist column order after _id.
    		cursor = db.query("creatureslist", null,"image = ?", new String[]{image}, null, null, null);
    	}catch(Exception ex){
    	}

		cursor.moveToFirst();

    	ContentValues cv = new ContentValues();
        cv.put("name", cursor.getString(1));
        cv.put("image", cursor.getString(2));
        cv.put("cash", cursor.getInt(3));
        cv.put("density", cursor.getFloat(4));
        cv.put("bounce", cursor.getFloat(5));
        cv.put("friction", cursor.getFloat(6));
        cursor.close();

        db.insert("creaturesactive", null, cv);

    }

    public synchronized Cursor queryPlantPositions() {

        Cursor returnVal = null;

        try {
            // Returns every placed plant; no ORDER BY is given, so no order is declared.
            returnVal = db.query("plantpositions", null,null, null, null, null, null);
        } catch (Exception ex) {
        }

        return returnVal;
    }

    public synchronized boolean removeActiveCreature(String image){
    	Cursor cursor = null;

    	try{
    		cursor = db.query("creaturesactive", null,"image = ?", new String[]{image}, null, null, null);
    	}catch(Exception ex){
    	}

		// Deletes only the first matching active row, so one call removes a single copy; returns
		// false when none exist.
		boolean returnVal = cursor.moveToFirst();

    	if(returnVal){
    		int id = cursor.getInt(0);
    		db.delete("creaturesactive","_id=" + id,null);
    	}
    	cursor.close();

    	return returnVal;
    }

    public synchronized int countActiveCreatures(String image){
    	// Counts the active copies for this image; with none the count is 0.
    	Cursor cursor = db.query("creaturesactive", null,"image = ?", new String[]{image}, null, null, null);
    	int count = cursor.getCount();
    	cursor.close();
		return count;
    }

    public synchronized Cursor queryPlantList() {
        Cursor returnVal = null;

        try {
            returnVal = db.query("plantlist", null,null, null, null, null, null);
        } catch (Exception ex) {
        }

        return returnVal;
    }

    public synchronized Cursor queryActiveCreatures() {
        Cursor returnVal = null;

        try {
            returnVal = db.query("creaturesactive", null,null, null, null, null, null);
        } catch (Exception ex) {
        }

        return returnVal;
    }

    public synchronized Cursor queryScore() {
        Cursor returnVal = null;

        try {
            // Returns every score row; callers read the first, which onCreate seeds with 500
            // points and 20 cash.
            returnVal = db.query("score", null,null, null, null, null, null);
        } catch (Exception ex) {
        }

        return returnVal;
    }

	/**
	 * Creates and seeds the schema. The insert helpers take the database handed to onCreate or
	 * onUpgrade, because these run inside getWritableDatabase before open assigns the outer db
	 * field.
	 */
	private class GameDatabaseHelper extends SQLiteOpenHelper {

        public GameDatabaseHelper(Context context) {
            // Version 18 decides whether onUpgrade runs for an existing file; raising it reseeds
            // plantlist on the next open.
            super(context, "cuteplanet", null, 18);
        }

        public void insertScore(SQLiteDatabase database, int points,int cash,long date) {
            ContentValues cv = new ContentValues();
            cv.put("points",points);
            cv.put("cash",cash);
            cv.put("date", date);
            database.insert("score", null, cv);
        }

        public void insertCreature(SQLiteDatabase database,String name,String image,int cash,float density,float bounce,float friction){
        	ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("image", image);
            cv.put("cash", cash);
            cv.put("density",density);
            cv.put("bounce",bounce);
            cv.put("friction",friction);
            database.insert("creatureslist", null, cv);
        }

        public void insertPlant(SQLiteDatabase database,String name,String image, int price, int cash) {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("image", image);
            cv.put("price", price);
            cv.put("cash", cash);
            database.insert("plantlist", null, cv);
        }
        
        public void insertHouse(SQLiteDatabase database,String house,String image, int enabled, int finished,float angle,int points,int days, long started) {
            ContentValues cv = new ContentValues();
            cv.put("house",house);
            cv.put("image",image);
            cv.put("enabled",enabled);
            cv.put("finished",finished);
            cv.put("angle",angle);
            cv.put("points",points);
            cv.put("days",days);
            cv.put("started",started);
            database.insert("houses", null,cv);
        }
        
        @Override
        public void onCreate(SQLiteDatabase database) {
            // houses keeps each building's enabled and finished flags, its angle and start time,
            // and the points and days values from the seed rows.
            database.execSQL( "CREATE TABLE houses " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "house VARCHAR, " +
                    "image VARCHAR, " +
                    "enabled INTEGER, " +
                    "finished INTEGER, " +
                    "angle REAL, " +
                    "points INTEGER, " +
                    "days INTEGER, " +
                    "started BIGINT);");

            // Only Piggy Bank starts enabled and placed at 307; every other house starts disabled
            // with angle -1, and every house has a started time of 0.
            insertHouse(database,"Piggy Bank","0.png", 1, 1, 307f,0,0,0);
            insertHouse(database,"House","1.png", 0, 1, -1,100,0,0);
            insertHouse(database,"Toy Store","2.png", 0, 0, -1,300,5,0);
            insertHouse(database,"Flower Shop","3.png", 0, 0, -1,500,15,0);
            insertHouse(database,"Cafe","4.png", 0, 0, -1,800,30,0);
            insertHouse(database,"Ice Cream Shop","5.png", 0, 0, -1,1200,50,0);
            insertHouse(database,"Pet Shop","6.png", 0, 0, -1,2000,50,0);

            database.execSQL( "CREATE TABLE plantlist " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR, " +
                    "image VARCHAR, " +
                    "price INTEGER, " +
                    "cash INTEGER);");

            // Placed plants copy their catalogue fields and use the angle itself as the primary
            // key, so at most one plant sits at any angle.
            database.execSQL( "CREATE TABLE plantpositions " +
                    "(angle REAL PRIMARY KEY, " +
                    "name VARCHAR, " +
                    "image VARCHAR, " +
                    "price INTEGER, " +
                    "cash INTEGER);");

            // Rows keep the order of these calls, so AUTOINCREMENT gives Evergreen Shrub _id 1
            // through Tiny Bridge _id 24; queryPlant looks rows up by that id.
            insertPlant(database,"Evergreen Shrub","1.png",20,0);
            insertPlant(database,"Teddy Tree","2.png",20,2);
            insertPlant(database,"Flowers","3.png",30,0);
            insertPlant(database,"Flower Garden","4.png",30,2);
            insertPlant(database,"Oak Tree","5.png",30,0);
            insertPlant(database,"Apple Tree","6.png",50,0);
            insertPlant(database,"Fir Tree","9.png",50,0);
            insertPlant(database,"Heart Tree","7.png",50,2);
            insertPlant(database,"Blooming Bush","19.png",50,5);
            insertPlant(database,"Tree Trio","21.png",100,0);
            insertPlant(database,"Cacti Duo","12.png",100,0);
            insertPlant(database,"Sakura Tree","8.png",100,5);
            insertPlant(database,"Palm Trees","10.png",100,5);
            insertPlant(database,"Bonsai Tree","11.png",100,5);

            insertPlant(database,"Water Fountain","13.png",0,10);
            insertPlant(database,"Green Dolphins","14.png",50,10);
            insertPlant(database,"Cupid Statue","15.png",150,0);
            insertPlant(database,"Kitty Statue","16.png",150,10);
            insertPlant(database,"Bunny Surprise","20.png",300,10);
            insertPlant(database,"Sunflowers","17.png",500,15);
            insertPlant(database,"Balloon Stand","18.png",1000,20);
            insertPlant(database,"Animal Flags","22.png",300,10);
            insertPlant(database,"Mushrooms!","23.png",500,0);
            insertPlant(database,"Tiny Bridge","24.png",0,30);

            database.execSQL( "CREATE TABLE score " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "points INTEGER, " +
                    "cash INTEGER, " +
                    "date BIGINT);");
            // The one score row gets _id 1, the row updateScore writes.
            insertScore(database,500,20,System.currentTimeMillis());

            database.execSQL( "CREATE TABLE creatureslist " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR, " +
                    "image VARCHAR, " +
                    "cash INTEGER, " +
                    "density REAL, " +
                    "bounce REAL, " +
                    "friction REAL);");
            // The catalogue holds six creatures; activateCreature copies a row from here by its
            // image name.
            insertCreature(database,"Naughty Monkey","1.png", 5, 2.0f, 0.97f, 0.5f);
            insertCreature(database,"Teddy Bear","2.png", 5, 1.5f, 0.95f, 0.5f);
            insertCreature(database,"Hoppy Bunny","3.png", 5, 2.0f, 0.98f, 0.5f);
            insertCreature(database,"Kitty Cat","4.png", 5, 1.0f, 0.96f, 0.5f);
            insertCreature(database,"Chill Penguin","5.png", 5, 0.8f, 0.95f, 0.5f);
            insertCreature(database,"Fat Panda","6.png", 10, 1.0f, 0.90f, 0.5f);

            // Same columns as creatureslist, so activated rows copy across field by field.
            database.execSQL( "CREATE TABLE creaturesactive " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR, " +
                    "image VARCHAR, " +
                    "cash INTEGER, " +
                    "density REAL, " +
                    "bounce REAL, " +
                    "friction REAL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

            // Only plantlist is dropped and rebuilt; houses, plantpositions, score and both
            // creature tables keep their rows across upgrades, whatever oldVersion was.
            database.execSQL( "DROP TABLE IF EXISTS 'plantlist'");

            database.execSQL("CREATE TABLE plantlist " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR, " +
                    "image VARCHAR, " +
                    "price INTEGER, " +
                    "cash INTEGER);");

            // Reinserted in the same order as in onCreate, and dropping the table resets its
            // AUTOINCREMENT sequence, so each plant gets the same _id as on a fresh install.
            insertPlant(database,"Evergreen Shrub","1.png",20,0);
            insertPlant(database,"Teddy Tree","2.png",20,2);
            insertPlant(database,"Flowers","3.png",30,0);
            insertPlant(database,"Flower Garden","4.png",30,2);
            insertPlant(database,"Oak Tree","5.png",30,0);
            insertPlant(database,"Apple Tree","6.png",50,0);
            insertPlant(database,"Fir Tree","9.png",50,0);
            insertPlant(database,"Heart Tree","7.png",50,2);
            insertPlant(database,"Blooming Bush","19.png",50,5);
            insertPlant(database,"Tree Trio","21.png",100,0);
            insertPlant(database,"Cacti Duo","12.png",100,0);
            insertPlant(database,"Sakura Tree","8.png",100,5);
            insertPlant(database,"Palm Trees","10.png",100,5);
            insertPlant(database,"Bonsai Tree","11.png",100,5);

            insertPlant(database,"Water Fountain","13.png",0,10);
            insertPlant(database,"Green Dolphins","14.png",50,10);
            insertPlant(database,"Cupid Statue","15.png",150,0);
            insertPlant(database,"Kitty Statue","16.png",150,10);
            insertPlant(database,"Bunny Surprise","20.png",300,10);
            insertPlant(database,"Sunflowers","17.png",500,15);
            insertPlant(database,"Balloon Stand","18.png",1000,20);
            insertPlant(database,"Animal Flags","22.png",300,10);
            insertPlant(database,"Mushrooms!","23.png",500,0);
            insertPlant(database,"Tiny Bridge","24.png",0,30);

        }

    }
}
