#!/bin/sh
# Build-time helper for the backend replacement: makes a self-signed key for the https hosts
# named in stubs/hosts and a trust store holding its certificate. Nothing it makes is committed.
set -e
out=$1
[ -f "$out/stub-truststore.jks" ] && exit 0
san=$(awk '$2 != "localhost" {printf "%sdns:%s", sep, $2; sep=","}' "$(dirname "$0")/hosts")
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-backend \
  -ext "san=$san,ip:127.0.0.1" -keystore "$out/stub-keystore.p12" -storetype PKCS12 \
  -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias stub -keystore "$out/stub-keystore.p12" -storepass changeit -file "$out/stub.cer"
keytool -importcert -alias stub -file "$out/stub.cer" -keystore "$out/stub-truststore.jks" \
  -storepass changeit -noprompt
