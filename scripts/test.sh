#!/bin/bash
# Builds JavaFaces, runs its tests and writes lib/javafaces.jar: installs Xvfb and
# Dovecot when missing, starts the test mail server, runs Maven under a virtual display.
set -e
cd "$(dirname "$0")/.."
if ! command -v xvfb-run >/dev/null || ! command -v xauth >/dev/null; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y xvfb xauth
fi
bash scripts/mailserver.sh
xvfb-run -a mvn -B -ntp package
