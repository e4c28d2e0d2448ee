#!/usr/bin/env bash
# Installs what the build needs beyond Java 17 and Maven: Debian's aapt (v1) and framework-res.apk.
set -e
command -v aapt >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] || {
  apt-get update && apt-get install -y aapt android-framework-res
}
