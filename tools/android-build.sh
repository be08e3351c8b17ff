#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes in target/classes, and runs Debian's aapt to make R for the app
# and for every library, plus the resource package Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes
    # newer AARs declare ids as <id name=".."/>, which Debian's aapt reads only as <item type="id" ..>
    [ -d "$dir/res/values" ] && sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

# AIDL interfaces (src/main/aidl) -> Java in target/generated-sources/aidl, with Debian's aidl
if [ -n "$(find src/main/aidl -name "*.aidl" 2>/dev/null)" ]; then
  mkdir -p $t/generated-sources/aidl
  aidl --lang=java -Isrc/main/aidl -o$t/generated-sources/aidl $(find src/main/aidl -name '*.aidl')
fi

# JNI stand-ins (stubs/native/<lib>.c -> target/native/lib<lib>.so), found through java.library.path
if compgen -G "stubs/native/*.c" >/dev/null; then
  jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p $t/native
  for c in stubs/native/*.c; do
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$t/native/lib$(basename "$c" .c).so" "$c"
  done
fi

# Certificate of the stand-in server (stubs/server), made on this machine once. The server serves
# HTTPS with it, and tests and the start trust it through javax.net.ssl.trustStore.
if [ ! -f $t/stub-server.p12 ]; then
  keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore $t/stub-server.p12 \
    -storepass changeit -keypass changeit 2>/dev/null
fi
