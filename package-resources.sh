#!/usr/bin/env bash
# Unpacks the served AARs that maven-dependency-plugin copied into target/aars: their classes go
# into target/classes, their res/ and assets/ are packaged with the app's by Debian's aapt, and an
# R is generated for each library package. The app keeps its own R.java (pinned by public.xml).
# Robolectric finds the result through com/android/tools/test_config.properties.
set -euo pipefail
framework_res=$1
root=$(pwd)
target=$root/target
rm -rf "$target/aars/unpacked" "$target/assets" "$target/generated-sources/r"
mkdir -p "$target/aars/unpacked" "$target/assets" "$target/classes" "$target/generated-sources/r"

res_args=(-S src/main/res -S stubs/res)
packages=ca.allanwang.kau.ui
for aar in "$target"/aars/*.aar; do
  dir=$target/aars/unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A "$target/assets" -I "$framework_res" -F "$target/resources.ap_" \
  -J "$target/generated-sources/r" --extra-packages "$packages"
# The app's own R is src/main/java/nl/quadario/flash/R.java.
rm "$target/generated-sources/r/nl/quadario/flash/R.java"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=nl.quadario.flash
EOF
