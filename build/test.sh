#!/usr/bin/env bash
# Builds the app and runs every test (installs aapt, aapt2 and framework-res.apk when missing).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 >/dev/null || ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
fi
exec mvn -B verify "$@"
