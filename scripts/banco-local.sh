#!/usr/bin/env bash
# Banco local para os programas e os testes: instala o PostgreSQL do Debian se faltar, inicia-o nesta maquina,
# cria o usuario thread (entra sem senha pelo loopback, para as classes de conexao, que trazem senhas
# diferentes) e o banco evtevex, e carrega o esquema src/main/resources/evtevex/banco/evtevex.sql.
# Com o argumento --novo, apaga o banco e o cria de novo.
set -eu
cd "$(dirname "$0")/.."
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
versao=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$versao main" || pg_createcluster "$versao" main >/dev/null
hba=/etc/postgresql/$versao/main/pg_hba.conf
if ! grep -q "^host all thread 127.0.0.1/32 trust" "$hba"; then
  sed -i "1i host all thread 127.0.0.1/32 trust\nhost all thread ::1/128 trust" "$hba"
fi
pg_ctlcluster "$versao" main status >/dev/null 2>&1 || pg_ctlcluster "$versao" main start
pg_ctlcluster "$versao" main reload
psql_pg() { su postgres -c "psql -qAt $*"; }
[ "$(psql_pg "-c \"select 1 from pg_roles where rolname='thread'\"")" = 1 ] || psql_pg "-c 'create role thread login'"
if [ "${1:-}" = "--novo" ]; then psql_pg "-c 'drop database if exists evtevex'"; fi
if [ "$(psql_pg "-c \"select 1 from pg_database where datname='evtevex'\"")" != 1 ]; then
  psql_pg "-c 'create database evtevex owner thread'"
  psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U thread -d evtevex -f src/main/resources/evtevex/banco/evtevex.sql
fi
# ExportaFilialEmNuvem copia as filiais com os gatilhos desligados (session_replication_role = replica)
psql_pg "-d evtevex -c 'grant set on parameter session_replication_role to thread'"
echo "banco evtevex pronto em 127.0.0.1"
