#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class paths, makes R and
# the resource package with aapt, the test config Robolectric reads, and the localhost certificate
# that the backend stand-in serves and the test JVM trusts.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
pkg=miravex.com.smartcontactmanager
res_args=()
extra=()

unpack() { # $1 aar folder, $2 class output
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$1-x/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d "$2" || [ $? -eq 11 ]; }
    done
    if [ "$1" = "$target/aars/main" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --custom-package "$pkg" --extra-packages "$(IFS=:; echo "${extra[*]}")" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS

if [ ! -f "$target/localhost.p12" ]; then
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$target/localhost.p12" \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi
