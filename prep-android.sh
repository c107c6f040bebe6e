#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and runs Debian's aapt,
# which writes the R classes and target/aapt/resources.ap_ from src/main.
set -euo pipefail
cd "$(dirname "$0")"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf target/aar-res target/generated-sources/r
mkdir -p target/classes target/aar-res target/generated-sources/r target/aapt
S=(-S src/main/res); pk=()
for a in target/aars/*.aar; do
  n=$(basename "$a" .aar); d=target/aar-res/$n; mkdir -p "$d"
  (cd "$d" && jar xf "../../../$a" classes.jar res AndroidManifest.xml 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../aar-res/$n/classes.jar"); fi
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
(cd target/test-aars && jar xf monitor-*.aar classes.jar)
extra=$(IFS=:; echo "${pk[*]}"); A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I "$fw" -J target/generated-sources/r -F target/aapt/resources.ap_ ${extra:+--extra-packages "$extra"}
