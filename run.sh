#!/bin/sh
# Builds the game and starts it in MicroEmulator's phone window (needs a display: under Xvfb, DISPLAY=:99).
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests dependency:build-classpath -DincludeArtifactIds=microemulator -Dmdep.outputFile=target/emulator.cp
exec java -cp "$(cat target/emulator.cp):target/robot-arrows.jar" org.microemu.app.Main --propertiesjad target/robot-arrows.jad GMIDlet
