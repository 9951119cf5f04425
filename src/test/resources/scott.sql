-- The user scott (password tiger) and the types of its schema. Re-runnable.
DO $$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'scott') THEN CREATE ROLE scott LOGIN PASSWORD 'tiger'; END IF; END $$;
CREATE SCHEMA IF NOT EXISTS scott AUTHORIZATION scott;
DROP TYPE IF EXISTS scott.person;
DROP TYPE IF EXISTS scott.address;
DROP DOMAIN IF EXISTS scott.num_list CASCADE;
CREATE TYPE scott.address AS (street varchar(40), city varchar(30), zip integer);
CREATE DOMAIN scott.num_list AS numeric[];
CREATE TYPE scott.person AS (name varchar(30), home scott.address, lucky scott.num_list);
ALTER TYPE scott.address OWNER TO scott;
ALTER DOMAIN scott.num_list OWNER TO scott;
ALTER TYPE scott.person OWNER TO scott;
