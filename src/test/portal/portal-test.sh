#!/usr/bin/env bash
# The example in the real portal, used as a user would with curl: log in, open the Rapid page, see
# a wrong value refused with its message, submit a job and watch the job list until it has ended.
# Runs after the build (it uses target/ as it is).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/../../.." && pwd)
export PORT=${PORT:-$(python3 -c 'import socket;s=socket.socket();s.bind(("127.0.0.1",0));print(s.getsockname()[1])')}
export RAPID_PORTAL=${RAPID_PORTAL:-/tmp/rapid-portal-test} SKIP_BUILD=1
trap '"$ROOT/portal.sh" stop' EXIT
"$ROOT/portal.sh" start
mkdir -p /tmp/rapid && echo "one two three" > /tmp/rapid/input.txt

B=http://127.0.0.1:$PORT; J=$RAPID_PORTAL/cookies; rm -f "$J"
C() { curl -sS --max-time 60 -b "$J" -c "$J" "$@"; }
symbol() { sed -n '/<page/,$p' "$ROOT/target/classes/rapid-symbol.xml" | grep -o "<$1[^>]* symbol=\"[a-z0-9]*\"" | head -1 | sed 's/.*symbol="//; s/"//'; }
action() { grep -o "<form action='[^']*' name='$1'" "$2" | sed "s/<form action='\([^']*\)'.*/\1/; s/&amp;/\&/g"; }
passed=0
check() { if grep -q "$1" "$2"; then passed=$((passed + 1)); else echo "FAILED: '$1' not in $2"; echo "0 passed, 1 failed"; exit 1; fi; }

C -o /dev/null "$B/pluto/portal/Rapid"
C -o /dev/null --data 'j_username=pluto&j_password=pluto' "$B/pluto/j_security_check"
for i in $(seq 20); do
  C -o "$RAPID_PORTAL/page1.html" "$B/pluto/portal/Rapid"
  grep -q 'not ready' "$RAPID_PORTAL/page1.html" || break; sleep 2
done
TITLE=$(symbol 'variable name="title"'); COPIES=$(symbol 'variable name="copies"')
QUEUE=$(symbol 'variable name="queue"'); MODE=$(symbol 'variable name="mode"'); SUBMIT=$(symbol submit)
check "Count a file" "$RAPID_PORTAL/page1.html"
check "name='$TITLE' value='My count'" "$RAPID_PORTAL/page1.html"
check "<input type='checkbox' name='$MODE' value='words' checked/>" "$RAPID_PORTAL/page1.html"

NOTES=$(symbol 'variable name="notes"')
R=$(C -o /dev/null -w '%{redirect_url}' -F "$TITLE=My count" -F "$COPIES=1" -F "$QUEUE=fork" -F "$MODE=words" \
    --form-string "$NOTES=</textarea>'x'" -F "button=" "$B$(action job "$RAPID_PORTAL/page1.html")")
C -o "$RAPID_PORTAL/page1.html" "$R"
check "&lt;/textarea&gt;&#39;x&#39;</textarea>" "$RAPID_PORTAL/page1.html"

R=$(C -o /dev/null -w '%{redirect_url}' -F "$TITLE=bad!" -F "$COPIES=1" -F "$QUEUE=fork" -F "$MODE=words" \
    -F "button=$SUBMIT" "$B$(action job "$RAPID_PORTAL/page1.html")")
C -o "$RAPID_PORTAL/page2.html" "$R"
check 'alert("The title may hold letters\\u002c digits and spaces only")' "$RAPID_PORTAL/page2.html"

NAME="Portal run $RANDOM$RANDOM"
R=$(C -o /dev/null -w '%{redirect_url}' -F "$TITLE=$NAME" -F "$COPIES=1" -F "$QUEUE=fork" -F "$MODE=words" \
    -F "button=$SUBMIT" "$B$(action job "$RAPID_PORTAL/page2.html")")
row() { tr -d '\n' < "$RAPID_PORTAL/page3.html" | sed 's/<tr>/\n/g' | grep "$NAME" > "$RAPID_PORTAL/row.html" || true; }
for i in $(seq 60); do
  C -o "$RAPID_PORTAL/page3.html" "$R"; row
  grep -q "completed successfully" "$RAPID_PORTAL/row.html" && break; sleep 1
done
check "<h2>Jobs</h2>" "$RAPID_PORTAL/page3.html"
check "$NAME" "$RAPID_PORTAL/row.html"
check "The job has completed successfully" "$RAPID_PORTAL/row.html"
echo "$passed passed, 0 failed"
