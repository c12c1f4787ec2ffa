/*
 * Builds a fresh in-memory H2 database of departments and employees, inserts rows through
 * parameterized statements, and in main prints both sides of the relation. The seed data covers
 * the edge cases the relations must handle: an empty one-to-many and a dangling foreign key.
 */
package mg.daoherana.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/** Prints each department with its employees, then each employee with its department. */
public class Example {

    /** A new in-memory database holding a department with no employee and an employee whose department does not exist. */
    public static Connection open() throws SQLException {
        // An unnamed in-memory URL gives each connection its own private database, so every call
        // starts from the same seed rows.
        Connection con = DriverManager.getConnection("jdbc:h2:mem:");
        try (Statement st = con.createStatement()) {
            st.execute("CREATE TABLE Department (id INT PRIMARY KEY, name VARCHAR(50))");
            st.execute("CREATE TABLE Employee (id INT PRIMARY KEY, name VARCHAR(50), departmentId INT)");
        }
        // Legal, id 2, will have no employee, so its employee list is empty.
        insert(con, "INSERT INTO Department VALUES (?, ?)", 1, "Sales");
        insert(con, "INSERT INTO Department VALUES (?, ?)", 2, "Legal");
        insert(con, "INSERT INTO Employee VALUES (?, ?, ?)", 1, "Rakoto", 1);
        insert(con, "INSERT INTO Employee VALUES (?, ?, ?)", 2, "Rabe", 1);
        // Soa refers to department 9, which does not exist, so her department resolves to null.
        insert(con, "INSERT INTO Employee VALUES (?, ?, ?)", 3, "Soa", 9);
        return con;
    }

    public static void insert(Connection con, String sql, Object... values) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1, hence i + 1.
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        }
    }

    public static void main(String[] args) throws SQLException {
        try (Connection con = open()) {
            // One getAll call fills the employees of every department, so the loop prints cached
            // lists: "Sales: [Rakoto, Rabe]" and "Legal: []".
            Department[] departments = new Department().getAll(new String[] { "employees" }, con);
            for (Department department : departments) {
                System.out.println(department + ": " + department.getEmployees(con));
            }
            // No names are given, so Employee's @EagerLoad fills the department of each row.
            Employee[] employees = new Employee().getAll(con);
            for (Employee employee : employees) {
                // For Soa the department is null, which the string concatenation prints as "Soa ->
                // null".
                System.out.println(employee + " -> " + employee.getDepartment(con));
            }
        }
    }
}
