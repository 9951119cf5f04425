-- Stand-in for the target database's dictionary views (ALL_TYPES, ALL_TYPE_ATTRS,
-- ALL_COLL_TYPES, ALL_OBJECTS, ALL_ARGUMENTS), computed from PostgreSQL's catalog.
-- A composite type is an OBJECT type, a domain over an array a COLLECTION; a schema other than
-- its owner's own, holding functions, is a PACKAGE of that owner. Names are upper case.
-- Load it with: psql -h localhost -U postgres -d test -v ON_ERROR_STOP=1 -q -f stubs/dictionary.sql
START TRANSACTION;
SET LOCAL client_min_messages = warning;
DO $$ BEGIN PERFORM pg_advisory_xact_lock(7310); END $$;

DROP VIEW IF EXISTS all_arguments, all_objects, all_coll_types, all_type_attrs, all_types,
  dict_type_names;

-- the dictionary name of every PostgreSQL type: OWNER null for a built-in one
CREATE VIEW dict_type_names AS
SELECT y.oid,
       CASE WHEN n.nspname NOT IN ('pg_catalog', 'information_schema') THEN upper(n.nspname) END
         AS owner,
       CASE WHEN n.nspname NOT IN ('pg_catalog', 'information_schema') THEN upper(y.typname)
            ELSE CASE y.typname
              WHEN 'numeric' THEN 'NUMBER' WHEN 'int2' THEN 'INTEGER' WHEN 'int4' THEN 'INTEGER'
              WHEN 'int8' THEN 'INTEGER' WHEN 'float4' THEN 'REAL' WHEN 'float8' THEN 'FLOAT'
              WHEN 'varchar' THEN 'VARCHAR2' WHEN 'text' THEN 'VARCHAR2' WHEN 'bpchar' THEN 'CHAR'
              WHEN 'bytea' THEN 'RAW' WHEN 'date' THEN 'DATE' WHEN 'timestamp' THEN 'TIMESTAMP'
              WHEN 'timestamptz' THEN 'TIMESTAMP WITH TIME ZONE'
              ELSE upper(y.typname) END
       END AS name
  FROM pg_type y JOIN pg_namespace n ON n.oid = y.typnamespace;

CREATE VIEW all_types AS
SELECT upper(n.nspname) AS owner, upper(y.typname) AS type_name,
       CASE WHEN y.typtype = 'c' THEN 'OBJECT' ELSE 'COLLECTION' END AS typecode
  FROM pg_type y JOIN pg_namespace n ON n.oid = y.typnamespace
  LEFT JOIN pg_class c ON c.oid = y.typrelid
  LEFT JOIN pg_type b ON b.oid = y.typbasetype
 WHERE n.nspname NOT IN ('pg_catalog', 'information_schema') AND n.nspname NOT LIKE 'pg_toast%'
   AND ((y.typtype = 'c' AND c.relkind = 'c') OR (y.typtype = 'd' AND b.typcategory = 'A'));

CREATE VIEW all_type_attrs AS
SELECT upper(n.nspname) AS owner, upper(y.typname) AS type_name, upper(a.attname) AS attr_name,
       t.owner AS attr_type_owner, t.name AS attr_type_name,
       CASE WHEN a.atttypid IN (1042, 1043) AND a.atttypmod > 4 THEN a.atttypmod - 4 END AS length,
       CASE WHEN a.atttypid = 1700 AND a.atttypmod > 4 THEN (a.atttypmod - 4) >> 16 END
         AS precision,
       CASE WHEN a.atttypid = 1700 AND a.atttypmod > 4 THEN (a.atttypmod - 4) & 65535 END AS scale,
       a.attnum AS attr_no
  FROM pg_type y JOIN pg_namespace n ON n.oid = y.typnamespace
  JOIN pg_class c ON c.oid = y.typrelid AND c.relkind = 'c'
  JOIN pg_attribute a ON a.attrelid = c.oid AND a.attnum > 0 AND NOT a.attisdropped
  JOIN dict_type_names t ON t.oid = a.atttypid;

CREATE VIEW all_coll_types AS
SELECT upper(n.nspname) AS owner, upper(y.typname) AS type_name, 'TABLE'::text AS coll_type,
       t.owner AS elem_type_owner, t.name AS elem_type_name,
       CASE WHEN b.typelem IN (1042, 1043) AND y.typtypmod > 4 THEN y.typtypmod - 4 END AS length,
       CASE WHEN b.typelem = 1700 AND y.typtypmod > 4 THEN (y.typtypmod - 4) >> 16 END
         AS precision,
       CASE WHEN b.typelem = 1700 AND y.typtypmod > 4 THEN (y.typtypmod - 4) & 65535 END AS scale
  FROM pg_type y JOIN pg_namespace n ON n.oid = y.typnamespace
  JOIN pg_type b ON b.oid = y.typbasetype AND b.typcategory = 'A'
  JOIN dict_type_names t ON t.oid = b.typelem
 WHERE y.typtype = 'd';

-- the schemas that stand for packages, with their owner
CREATE VIEW all_objects AS
SELECT upper(r.rolname) AS owner, upper(n.nspname) AS object_name, 'PACKAGE'::text AS object_type
  FROM pg_namespace n JOIN pg_roles r ON r.oid = n.nspowner
 WHERE n.nspname <> r.rolname AND n.nspname NOT IN ('public', 'information_schema')
   AND n.nspname NOT LIKE 'pg\_%'
   AND EXISTS (SELECT 1 FROM pg_proc p WHERE p.pronamespace = n.oid);

CREATE VIEW all_arguments AS
WITH f AS (
  SELECT p.*, o.owner, o.object_name,
         rank() OVER (PARTITION BY p.pronamespace, p.proname ORDER BY p.oid) AS overload,
         coalesce('o' = ANY (p.proargmodes) OR 'b' = ANY (p.proargmodes)
                  OR 't' = ANY (p.proargmodes), false) AS has_out
    FROM pg_proc p JOIN pg_namespace n ON n.oid = p.pronamespace
    JOIN all_objects o ON o.object_name = upper(n.nspname)
)
SELECT f.owner, f.object_name AS package_name, upper(f.proname) AS object_name,
       f.overload::text AS overload, upper(nullif(a.name, '')) AS argument_name,
       a.pos::int AS position, t.name AS data_type,
       CASE a.mode WHEN 'o' THEN 'OUT' WHEN 'b' THEN 'IN/OUT' WHEN 't' THEN 'OUT' ELSE 'IN' END
         AS in_out,
       t.owner AS type_owner, CASE WHEN t.owner IS NOT NULL THEN t.name END AS type_name
  FROM f, unnest(coalesce(f.proallargtypes, f.proargtypes::oid[]), f.proargmodes, f.proargnames)
          WITH ORDINALITY AS a(typ, mode, name, pos)
  JOIN dict_type_names t ON t.oid = a.typ
UNION ALL
SELECT f.owner, f.object_name, upper(f.proname), f.overload::text, NULL, 0, t.name, 'OUT',
       t.owner, CASE WHEN t.owner IS NOT NULL THEN t.name END
  FROM f JOIN dict_type_names t ON t.oid = f.prorettype
 WHERE f.prorettype <> 'void'::regtype AND NOT f.has_out;

GRANT SELECT ON dict_type_names, all_types, all_type_attrs, all_coll_types, all_objects,
  all_arguments TO PUBLIC;
COMMIT;
