#!/bin/bash
# Builds the client, starts the stand-in game server (stubs/) on this machine and the program
# (game.GameMidlet) in MicroEmulator. PORT picks the server port (default 5555).
# Without a display it runs under Xvfb (apt-get install xvfb).
set -e
cd "$(dirname "$0")"
PORT=${PORT:-5555}
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
printf 'MIDlet-Name: game\nMIDlet-Version: 1.0\nMIDlet-Vendor: game\nMIDlet-1: game,,game.GameMidlet\nGame-Servers: local:127.0.0.1:%s\n' "$PORT" > target/game.jad
if [ -d target/test-classes/server ]; then
  java -cp target/test-classes server.GameServer "$PORT" &
  trap 'kill $! 2>/dev/null' EXIT
fi
RUN="java -cp $CP org.microemu.app.Main --propertiesjad target/game.jad game.GameMidlet"
if [ -z "$DISPLAY" ]; then RUN="xvfb-run -a $RUN"; fi
$RUN
