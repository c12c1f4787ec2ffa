/*
 * Employee model whose department relation matches its departmentId against Department ids and is
 * loaded by default through @EagerLoad. getDepartment returns that department, or null when none
 * matches, as for Soa's 9.
 */
package mg.daoherana.example;

import java.sql.Connection;

import mg.daoherana.DaoHerana;
import mg.daoherana.relations.BelongsTo;
import mg.daoherana.relations.EagerLoad;

@BelongsTo(model = Department.class, parentKeyGetter = "getDepartmentId", foreignKeyGetter = "getId", relationName = "department")
@EagerLoad("department")
public class Employee extends DaoHerana {
    private int id;
    private String name;
    private int departmentId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public Department getDepartment(Connection con) {
        return belongsTo("department", con);
    }

    /**
     * Lists of employees therefore print as their names, e.g. [Rakoto, Rabe].
     */
    @Override
    public String toString() {
        return name;
    }
}
