#!/bin/bash
# The start: builds if needed, then boots the app under Robolectric against the local game server stand-in
# and feeds it Lua's calls from the file named (or standard input). Usage: bash start.sh [calls-file] [server-data-dir]
set -euo pipefail
cd "$(dirname "$0")"
calls=${1:-}
if [ -z "$calls" ]; then
    calls=$(mktemp)
    cat > "$calls"
fi
data=${2:-$PWD/app/target/gameserver-data}
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dcalls="$(realpath "$calls")" -Dserver.data="$(realpath -m "$data")"
