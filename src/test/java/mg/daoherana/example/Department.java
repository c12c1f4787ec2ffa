/*
 * Department model whose employees relation links its id to each Employee's departmentId;
 * getEmployees fetches that list through hasMany, which the tests show is cached per object.
 */
package mg.daoherana.example;

import java.sql.Connection;
import java.util.ArrayList;

import mg.daoherana.DaoHerana;
import mg.daoherana.relations.HasMany;

@HasMany(model = Employee.class, parentKeyGetter = "getId", foreignKeyGetter = "getDepartmentId", relationName = "employees")
public class Department extends DaoHerana {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Employee> getEmployees(Connection con) {
        return hasMany("employees", con);
    }

    /**
     * Printing a department shows only its name, e.g. Sales.
     */
    @Override
    public String toString() {
        return name;
    }
}
