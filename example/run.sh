#!/usr/bin/env bash
# Runs example/Example.java against the stand-in API server (stubs/apiserver), which serves example/data.
set -e
cd "$(dirname "$0")/.."
mvn -q -DskipTests package dependency:copy-dependencies -DincludeScope=runtime
cp="target/classes:target/dependency/*"
port=${PORT:-8089}
java -cp "$cp" apiserver.ApiServer "$port" example/data &
trap 'kill $!' EXIT
until (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$cp" example/Example.java
