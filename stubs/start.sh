#!/bin/sh
# The start command: starts the content stand-in server (stubs/java/stubs/server, data in
# stubs/data) and, under Robolectric, the app from its launcher SplashActivity; the optional
# argument is a miguhui:// link given to it as its "tagurl" extra. Prints the texts of the screen
# that stays and the path of its picture. Env: START_PORT (default 18080, as in
# src/main/assets/CHANNEL/channel.xml), START_WAIT_MS, START_OUT (default target/start).
cd "$(dirname "$0")/.." || exit 1
out="${START_OUT:-target/start}"
rm -f "$out/screen.txt"
mkdir -p target
START_LINK="${1:-}" mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false > target/start.log 2>&1
rc=$?
if [ -f "$out/screen.txt" ]; then
    cat "$out/screen.txt"
else
    tail -40 target/start.log
    echo "start failed (rc=$rc), log: $(pwd)/target/start.log"
fi
exit $rc
