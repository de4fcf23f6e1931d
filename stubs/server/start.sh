#!/usr/bin/env bash
# Stand-in for the school's backend: makes its certificate (naming every host in hosts) and the test JVM's
# trust store once, then starts server.py on 127.0.0.1:443 and :80 in the background unless it already answers
# (a server running older code than stubs/server holds is asked to stop first).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
run=$here/.run
mkdir -p "$run"

if [ ! -f "$run/truststore.p12" ] || [ "$here/hosts" -nt "$run/truststore.p12" ]; then
  san=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf "DNS:%s,", $i }' "$here/hosts")
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=school backend stand-in" \
    -addext "subjectAltName=${san%,}" -keyout "$run/key.pem" -out "$run/cert.pem" 2>/dev/null
  rm -f "$run/truststore.p12"
  keytool -importcert -noprompt -alias school-stand-in -file "$run/cert.pem" \
    -keystore "$run/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi

answers() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
python3 "$here/server.py" --stop-if-stale
if ! answers; then
  nohup python3 "$here/server.py" "$run/cert.pem" "$run/key.pem" > "${STANDIN_LOG:-$run/server.log}" 2>&1 &
  for _ in $(seq 50); do answers && break; sleep 0.2; done
  answers || { cat "${STANDIN_LOG:-$run/server.log}"; exit 1; }
fi
