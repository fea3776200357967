#!/usr/bin/env bash
# Starts the collector stand-in on loopback, runs the example host app under Robolectric for a
# short user session, then prints what the collector received and stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
port=8581   # the port of PostMessageUrl and KillSwitchUrl in stubs/src/main/resources/EOCoreAdvancedConfig.json
java stubs/collector/Collector.java "$port" on > target/collector.log 2> target/collector.err &
collector=$!
trap 'kill $collector 2>/dev/null' EXIT
mvn -B -ntp -q test -Dtest=ExampleSession -Dsurefire.failIfNoSpecifiedTests=false > target/example.log 2>&1 \
  || { cat target/example.log; exit 1; }
sleep 1
cat target/collector.log
