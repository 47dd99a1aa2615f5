package moco.p2s.client.protocol.data;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * Enum mit den Datentypen anhand derer sich das Programm auf low-level orientiert
 */
public enum Datatype {
	string, 
	number,
	date,
	blob;
	
	private static final List<Integer> STRING_TYPES = Arrays.asList(new Integer[]{Types.CHAR, Types.CLOB, Types.LONGVARCHAR, Types.VARCHAR});
	private static final List<Integer> NUMBER_TYPES = Arrays.asList(new Integer[]{Types.BIGINT, Types.BIT, Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.REAL, Types.SMALLINT, Types.TINYINT});
	private static final List<Integer> DATE_TYPES = Arrays.asList(new Integer[]{Types.DATE, Types.TIME, Types.TIMESTAMP});
	private static final List<Integer> BLOB_TYPES = Arrays.asList(new Integer[]{Types.BINARY, Types.BLOB, Types.LONGVARBINARY, Types.VARBINARY});
	
	/**
	 * Liefert den Datentyp eines ResultSets anhand der SQLType Konstanten
	 * @param dataType die Konstante aus java.sql.Types
	 * @return ein Datatype
	 */
	public static Datatype getDatatypeForSQLType(int dataType) {
		if(STRING_TYPES.contains(dataType)) {
			return Datatype.string;
		} else if(NUMBER_TYPES.contains(dataType)) {
			return Datatype.number;
		} else if(DATE_TYPES.contains(dataType)) {
			return Datatype.date;
		} else if(BLOB_TYPES.contains(dataType)) {
			return Datatype.blob;
		}
		return null;
	}
}
