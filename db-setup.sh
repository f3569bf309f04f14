#!/bin/sh
# Installs PostgreSQL when missing, lets local connections in (trust on 127.0.0.1 and ::1),
# starts it on 5432 and loads the schema into the database aiopsdb. Safe to run again.
set -e
if ! ls /usr/lib/postgresql/*/bin/pg_ctl >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
VER=$(ls /usr/lib/postgresql | sort -n | tail -1)
[ -d /etc/postgresql/$VER/main ] || pg_createcluster $VER main
HBA=/etc/postgresql/$VER/main/pg_hba.conf
if ! grep -q '^host all all 127.0.0.1/32 trust' $HBA; then
  sed -i '1i host all all 127.0.0.1/32 trust\nhost all all ::1/128 trust' $HBA
fi
pg_ctlcluster $VER main status >/dev/null 2>&1 && pg_ctlcluster $VER main reload || pg_ctlcluster $VER main start
psql -h 127.0.0.1 -U postgres -tc "SELECT 1 FROM pg_database WHERE datname='aiopsdb'" | grep -q 1 || psql -h 127.0.0.1 -U postgres -c "CREATE DATABASE aiopsdb"
psql -q -h 127.0.0.1 -U postgres -d aiopsdb -f "$(dirname "$0")/src/main/resources/schema.sql"
