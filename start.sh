#!/bin/bash
# Builds the client, starts the stand-in game server (stubs/) on this machine and, once it listens, the program
# (game.GameMidlet) in MicroEmulator, its server list downloaded from the stand-in.
# PORT picks the game port (default 5555), LIST_PORT the server list's HTTP port (default PORT+1).
# Without a display it runs under Xvfb (apt-get install xvfb).
set -e
cd "$(dirname "$0")"
PORT=${PORT:-5555}
LIST_PORT=${LIST_PORT:-$((PORT + 1))}
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
java -cp target/test-classes server.GameServer "$PORT" "$LIST_PORT" > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
until grep -q listening target/server.log; do
  if ! kill -0 $SERVER 2>/dev/null; then
    cat target/server.log
    echo "The stand-in game server did not start: port $PORT or $LIST_PORT is taken (set PORT / LIST_PORT)." >&2
    exit 1
  fi
  sleep 0.2
done
cat target/server.log
URL=$(printf 'http://127.0.0.1:%s/servers' "$LIST_PORT" | base64 -w0)
printf 'MIDlet-Name: game\nMIDlet-Version: 1.0\nMIDlet-Vendor: game\nMIDlet-1: game,,game.GameMidlet\nServer-List-Url: %s\n' "$URL" > target/game.jad
RUN="java -cp $CP org.microemu.app.Main --propertiesjad target/game.jad game.GameMidlet"
if [ -z "$DISPLAY" ]; then RUN="xvfb-run -a $RUN"; fi
$RUN
