#!/bin/sh
# Stand-in for the app's central SQL Server: starts PostgreSQL 15 (Debian) on 127.0.0.1:54329
# if it is not running yet, then drops and recreates database qcop and loads schema.sql and
# seed.sql, so every call gives a fresh central database. Run as root or as postgres.
set -eu

HERE=$(cd "$(dirname "$0")" && pwd)
BIN=/usr/lib/postgresql/15/bin
DATA=/tmp/qcop-central-pg
PORT=54329
DB=${QCOP_CENTRAL_DB:-qcop}

as_pg() {
    if [ "$(id -u)" -eq 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

if [ ! -s "$DATA/PG_VERSION" ]; then
    mkdir -p "$DATA"
    [ "$(id -u)" -eq 0 ] && chown postgres:postgres "$DATA"
    chmod 700 "$DATA"
    as_pg "$BIN/initdb" -D "$DATA" -U postgres --auth=trust -E UTF8 --locale=C >/dev/null
fi

if ! as_pg "$BIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
    as_pg "$BIN/pg_ctl" -D "$DATA" -l "$DATA/server.log" -w -t 60 \
        -o "-c listen_addresses=127.0.0.1 -p $PORT -c unix_socket_directories=$DATA" start >/dev/null
fi

psql_pg() {
    PGOPTIONS="-c client_min_messages=warning" "$BIN/psql" -X -q -h 127.0.0.1 -p "$PORT" -U postgres -v ON_ERROR_STOP=1 "$@"
}

psql_pg -d postgres >/dev/null <<EOF
DROP DATABASE IF EXISTS $DB WITH (FORCE);
CREATE DATABASE $DB TEMPLATE template0 ENCODING 'UTF8';
ALTER DATABASE $DB SET DateStyle = 'ISO, DMY';
EOF

psql_pg -d "$DB" -f "$HERE/schema.sql" -f "$HERE/seed.sql" >/dev/null
