#!/usr/bin/env bash
# Installs what is missing and starts the services that the tests and the application use:
# MariaDB with the sakila database and its user, and a one-node Redis cluster on 127.0.0.1:7000.
# Safe to run twice. It loads 003_test's schema and data anew each time.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

missing=()
command -v mariadbd >/dev/null || missing+=(mariadb-server mariadb-client)
command -v redis-server >/dev/null || missing+=(redis-server redis-tools)
if ((${#missing[@]})); then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi

# MariaDB
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe >/dev/null 2>&1 &)
    for _ in $(seq 60); do mariadb-admin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS sakila DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'melrevia'@'localhost' IDENTIFIED BY 'melrevia';
CREATE USER IF NOT EXISTS 'melrevia'@'127.0.0.1' IDENTIFIED BY 'melrevia';
GRANT ALL PRIVILEGES ON sakila.* TO 'melrevia'@'localhost';
GRANT ALL PRIVILEGES ON sakila.* TO 'melrevia'@'127.0.0.1';
SQL
mariadb sakila < "$here/003_test/src/main/resources/sql/sakila.sql"

# Redis cluster: one node that holds all 16384 slots
redis_dir=/var/lib/melrevia-redis-7000
if ! redis-cli -p 7000 ping >/dev/null 2>&1; then
    mkdir -p "$redis_dir"
    redis-server --port 7000 --bind 127.0.0.1 --dir "$redis_dir" --daemonize yes \
        --cluster-enabled yes --cluster-config-file nodes-7000.conf --cluster-announce-ip 127.0.0.1 \
        --appendonly no --save '' --logfile "$redis_dir/redis.log"
    for _ in $(seq 30); do redis-cli -p 7000 ping >/dev/null 2>&1 && break; sleep 1; done
fi
if ! redis-cli -p 7000 cluster info | grep -q 'cluster_slots_assigned:16384'; then
    redis-cli -p 7000 cluster addslotsrange 0 16383
fi
for _ in $(seq 30); do
    redis-cli -p 7000 cluster info | grep -q 'cluster_state:ok' && break
    sleep 1
done
redis-cli -p 7000 cluster info | grep -q 'cluster_state:ok'
echo "services ready: MariaDB (sakila) and Redis cluster on 127.0.0.1:7000"
