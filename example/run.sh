#!/usr/bin/env bash
# Runs example/Example.java against the stand-in API server (stubs/apiserver), which serves example/data.
set -e
cd "$(dirname "$0")/.."
mvn -q -DskipTests package dependency:copy-dependencies -DincludeScope=runtime
cp="target/classes:target/dependency/*"
port=${PORT:-8089}
ssl="-Djavax.net.ssl.keyStore=target/api.p12 -Djavax.net.ssl.keyStorePassword=changeit
     -Djavax.net.ssl.trustStore=target/api.p12 -Djavax.net.ssl.trustStorePassword=changeit"
java $ssl -cp "$cp" apiserver.ApiServer "$port" example/data &
trap 'kill $!' EXIT
until (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
java -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$port" $ssl -cp "$cp" example/Example.java
