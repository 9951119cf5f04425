-- The package EMP_PKG of scott (a schema owned by it) and the table its statements use. Re-runnable.
CREATE SCHEMA IF NOT EXISTS emp_pkg AUTHORIZATION scott;
DROP TABLE IF EXISTS scott.emp;
CREATE TABLE scott.emp (id integer, name varchar(30), sal numeric);
INSERT INTO scott.emp VALUES (1, 'SMITH', 800), (2, 'KING', 5000);
ALTER TABLE scott.emp OWNER TO scott;
DROP FUNCTION IF EXISTS emp_pkg.raise(numeric, numeric), emp_pkg.split(varchar), emp_pkg.bump(integer, integer), emp_pkg.describe(numeric), emp_pkg.describe(varchar), emp_pkg.describe(integer);
CREATE FUNCTION emp_pkg.raise(sal numeric, pct numeric) RETURNS numeric LANGUAGE sql AS 'SELECT sal * (100 + pct) / 100';
CREATE FUNCTION emp_pkg.split(full_name varchar, OUT first_name varchar, OUT last_name varchar) LANGUAGE sql AS 'SELECT split_part(full_name, '' '', 1), split_part(full_name, '' '', 2)';
CREATE FUNCTION emp_pkg.bump(INOUT counter integer, step integer) LANGUAGE sql AS 'SELECT counter + step';
CREATE FUNCTION emp_pkg.describe(n numeric) RETURNS varchar LANGUAGE sql AS 'SELECT ''number '' || n';
CREATE FUNCTION emp_pkg.describe(s varchar) RETURNS varchar LANGUAGE sql AS 'SELECT ''text '' || s';
CREATE FUNCTION emp_pkg.describe(i integer) RETURNS varchar LANGUAGE sql AS 'SELECT ''integer '' || i';
ALTER FUNCTION emp_pkg.raise(numeric, numeric) OWNER TO scott;
ALTER FUNCTION emp_pkg.split(varchar) OWNER TO scott;
ALTER FUNCTION emp_pkg.bump(integer, integer) OWNER TO scott;
ALTER FUNCTION emp_pkg.describe(numeric) OWNER TO scott;
ALTER FUNCTION emp_pkg.describe(varchar) OWNER TO scott;
ALTER FUNCTION emp_pkg.describe(integer) OWNER TO scott;
