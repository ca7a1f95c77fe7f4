#!/usr/bin/env bash
# Starts what the app talks to on this machine, and stops it again:
# - a throwaway PostgreSQL 15 cluster (own data folder, loopback only, port 5433);
# - parse-server (npm) on 127.0.0.1:1337, mount /parse, for the usage log (Utils);
# - http-server (npm) on 127.0.0.1:443 serving stubs/site over HTTPS, the stand-in of the recipe
#   data site, with a certificate for its host made at each start; the test JVM finds the host
#   in $run/hosts and trusts the certificate in $run/trust.p12 (pom.xml).
# Use: services.sh start | stop | COMMAND... (start, run COMMAND, stop; exits as COMMAND does)
set -u
cd "$(dirname "$0")"
run=/tmp/kitchen-services
pg=/usr/lib/postgresql/15/bin

start() {
	[ -x node_modules/.bin/parse-server ] || npm ci --no-audit --no-fund >/dev/null || return 1
	stop
	mkdir -p $run && chown postgres $run
	runuser -u postgres -- $pg/initdb -D $run/pg -A trust -U postgres >/dev/null || return 1
	runuser -u postgres -- $pg/pg_ctl -D $run/pg -l $run/pg.log -w \
		-o "-c listen_addresses=127.0.0.1 -p 5433 -k $run" start >/dev/null || return 1
	PARSE_SERVER_LOGS_FOLDER=$run/logs node_modules/.bin/parse-server --appId kitchen --clientKey kitchen-client --masterKey kitchen-master \
		--databaseURI postgres://postgres@127.0.0.1:5433/postgres --host 127.0.0.1 --port 1337 \
		--mountPath /parse --allowClientClassCreation true > $run/parse.log 2>&1 &
	echo $! > $run/parse.pid
	echo "127.0.0.1 localhost www.kitchen-data.example" > $run/hosts
	openssl req -x509 -newkey rsa:2048 -nodes -days 2 -subj /CN=www.kitchen-data.example -addext \
		subjectAltName=DNS:www.kitchen-data.example -keyout $run/site.key -out $run/site.crt 2>/dev/null || return 1
	keytool -importcert -noprompt -file $run/site.crt -keystore $run/trust.p12 -storepass kitchen >/dev/null 2>&1 || return 1
	node_modules/.bin/http-server stubs/site -a 127.0.0.1 -p 443 -s -S -C $run/site.crt -K $run/site.key > $run/site.log 2>&1 &
	echo $! > $run/site.pid
	for i in $(seq 60); do
		curl -sf http://127.0.0.1:1337/parse/health >/dev/null && curl -sf --cacert $run/site.crt \
			--resolve www.kitchen-data.example:443:127.0.0.1 https://www.kitchen-data.example/apk/Kitchen4All.txt >/dev/null && return 0
		sleep 1
	done
	echo "services did not answer: see $run/*.log" >&2
	return 1
}

stop() {
	for p in $run/parse.pid $run/site.pid; do [ -f $p ] && kill $(cat $p) 2>/dev/null; rm -f $p; done
	[ -d $run/pg ] && runuser -u postgres -- $pg/pg_ctl -D $run/pg -m fast -w stop >/dev/null 2>&1
	rm -rf $run
	return 0
}

case "${1:-}" in
start) start ;;
stop) stop ;;
"") echo "usage: $0 start | stop | COMMAND..." >&2; exit 2 ;;
*) start || { stop; exit 1; }; "$@"; code=$?; stop; exit $code ;;
esac
