/*
 * Checks relation loading against an H2 database that each test builds anew, holding two
 * departments and three employees from Example.open. Bulk loads through getAll and lazy loads
 * through hasMany and belongsTo are checked against rows changed after the load. An unchanged
 * result shows the relation was filled or cached earlier; a changed one shows a fresh read.
 */
package mg.daoherana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import mg.daoherana.example.Department;
import mg.daoherana.example.Employee;
import mg.daoherana.example.Example;
import mg.daoherana.relations.BelongsTo;
import mg.daoherana.relations.EagerLoad;
import mg.daoherana.relations.HasMany;
import mg.daoherana.utils.DaoRelation;
import mg.daoherana.utils.DaoRelation.RelationType;

class DaoHeranaTest {

    /**
     * Reads the Employee table through a view. Its relations are defined in code, and its
     * annotations name getters that do not exist; its eager load leads back to itself.
     */
    @HasMany(model = Coworker.class, parentKeyGetter = "getDepartmentId", foreignKeyGetter = "getMissing", relationName = "missingMany")
    @BelongsTo(model = Department.class, parentKeyGetter = "getMissing", foreignKeyGetter = "getId", relationName = "missingOne")
    @EagerLoad("coworkers")
    public static class Coworker extends Employee {
        /**
         * Matches a coworker to the department whose id equals its departmentId; Soa's 9 matches
         * no department, so this relation yields null for her.
         */
        static final DaoRelation<Coworker, Department> DEPARTMENT = new DaoRelation<>(RelationType.belongsTo,
                Department.class, (e, d) -> ((Coworker) e).getDepartmentId() == ((Department) d).getId(), "dept");
        /**
         * Relates each coworker to every coworker sharing its departmentId, itself included:
         * Rakoto gets Rakoto and Rabe, Soa gets only herself.
         */
        static final DaoRelation<Coworker, Coworker> COWORKERS = new DaoRelation<>(RelationType.hasMany,
                Coworker.class, (e, c) -> ((Coworker) e).getDepartmentId() == ((Coworker) c).getDepartmentId(), "coworkers");

        /**
         * Adds these two relations to the ones the annotations declare; the tests look up names
         * from both sources on the same object.
         */
        @Override
        protected DaoRelation<? extends DaoHerana, ? extends DaoHerana>[] getRelation() {
            // Java cannot create an array of a parameterized type, so a raw DaoRelation array is
            // built.
            return new DaoRelation[] { DEPARTMENT, COWORKERS };
        }
    }

    private Connection con;

    /**
     * Each test gets its own database, so inserts and deletes in one test never reach another.
     */
    @BeforeEach
    void open() throws SQLException {
        con = Example.open();
        // Gives the Employee rows the name Coworker, which reads through new Coworker() rely on.
        con.createStatement().execute("CREATE VIEW Coworker AS SELECT * FROM Employee");
    }

    @AfterEach
    void close() throws SQLException {
        // Closing the only connection to the unnamed in-memory database also discards that
        // database.
        con.close();
    }

    /**
     * Reads every row with an empty condition and returns the one at the given index, cast
     * unchecked. The tests count on insertion order, so index 0 is Sales or Rakoto and index 2 is
     * Soa.
     */
    private <T extends DaoHerana> T readOne(T model, int row) {
        return (T) model.read("", con).get(row);
    }

    private void addSalesEmployee() throws SQLException {
        // Adds a third employee to department 1 after a load: a cached list still has size 2,
        // while a fresh read has 3.
        Example.insert(con, "INSERT INTO Employee VALUES (?, ?, ?)", 4, "Hery", 1);
    }

    @Test
    void getAllFillsHasManyForEveryRowFromOneLoad() throws SQLException {
        DaoHerana[] rows = new Department().getAll(new String[] { "employees" }, con);
        assertEquals(Department[].class, rows.getClass());
        Department sales = (Department) rows[0];
        addSalesEmployee();
        // Hery was added after getAll yet is absent, so the list was filled by getAll, not by a
        // new query.
        assertEquals("[Rakoto, Rabe]", sales.getEmployees(con).toString());
        // Legal has no employee and gets an empty list rather than null.
        assertEquals(List.of(), ((Department) rows[1]).getEmployees(con));
    }

    @Test
    void getAllFillsBelongsToWithNullWhereNothingMatches() throws SQLException {
        // The unknown name raises nothing. Deleting every department afterwards shows the
        // belongsTo values were filled during getAll.
        Employee[] employees = new Employee().getAll(new String[] { "department", "unknown" }, con);
        con.createStatement().execute("DELETE FROM Department");
        assertEquals("Sales", employees[0].getDepartment(con).getName());
        assertNull(employees[2].getDepartment(con));
    }

    @Test
    void getAllWithoutNamesFillsTheEagerLoads() throws SQLException {
        // Without names, getAll loads the relations named by @EagerLoad, or by setEagerLoads when
        // it was called, as the checks after the later deletes and insert show.
        Employee[] employees = new Employee().getAll(con);
        Department model = new Department();
        model.setEagerLoads(new ArrayList<>(List.of("employees")));
        Department[] departments = model.getAll(con);
        // Coworker's eager load relates it to itself, and the call still completes.
        Coworker[] coworkers = new Coworker().getAll(con);
        con.createStatement().execute("DELETE FROM Department");
        addSalesEmployee();
        assertEquals("Sales", employees[1].getDepartment(con).getName());
        assertEquals(2, departments[0].getEmployees(con).size());
        assertEquals("[Rakoto, Rabe]", coworkers[0].hasMany("coworkers", con).toString());
    }

    @Test
    void hasManyLoadsOnceThenReturnsTheCachedList() throws SQLException {
        Department sales = readOne(new Department(), 0);
        assertEquals("[Rakoto, Rabe]", sales.getEmployees(con).toString());
        addSalesEmployee();
        assertEquals(2, sales.getEmployees(con).size());
        // A newly read Sales sees Hery and returns 3, while the earlier object kept its cached 2.
        assertEquals(3, readOne(new Department(), 0).getEmployees(con).size());
    }

    @Test
    void belongsToLoadsOnceAndCachesNull() throws SQLException {
        assertEquals("Sales", readOne(new Employee(), 0).getDepartment(con).getName());
        Employee soa = readOne(new Employee(), 2);
        assertNull(soa.getDepartment(con));
        Example.insert(con, "INSERT INTO Department VALUES (?, ?)", 9, "Finance");
        // The cached null is kept even though a department 9 now exists.
        assertNull(soa.getDepartment(con));
    }

    @Test
    void relationsFromGetRelationWorkByNameAndDirectly() {
        Coworker rakoto = readOne(new Coworker(), 0);
        assertEquals("Sales", rakoto.<Department>belongsTo("dept", con).getName());
        assertEquals("[Rakoto, Rabe]", rakoto.hasMany("coworkers", con).toString());
        Coworker soa = readOne(new Coworker(), 2);
        // Passing the DaoRelation object itself works the same as passing its name.
        assertNull(soa.belongsTo(Coworker.DEPARTMENT, con));
        assertEquals("[Soa]", soa.hasMany(Coworker.COWORKERS, con).toString());
    }

    @Test
    void unknownRelationThrowsAndMissingGetterMatchesNothing() {
        Coworker rakoto = readOne(new Coworker(), 0);
        // A name found in neither the annotations nor getRelation throws a RuntimeException with
        // this message, for both relation kinds.
        assertEquals("Relation not found", assertThrows(RuntimeException.class, () -> rakoto.hasMany("boss", con)).getMessage());
        assertEquals("Relation not found", assertThrows(RuntimeException.class, () -> rakoto.belongsTo("boss", con)).getMessage());
        // missingMany and missingOne use getMissing, which Coworker lacks; instead of throwing,
        // hasMany gives an empty list and belongsTo gives null.
        assertEquals(List.of(), rakoto.hasMany("missingMany", con));
        assertNull(rakoto.belongsTo("missingOne", con));
    }
}
