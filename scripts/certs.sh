#!/bin/bash
# Build step (run by Maven in generate-sources; safe to run by hand): makes the backend stand-in's self-signed key pair,
# for every host name in stubs/hosts, in <build dir>/stubs-keystore.p12 (loaded by stubs/backend/BackendServer through
# -Dbackend.keystore), and a trust store holding only its certificate in <build dir>/stubs-truststore.p12 (given to
# the JVM with -Djavax.net.ssl.trustStore). Made again only when stubs/hosts is newer.
set -e
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
ROOT=$(cd "$(dirname "$0")/.." && pwd)
HOSTS="$ROOT/stubs/hosts"
PASS=backend-stub
KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
if [ -f "$T/stubs-truststore.p12" ] && [ "$T/stubs-truststore.p12" -nt "$HOSTS" ]; then exit 0; fi
SAN=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$HOSTS")ip:127.0.0.1
rm -f "$T/stubs-keystore.p12" "$T/stubs-truststore.p12" "$T/stubs.crt"
{
    "$KEYTOOL" -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=rides-api.example \
        -ext "SAN=$SAN" -storetype PKCS12 -keystore "$T/stubs-keystore.p12" -storepass $PASS -keypass $PASS
    "$KEYTOOL" -exportcert -rfc -alias backend -keystore "$T/stubs-keystore.p12" -storepass $PASS -file "$T/stubs.crt"
    "$KEYTOOL" -importcert -noprompt -alias backend -file "$T/stubs.crt" -storetype PKCS12 \
        -keystore "$T/stubs-truststore.p12" -storepass $PASS
} >"$T/certs.log" 2>&1 || { cat "$T/certs.log" >&2; rm -f "$T/stubs-truststore.p12"; exit 1; }
