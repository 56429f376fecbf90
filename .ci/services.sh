#!/usr/bin/env bash
# Starts (start) or stops (stop) the servers the tests need, on 127.0.0.1 only, as the settings
# file src/test/resources/datasource.properties names them: PostgreSQL on port 55432 (database
# cbbtest, user cbb) and Redis on port 56379. Each gets its own data directory under
# $SERVICES_DIR; nothing else on the machine is started or stopped.
set -e
SERVICES_DIR=${SERVICES_DIR:-/tmp/cbb-services}
PG_PORT=55432
REDIS_PORT=56379

install_if_absent() {
    if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 || ! command -v redis-server >/dev/null; then
        apt-get update
        apt-get install -y postgresql redis-server
    fi
}

pg() {
    runuser -u postgres -- "$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)/$1" "${@:2}"
}

case "$1" in
start)
    install_if_absent
    install -d -o postgres -m 755 "$SERVICES_DIR"
    if [ ! -d "$SERVICES_DIR/pg" ]; then
        install -d -o postgres -m 700 "$SERVICES_DIR/pg"
        pg initdb -D "$SERVICES_DIR/pg" -A trust -U postgres >/dev/null
    fi
    pg pg_ctl -D "$SERVICES_DIR/pg" status >/dev/null || pg pg_ctl -D "$SERVICES_DIR/pg" -l "$SERVICES_DIR/pg.log" -w \
        -o "-p $PG_PORT -c listen_addresses=127.0.0.1 -k $SERVICES_DIR" start
    psql -h 127.0.0.1 -p $PG_PORT -U postgres -tAc "SELECT 1 FROM pg_roles WHERE rolname='cbb'" | grep -q 1 \
        || psql -h 127.0.0.1 -p $PG_PORT -U postgres -c "CREATE USER cbb PASSWORD 'cbb'"
    psql -h 127.0.0.1 -p $PG_PORT -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='cbbtest'" | grep -q 1 \
        || psql -h 127.0.0.1 -p $PG_PORT -U postgres -c "CREATE DATABASE cbbtest OWNER cbb"
    [ -f "$SERVICES_DIR/redis.pid" ] && kill -0 "$(cat "$SERVICES_DIR/redis.pid")" 2>/dev/null \
        || redis-server --bind 127.0.0.1 --port $REDIS_PORT --save "" --appendonly no --daemonize yes \
        --pidfile "$SERVICES_DIR/redis.pid" --logfile "$SERVICES_DIR/redis.log"
    ;;
stop)
    if [ -f "$SERVICES_DIR/pg/postmaster.pid" ]; then
        pg pg_ctl -D "$SERVICES_DIR/pg" -m fast -w stop || true
    fi
    if [ -f "$SERVICES_DIR/redis.pid" ]; then
        kill "$(cat "$SERVICES_DIR/redis.pid")" || true
        rm -f "$SERVICES_DIR/redis.pid"
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
