#!/usr/bin/env bash
# Installs (if missing) and starts MariaDB, then creates the blio database and user of
# se/calrelix/skalman/blio/dbaccess/dbproperties.xml and loads the schema. Run as root; safe to run again.
set -euo pipefail
schema="$(dirname "$0")/../../main/resources/se/calrelix/skalman/blio/dbaccess/blio-schema.sql"

command -v mysqld > /dev/null || command -v mariadbd > /dev/null \
    || DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server > /dev/null
mysqladmin ping > /dev/null 2>&1 || service mariadb start > /dev/null 2>&1 || (mysqld_safe > /dev/null 2>&1 &)
for i in $(seq 30); do mysqladmin ping > /dev/null 2>&1 && break; sleep 1; done

mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS blio CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'blio'@'localhost' IDENTIFIED BY 'blio';
GRANT ALL PRIVILEGES ON blio.* TO 'blio'@'localhost';
SQL
mysql blio < "$schema"
bash "$(dirname "$0")/venus-db-setup.sh"
