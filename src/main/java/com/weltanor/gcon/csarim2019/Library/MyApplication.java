package com.weltanor.gcon.csarim2019.Library;

import android.app.Application;

import java.io.IOException;
import java.sql.SQLException;

public class MyApplication extends Application {

    // the tables are downloaded at every resume until the user is registered
    public boolean justStarted = true;

    @Override
    public void onCreate() {
        super.onCreate();

        // copy the database from the assets on the first start
        DatabaseHandler database = DatabaseHandler.getInstance(this);
        try {
            database.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        database.close();
    }
}
