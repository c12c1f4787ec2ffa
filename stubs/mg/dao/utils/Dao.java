// Stand-in for the maker's separate DAO library, which no registry serves: only what DaoHerana
// calls. It reads the rows of the table named after the model's class into new instances of it.
package mg.dao.utils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Dao {

    public Dao() {
    }

    /**
     * One new instance of this class per row of "SELECT * FROM simple class name condition", with
     * each field whose name matches a column label, ignoring case, set to that column's value; a SQL
     * NULL leaves the field at its default, so a primitive field can read a nullable column.
     */
    public List<Object> read(String condition, Connection con) {
        List<Object> rows = new ArrayList<>();
        try (Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM " + getClass().getSimpleName() + " " + condition)) {
            ResultSetMetaData meta = rs.getMetaData();
            Field[] fields = new Field[meta.getColumnCount() + 1];
            for (int i = 1; i < fields.length; i++) {
                fields[i] = findField(meta.getColumnLabel(i));
                if (fields[i] != null) fields[i].setAccessible(true);
            }
            while (rs.next()) {
                Object row = getClass().getConstructor().newInstance();
                for (int i = 1; i < fields.length; i++) {
                    Object value = rs.getObject(i);
                    if (fields[i] != null && value != null) fields[i].set(row, value);
                }
                rows.add(row);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private Field findField(String column) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(column)) return field;
            }
        }
        return null;
    }
}
