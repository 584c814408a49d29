#!/bin/sh
# Stand-in for the online results service that the game reads (app property GoalsHttpServiceUrl,
# main menu's last entry): python3's plain HTTP server on 127.0.0.1 serving stubs/results/, that
# is results.txt (one row a line: date;home;score;away;link) and the pages its links name.
# Usage: stubs/serve.sh [port]  (default 8765). Starts the server in the background, waits until
# it answers and prints its process id (stop it with kill).
PORT=${1:-8765}
DIR="$(cd "$(dirname "$0")" && pwd)/results"
python3 -m http.server "$PORT" --bind 127.0.0.1 --directory "$DIR" >/dev/null 2>&1 &
PID=$!
i=0
while [ $i -lt 50 ] && ! python3 -c "import socket; socket.create_connection(('127.0.0.1', $PORT), 1)" 2>/dev/null; do
    sleep 0.1
    i=$((i + 1))
done
echo $PID
