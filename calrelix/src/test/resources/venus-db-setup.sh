#!/usr/bin/env bash
# Creates the MariaDB user of MySqlConnector (licence type DEVELOPMENT) with the defaults of its
# system properties (venus.mysql.user venus, venus.mysql.password empty: a local development
# database), allowed to create and drop the program's databases: licences, meta_<key> and
# org_<fingerprint>. Run as root after MariaDB is up; safe to run again.
set -euo pipefail

mysql <<'SQL'
CREATE USER IF NOT EXISTS 'venus'@'localhost';
GRANT ALL PRIVILEGES ON `licences`.* TO 'venus'@'localhost';
GRANT ALL PRIVILEGES ON `meta\_%`.* TO 'venus'@'localhost';
GRANT ALL PRIVILEGES ON `org\_%`.* TO 'venus'@'localhost';
SQL
