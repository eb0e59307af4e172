-- The saved log patterns of each org. The same statement runs on H2, MariaDB and PostgreSQL.
CREATE TABLE IF NOT EXISTS applogmypattern (
    org_id INTEGER,
    pattern VARCHAR(1024),
    last_updated TIMESTAMP
);
