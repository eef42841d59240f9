#!/usr/bin/env bash
# Stand-in for the loader database's server: starts a throwaway PostgreSQL server on a free
# localhost port, creates database a4202 with stubs/a4202_loader.sql, exports
# A4202_DB_URL=jdbc:postgresql://localhost:PORT/a4202?user=postgres, runs the command given,
# then stops the server and removes its folder.
set -euo pipefail
stubs=$(cd "$(dirname "$0")" && pwd)
initdb=$(command -v initdb || ls /usr/lib/postgresql/*/bin/initdb | sort -V | tail -n 1)
bin=$(dirname "$(readlink -f "$initdb")")
dir=$(mktemp -d)
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
if [ "$(id -u)" = 0 ]; then chown postgres "$dir"; fi
stop() {
  as_postgres "$bin/pg_ctl" -D "$dir/data" -m immediate stop >/dev/null 2>&1 || true
  rm -rf "$dir"
}
trap stop EXIT

port=54320
while (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do port=$((port + 1)); done
as_postgres "$bin/initdb" -D "$dir/data" -U postgres -A trust >/dev/null
as_postgres "$bin/pg_ctl" -D "$dir/data" -l "$dir/log" -w \
  -o "-p $port -k $dir -c listen_addresses=localhost" start >/dev/null
"$bin/psql" -q -h localhost -p "$port" -U postgres -c "create database a4202"
"$bin/psql" -q -v ON_ERROR_STOP=1 -h localhost -p "$port" -U postgres -d a4202 \
  -f "$stubs/a4202_loader.sql"
export A4202_DB_URL="jdbc:postgresql://localhost:$port/a4202?user=postgres"
"$@"
