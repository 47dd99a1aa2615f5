package com.mc.framework.synchro.protocol;

import android.database.Cursor;

import com.mc.framework.db.Database;

import java.util.ArrayList;
import java.util.List;

import moco.p2s.client.protocol.data.Data;
import moco.p2s.client.protocol.data.DataDefinition;
import moco.p2s.client.protocol.data.DataDefinitionList;
import moco.p2s.client.protocol.data.DataList;
import moco.p2s.client.protocol.data.Datatype;
import moco.p2s.client.protocol.data.impl.DefaultDatabaseDataProtocol;
import moco.p2s.client.protocol.data.toServer.ToServerTask;

/**
 * The JDBC data protocol on the app's database. The rows for the server are read through SQLite itself,
 * because the SQLDroid result sets give no column types for an empty result or a null value, and no
 * numbers through getBigDecimal.
 */
public class AndroidDataProtocol extends DefaultDatabaseDataProtocol {

    @Override
    protected DataList toServerGetDataList(ToServerTask toServerTask) {
        return query(toServerTask.getSql());
    }

    /**
     * Runs the select on the app's database. A column is a number or a blob if all its values are, otherwise
     * a string.
     */
    public static DataList query(String sql) {
        Cursor cursor = Database.getDatabase().rawQuery(sql, null);
        try {
            int count = cursor.getColumnCount();
            Datatype[] types = new Datatype[count];
            List<Object[]> rows = new ArrayList<Object[]>();
            while (cursor.moveToNext()) {
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    Datatype type;
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            type = Datatype.number;
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            type = Datatype.number;
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            type = Datatype.blob;
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row[i] = cursor.getString(i);
                            type = Datatype.string;
                            break;
                        default:
                            continue;
                    }
                    types[i] = types[i] == null || types[i] == type ? type : Datatype.string;
                }
                rows.add(row);
            }

            DataDefinitionList dataDefinitionList = new DataDefinitionList();
            for (int i = 0; i < count; i++) {
                dataDefinitionList.add(new DataDefinition(cursor.getColumnName(i), types[i] == null ? Datatype.string : types[i]));
            }
            DataList dataList = new DataList(dataDefinitionList);
            for (Object[] row : rows) {
                dataList.add(new Data(dataDefinitionList, row));
            }
            return dataList;
        } finally {
            cursor.close();
        }
    }
}
