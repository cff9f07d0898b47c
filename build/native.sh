#!/usr/bin/env bash
# Builds the native libraries' stand-ins (stubs/native) into target/native for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
for c in stubs/native/*.c; do
  gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" -o "target/native/lib$(basename "$c" .c).so" "$c"
done
