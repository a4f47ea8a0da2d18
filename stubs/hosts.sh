#!/usr/bin/env bash
# Starts on this machine what the tests and the service need and the machine does not run already:
# MariaDB and Redis (if down), ejabberd, a Redis Sentinel, Kafka, Cassandra, the schemas, Prosody, the Java stand-ins.
# Idempotent: a host whose port already answers is left as it is. Logs and data go under run/.
# Usage: bash stubs/hosts.sh [step...]   (steps: base ejabberd accounts sentinel kafka cassandra schemas prosody standins; default all)
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
RUN=$ROOT/run
mkdir -p "$RUN"
STARTED=()

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
now() { date +%s.%N; }
# wait_for WHAT SECONDS PID LOG CMD...: waits until CMD succeeds; fails if process PID dies or time runs out
wait_for() {
  local what=$1 max=$2 pid=$3 log=$4 t0; shift 4; t0=$(now)
  until "$@" >/dev/null; do
    if [ -n "$pid" ] && ! kill -0 "$pid" 2>/dev/null; then
      echo "hosts: exited before $what; end of $log:" >&2; tail -n 30 "$log" >&2; exit 1
    fi
    if [ "$(awk -v a="$(now)" -v b="$t0" -v m="$max" 'BEGIN{print (a-b>m)}')" = 1 ]; then
      echo "hosts: no $what after $max s; end of $log:" >&2; tail -n 30 "$log" >&2; exit 1
    fi
    sleep 0.2
  done
}
wait_port() { wait_for "$1 on port $2" "$3" "$4" "$5" listening "$2"; } # NAME PORT SECONDS PID LOG
done_in() { # WHAT T0 LOG
  local s; s=$(awk -v a="$(now)" -v b="$2" 'BEGIN{printf "%.1f", a-b}')
  STARTED+=("$1: ready in $s s${3:+, log ${3#$ROOT/}}")
  echo "hosts: $1: ready in $s s"
}
apt_install() { # installs the Debian packages given if missing
  local missing=()
  for p in "$@"; do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
  [ ${#missing[@]} -eq 0 ] && return 0
  echo "hosts: installing ${missing[*]}"
  apt-get update -q >"$RUN/apt.log" 2>&1
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends "${missing[@]}" >>"$RUN/apt.log" 2>&1
}

# install_server PACKAGE [PORT]: installs the Debian package of an XMPP server if missing and stops the server the
# package may have started (ours runs from run/), waiting until PORT is free again
install_server() {
  dpkg -s "$1" >/dev/null 2>&1 && return 0
  apt_install "$1"
  if pgrep -u "$1" >/dev/null 2>&1; then (service "$1" stop || /etc/init.d/"$1" stop) >>"$RUN/apt.log" 2>&1 || true; fi
  [ -z "${2:-}" ] || for _ in $(seq 1 50); do listening "$2" || break; sleep 0.2; done
}

# MariaDB and Redis: the machine runs them; start them the machine's way if they are down.
step_base() {
  local t0
  if ! listening 3306; then
    t0=$(now); start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
    wait_port MariaDB 3306 60 "" /dev/null; done_in "MariaDB 127.0.0.1:3306" "$t0" ""
  fi
  if ! listening 6379; then
    t0=$(now); mkdir -p /var/lib/redis /var/log/redis
    redis-server --daemonize yes --bind 127.0.0.1 -::1 --port 6379 --save "" --appendonly no --dir /var/lib/redis --logfile /var/log/redis/ci.log
    wait_port Redis 6379 30 "" /var/log/redis/ci.log; done_in "Redis 127.0.0.1:6379" "$t0" /var/log/redis/ci.log
  fi
}

# ejabberd (Debian) with stubs/ejabberd/ejabberd.yml: c2s 5222, components 5347; the tools' host names point here.
step_ejabberd() {
  local h
  for h in qa-xmpp.labs.example chat.example jabber.dev.example labs.example; do
    awk -v h="$h" '$1=="127.0.0.1"{for(i=2;i<=NF;i++) if($i==h) f=1} END{exit !f}' /etc/hosts || echo "127.0.0.1 $h" >>/etc/hosts
  done
  listening 5222 && return 0
  install_server ejabberd 5222
  local app libs dir=$RUN/ejabberd t0 pid
  app=$(dpkg -L ejabberd | grep '/ebin/ejabberd\.app$' | head -n 1)
  libs=$(dirname "$(dirname "$(dirname "$app")")")
  mkdir -p "$dir/db"
  t0=$(now)
  EJABBERD_CONFIG_PATH=$ROOT/stubs/ejabberd/ejabberd.yml EJABBERD_LOG_PATH=$dir/ejabberd.log ERL_LIBS=$libs \
    setsid nohup erl -noinput -noshell -mnesia dir "\"$dir/db\"" -s ejabberd >"$dir/erl.out" 2>&1 </dev/null &
  pid=$!
  # its ports are bound a little before it accepts on them: wait for the log lines that say it does
  local p
  for p in 5222 5347; do
    wait_for "ejabberd accepting on $p" 60 "$pid" "$dir/erl.out" grep -q "Start accepting TCP connections at 127.0.0.1:$p " "$dir/erl.out"
  done
  done_in "ejabberd c2s 127.0.0.1:5222, components 127.0.0.1:5347" "$t0" "$dir/ejabberd.log"
}

# The tools' fixed accounts (stubs/ejabberd/accounts.txt, "JID PASSWORD" a line): in-band registration, one
# stream per domain; an account that exists already (conflict) is left as it is.
step_accounts() {
  local file=$ROOT/stubs/ejabberd/accounts.txt domain jid pw req out fd i new=0 t0 line
  t0=$(now)
  for domain in $(awk '!/^#/ && NF {sub(/.*@/, "", $1); print $1}' "$file" | sort -u); do
    req="<?xml version='1.0'?><stream:stream to='$domain' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>"
    i=0
    while read -r jid pw; do
      [[ -z $jid || $jid == \#* || ${jid#*@} != "$domain" ]] && continue
      pw=$(sed -e 's/&/\&amp;/g' -e 's/</\&lt;/g' -e 's/>/\&gt;/g' <<<"$pw")
      req+="<iq type='set' id='reg-$((i++))'><query xmlns='jabber:iq:register'><username>${jid%@*}</username><password>$pw</password></query></iq>"
    done <"$file"
    exec {fd}<>/dev/tcp/127.0.0.1/5222
    printf '%s</stream:stream>' "$req" >&"$fd"
    out=$(timeout 10 cat <&"$fd" | sed "s/<iq /\n<iq /g" | grep "^<iq ") || true
    exec {fd}<&-
    while IFS= read -r line; do
      case $line in
        *"type='result'"*) new=$((new + 1)) ;;
        *"<conflict "*) ;;
        *) echo "hosts: registration on $domain failed: $line" >&2; exit 1 ;;
      esac
    done <<<"$out"
    [ "$(grep -c . <<<"$out")" = "$i" ] || { echo "hosts: $domain answered $(grep -c . <<<"$out") of $i registrations" >&2; exit 1; }
  done
  [ "$new" = 0 ] || done_in "$new XMPP accounts registered (stubs/ejabberd/accounts.txt)" "$t0" ""
}

# Redis Sentinel for the Redis on 6379 (the code reaches Redis through it), master name mymaster.
step_sentinel() {
  listening 26379 && return 0
  local dir=$RUN/sentinel t0
  mkdir -p "$dir"
  # sentinel rewrites its file, so it gets a fresh one under run/ at each start
  printf '%s\n' "port 26379" "bind 127.0.0.1" "daemonize yes" "dir $dir" "pidfile $dir/sentinel.pid" \
    "logfile $dir/sentinel.log" "sentinel monitor mymaster 127.0.0.1 6379 1" >"$dir/sentinel.conf"
  t0=$(now)
  redis-server "$dir/sentinel.conf" --sentinel
  wait_port "Redis Sentinel" 26379 30 "" "$dir/sentinel.log"
  wait_for "master mymaster" 30 "" "$dir/sentinel.log" \
    sh -c 'redis-cli -p 26379 sentinel get-master-addr-by-name mymaster 2>/dev/null | grep -q 6379'
  done_in "Redis Sentinel 127.0.0.1:26379 (mymaster)" "$t0" "$dir/sentinel.log"
}

# fetch_jars HOST: the jars of the Kafka broker or of Cassandra (stubs/hosts/pom.xml, profile HOST) into run/HOST/lib
fetch_jars() {
  [ -f "$RUN/$1/lib/.fetched" ] && return 0
  echo "hosts: fetching the $1 jars"
  rm -rf "$RUN/$1/lib"
  mvn -B -q -f "$ROOT/stubs/hosts/pom.xml" -P "$1" dependency:copy-dependencies -DincludeScope=runtime \
    -DoutputDirectory="$RUN/$1/lib" >"$RUN/$1-fetch.log" 2>&1 || { tail -n 20 "$RUN/$1-fetch.log" >&2; exit 1; }
  touch "$RUN/$1/lib/.fetched"
}

# Kafka: one KRaft node (broker and controller), kafka_2.13 3.9.1 in its own JVM, 127.0.0.1:9092 (controller 9093).
step_kafka() {
  listening 9092 && return 0
  local dir=$RUN/kafka t0 pid id
  mkdir -p "$dir"
  fetch_jars kafka
  { cat "$ROOT/stubs/hosts/kafka-server.properties"; echo "log.dirs=$dir/data"; } >"$dir/server.properties"
  local jvm=(java -Xms512m -Xmx512m -XX:+UseG1GC -Djava.awt.headless=true -Dkafka.logs.dir="$dir"
    -Dlog4j.configuration="file:$ROOT/stubs/hosts/kafka-log4j.properties" -cp "$dir/lib/*")
  t0=$(now)
  if [ ! -f "$dir/data/meta.properties" ]; then
    id=$("${jvm[@]}" kafka.tools.StorageTool random-uuid)
    "${jvm[@]}" kafka.tools.StorageTool format -t "$id" -c "$dir/server.properties" >"$dir/format.log" 2>&1 \
      || { cat "$dir/format.log" >&2; exit 1; }
  fi
  setsid nohup "${jvm[@]}" kafka.Kafka "$dir/server.properties" >"$dir/kafka.out" 2>&1 </dev/null &
  pid=$!
  wait_port Kafka 9092 120 "$pid" "$dir/server.log"
  wait_for '"Kafka Server started"' 60 "$pid" "$dir/server.log" grep -q "Kafka Server started" "$dir/server.log"
  done_in "Kafka 127.0.0.1:9092" "$t0" "$dir/server.log"
}

# Cassandra: cassandra-all 5.0.9 in its own JVM (flags in stubs/hosts/cassandra-jvm17.options), CQL 127.0.0.1:9042.
step_cassandra() {
  listening 9042 && return 0
  local dir=$RUN/cassandra t0 pid
  mkdir -p "$dir"
  fetch_jars cassandra
  t0=$(now)
  # shellcheck disable=SC2046
  setsid nohup java $(grep -v '^#' "$ROOT/stubs/hosts/cassandra-jvm17.options") \
    -Dcassandra.config="file://$ROOT/stubs/hosts/cassandra.yaml" -Dcassandra.storagedir="$dir" -Dcassandra.logdir="$dir" \
    -Dlogback.configurationFile="$ROOT/stubs/hosts/cassandra-logback.xml" -cp "$dir/lib/*" \
    org.apache.cassandra.service.CassandraDaemon >"$dir/cassandra.out" 2>&1 </dev/null &
  pid=$!
  wait_port Cassandra 9042 180 "$pid" "$dir/system.log"
  done_in "Cassandra 127.0.0.1:9042" "$t0" "$dir/system.log"
}

# The project compiled (target/classes) and its classpath (target/cp.txt), for the loaders and the stand-ins.
build() {
  [ -d "$ROOT/target/classes" ] && [ -s "$ROOT/target/cp.txt" ] && return 0
  echo "hosts: compiling the project"
  mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >"$RUN/build.log" 2>&1 \
    || { tail -n 30 "$RUN/build.log" >&2; exit 1; }
}
JAVA_PROJECT=(java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED)
project_cp() { echo "$ROOT/target/classes:$(cat "$ROOT/target/cp.txt")"; }

# Schemas: MariaDB database touch from sql/schema.sql and sql/data.sql, Cassandra keyspace touch from cql/schema.cql.
# Each is (re)loaded, dropping what was there, when its files changed since the last load, when the database or
# keyspace is missing, or when HOSTS_RELOAD=1.
step_schemas() {
  local res=$ROOT/src/main/resources dir=$RUN/schemas sum t0
  local db=(mariadb -h 127.0.0.1 -u root)
  mkdir -p "$dir"
  if [ -f "$res/sql/schema.sql" ]; then
    sum=$(cat "$res/sql/schema.sql" "$res/sql/data.sql" 2>/dev/null | md5sum)
    if [ "${HOSTS_RELOAD:-}" = 1 ] || [ "$sum" != "$(cat "$dir/mariadb.sum" 2>/dev/null)" ] || ! "${db[@]}" -e "USE touch" 2>/dev/null; then
      t0=$(now)
      "${db[@]}" -e "DROP DATABASE IF EXISTS touch; CREATE DATABASE touch"
      "${db[@]}" touch <"$res/sql/schema.sql"
      [ ! -f "$res/sql/data.sql" ] || "${db[@]}" touch <"$res/sql/data.sql"
      echo "$sum" >"$dir/mariadb.sum"
      done_in "MariaDB database touch loaded from sql/schema.sql and sql/data.sql" "$t0" ""
    fi
  else
    "${db[@]}" -e "CREATE DATABASE IF NOT EXISTS touch"
  fi
  if [ -f "$res/cql/schema.cql" ]; then
    sum=$(md5sum <"$res/cql/schema.cql")
    if [ "${HOSTS_RELOAD:-}" = 1 ] || [ "$sum" != "$(cat "$dir/cassandra.sum" 2>/dev/null)" ] || [ ! -d "$RUN/cassandra/data/touch" ]; then
      build
      t0=$(now)
      "${JAVA_PROJECT[@]}" -cp "$(project_cp)" stubs.hosts.CqlLoad "$res/cql/schema.cql" touch >"$dir/cassandra.log" 2>&1 \
        || { tail -n 30 "$dir/cassandra.log" >&2; exit 1; }
      echo "$sum" >"$dir/cassandra.sum"
      done_in "Cassandra keyspace touch loaded from cql/schema.cql" "$t0" "$dir/cassandra.log"
    fi
  fi
}

# Prosody (Debian) with stubs/prosody/prosody.cfg.lua, for DummyClient: c2s 5224, components 5348, domain
# customers.example. Unlike ejabberd it passes on the non-standard attributes of the user manager's iqs.
step_prosody() {
  listening 5224 && return 0
  install_server prosody
  local dir=$RUN/prosody t0 pid
  mkdir -p "$dir/data"
  t0=$(now)
  setsid nohup prosody -F --config "$ROOT/stubs/prosody/prosody.cfg.lua" >"$dir/prosody.out" 2>&1 </dev/null &
  pid=$!
  wait_port "Prosody c2s" 5224 30 "$pid" "$dir/prosody.log"
  wait_port "Prosody components" 5348 30 "$pid" "$dir/prosody.log"
  done_in "Prosody c2s 127.0.0.1:5224, components 127.0.0.1:5348" "$t0" "$dir/prosody.log"
}

# The project's stand-ins, each "main class  port" (- for one without a port of its own); a class not yet written
# is skipped, and so is one whose port already answers or whose process from an earlier run still lives.
STANDINS=(
  "stubs.component.ComponentMain    -"
  "stubs.taf.TafEngine              8081"
  "stubs.chatscript.ChatScriptServer 1024"
  "stubs.tie.TieServer              8082"
  "stubs.touchapi.TouchApiServer    8083"
  "stubs.push.PushServer            8084"
)
# PID: its links to the component ports of ejabberd (5347) and Prosody (5348)
connections() { ss -tnpH state established '( dport = :5347 or dport = :5348 )' | grep -c "pid=$1,"; }
step_standins() {
  local dir=$RUN/standins line main port pid t0 log
  mkdir -p "$dir"
  build
  command -v ss >/dev/null || apt_install iproute2
  for line in "${STANDINS[@]}"; do
    read -r main port <<<"$line"
    [ -f "$ROOT/target/classes/${main//.//}.class" ] || { echo "hosts: $main not written yet, skipped"; continue; }
    if [ "$port" != - ] && listening "$port"; then continue; fi
    if [ -f "$dir/$main.pid" ] && kill -0 "$(cat "$dir/$main.pid")" 2>/dev/null; then continue; fi
    log=$dir/$main.log
    t0=$(now)
    setsid nohup "${JAVA_PROJECT[@]}" -cp "$(project_cp)" "$main" >"$log" 2>&1 </dev/null &
    pid=$!
    echo "$pid" >"$dir/$main.pid"
    if [ "$port" != - ]; then
      wait_port "$main" "$port" 60 "$pid" "$log"
      done_in "$main 127.0.0.1:$port" "$t0" "$log"
    else # the component: ready once it holds a connection to a component port
      wait_for "$main connected to 5347 or 5348" 60 "$pid" "$log" connections "$pid"
      local n=0 m # it may open several connections: wait until their number holds still
      while m=$(connections "$pid") && [ "$m" != "$n" ]; do n=$m; sleep 0.5; done
      done_in "$main ($n connections to 127.0.0.1:5347 and 5348)" "$t0" "$log"
    fi
  done
}

STEPS=("$@")
[ ${#STEPS[@]} -gt 0 ] || STEPS=(base ejabberd accounts sentinel kafka cassandra schemas prosody standins)
for s in "${STEPS[@]}"; do "step_$s"; done

if [ ${#STARTED[@]} -eq 0 ]; then
  echo "hosts: all were running already"
else
  echo "hosts: started or loaded:"; printf '  %s\n' "${STARTED[@]}"
fi
