#!/usr/bin/env bash
# Builds and runs the tests: starts the local PostgreSQL cluster if it is down, creates the role
# and database "mdm" (password "mdm") if they are missing, then runs mvn verify. The tests load
# the schema themselves.
set -euo pipefail
cd "$(dirname "$0")"
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_ctlcluster "$version" main status >/dev/null 2>&1 || pg_ctlcluster "$version" main start
as_postgres() { runuser -u postgres -- "$@"; }
as_postgres psql -tAc "select 1 from pg_roles where rolname = 'mdm'" | grep -q 1 \
  || as_postgres psql -c "create role mdm login password 'mdm'"
as_postgres psql -tAc "select 1 from pg_database where datname = 'mdm'" | grep -q 1 \
  || as_postgres createdb -O mdm mdm
mvn -B verify
