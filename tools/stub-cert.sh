#!/usr/bin/env bash
# Makes the stand-in servers' TLS key and certificate (never committed) for every name in
# stubs/hosts; the same PKCS12 store is the test JVM's trust store.
set -euo pipefail
HOSTS=$1
STORE=$2
[ -f "$STORE" ] && [ "$STORE" -nt "$HOSTS" ] && exit 0
rm -f "$STORE"
san=$(awk '/^[0-9]/ {printf "dns:%s,", $2}' "$HOSTS")
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub-server" \
  -ext "SAN=${san}ip:127.0.0.1" -keystore "$STORE" -storetype PKCS12 \
  -storepass stubpass -keypass stubpass >/dev/null
