#!/usr/bin/env bash
# Banco local para os programas e os testes: instala o PostgreSQL do Debian se faltar, inicia-o nesta maquina,
# cria os usuarios que as classes de conexao usam (thread e DB_USER entram sem senha pelo loopback, porque as
# classes trazem senhas diferentes; jalise recebe o uso das sequencias das filiais novas), o banco evtevex e o
# banco web rol_1 (ConexaoWeb, que recebe os comandos exportados do evtevex), e carrega em ambos o esquema
# src/main/resources/evtevex/banco/evtevex.sql. Os bancos sao LATIN1, onde o to_ascii do SQL do programa funciona.
# Cria tambem o banco hospital (scripts/hospital-sigh.sql), o banco do hospital da integracao Sigh.
# Com o argumento --novo, apaga os bancos e os cria de novo.
set -eu
cd "$(dirname "$0")/.."
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
versao=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$versao main" || pg_createcluster "$versao" main >/dev/null
pg_ctlcluster "$versao" main status >/dev/null 2>&1 || pg_ctlcluster "$versao" main start
# o psql fala com o servidor iniciado acima (o socket do cluster main), mesmo com outros clusters na mesma porta
export PGHOST=${PGHOST:-/var/run/postgresql}
psql_pg() { su postgres -c "psql -qAt $*"; }
# entrada sem senha pelo loopback, no pg_hba.conf do servidor em uso
hba=$(psql_pg "-c 'show hba_file'")
for usuario in thread DB_USER; do
  if ! grep -q "^host all $usuario 127.0.0.1/32 trust" "$hba"; then
    sed -i "1i host all $usuario 127.0.0.1/32 trust\nhost all $usuario ::1/128 trust" "$hba"
  fi
done
psql_pg "-c 'select pg_reload_conf()'" >/dev/null
[ "$(psql_pg "-c \"select 1 from pg_roles where rolname='thread'\"")" = 1 ] || psql_pg "-c 'create role thread login'"
# DB_USER (ConexaoTemporaria, ConexaoWeb) usa as tabelas de thread
[ "$(psql_pg "-c \"select 1 from pg_roles where rolname='DB_USER'\"")" = 1 ] || psql_pg "-c 'create role \"DB_USER\" login in role thread'"
[ "$(psql_pg "-c \"select 1 from pg_roles where rolname='jalise'\"")" = 1 ] || psql_pg "-c 'create role jalise'"
for banco in evtevex rol_1; do
  if [ "${1:-}" = "--novo" ]; then psql_pg "-c 'drop database if exists $banco'"; fi
  if [ "$(psql_pg "-c \"select 1 from pg_database where datname='$banco'\"")" != 1 ]; then
    psql_pg "-c \"create database $banco owner thread encoding 'LATIN1' lc_collate 'C' lc_ctype 'C' template template0\""
    psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U thread -d $banco -f src/main/resources/evtevex/banco/evtevex.sql
    # a base web tem as tabelas do site de resultados na forma dela
    if [ $banco = rol_1 ]; then psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U thread -d $banco -f src/main/resources/evtevex/banco/web.sql; fi
    # os modelos dos relatorios (relatoriosistema), que nenhuma tela cria aqui
    if [ $banco = evtevex ]; then psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U thread -d $banco -f src/main/resources/evtevex/banco/relatorios.sql; fi
    # o primeiro usuario (admin, senha admin, com os codigos de acesso das telas), que nenhuma tela cria
    if [ $banco = evtevex ]; then psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U thread -d $banco -f src/main/resources/evtevex/banco/usuario-inicial.sql; fi
  fi
done
# o banco do hospital da integracao Sigh (scripts/hospital-sigh.sql), que a estacao integradora acessa por IpBD/NomeBD
if [ "${1:-}" = "--novo" ]; then psql_pg "-c 'drop database if exists hospital'"; fi
if [ "$(psql_pg "-c \"select 1 from pg_database where datname='hospital'\"")" != 1 ]; then
  psql_pg "-c 'create database hospital owner thread'"
  psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U thread -d hospital -f scripts/hospital-sigh.sql
fi
# ExportaFilialEmNuvem copia as filiais com os gatilhos desligados (session_replication_role = replica)
psql_pg "-d evtevex -c 'grant set on parameter session_replication_role to thread'"
echo "bancos evtevex, rol_1 e hospital prontos em 127.0.0.1"
