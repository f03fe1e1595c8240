#!/usr/bin/env bash
# The start: starts the game server stand-in, runs the app under Robolectric with the session token
# given as the first argument, and stops the stand-in. Screenshots go to target/screens.
set -euo pipefail
cd "$(dirname "$0")"
token=${1:-player-token}
port=${PORT:-8765}
java stubs/GameServer.java "$port" &
server=$!
trap 'kill $server' EXIT
until curl -s -o /dev/null "http://127.0.0.1:$port/images/skin.png"; do kill -0 $server; sleep 0.5; done
rm -rf target/screens
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.server="http://127.0.0.1:$port/" -Dstart.token="$token"
