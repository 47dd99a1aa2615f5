package com.mc.framework.synchro.protocol;

import android.database.sqlite.SQLiteStatement;

import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

import java.util.Locale;

import moco.p2s.client.protocol.data.Data;
import moco.p2s.client.protocol.data.DataDefinition;
import moco.p2s.client.protocol.data.DataDefinitionList;
import moco.p2s.client.protocol.data.DataList;
import moco.p2s.client.protocol.data.Datatype;
import moco.p2s.client.protocol.update.impl.AbstractUpdateProtocol;

/**
 * The update protocol on the app's database: a reset recreates the database and forgets the data
 * versions, SQL runs through SQLite.
 */
public class AndroidUpdateProtocol extends AbstractUpdateProtocol {

    @Override
    protected void resetDatabase() {
        Database.recreateDatabase();
        McApplication.getDataVersionProvider().reset();
    }

    /**
     * A select gives its rows, other SQL one row RESULTS with the number of changed rows.
     */
    @Override
    protected DataList updateDatabase(String sql) {
        if (sql.trim().toLowerCase(Locale.US).startsWith("select")) {
            return AndroidDataProtocol.query(sql);
        }
        SQLiteStatement statement = Database.getDatabase().compileStatement(sql);
        try {
            DataDefinitionList dataDefinitionList = new DataDefinitionList();
            dataDefinitionList.add(new DataDefinition("results", Datatype.number));
            DataList dataList = new DataList(dataDefinitionList);
            dataList.add(new Data(dataDefinitionList, new Object[] { statement.executeUpdateDelete() }));
            return dataList;
        } finally {
            statement.close();
        }
    }
}
