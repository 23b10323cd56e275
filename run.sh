#!/bin/sh
# Builds the game, starts the ad server stand-in from stubs/ (ports 80 and 82 on
# this machine) and opens the game in MicroEmulator's 240x320 phone window.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/classes stubs/AdServer.java &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 3
java -cp "target/NET_Lizard.jar:$(cat target/classpath.txt)" launch/Emulator.java \
  --device org/microemu/device/resizable/device.xml --resizableDevice 240 320 \
  --propertiesjad target/NET_Lizard.jad unnamed.NET_Lizard
