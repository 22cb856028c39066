#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar, puts their classes into
# target/classes and runs aapt over the app's and the libraries' resources to make R.
set -euo pipefail
t=target
rm -rf "$t/aarx" && mkdir -p "$t/aarx" "$t/classes" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d="$t/aarx/$(basename "$aar" .aar)"; mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$aar")
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$OLDPWD/$d/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$d/res" ] && pkgs+=("$p")
done
rm -rf "$t/classes/META-INF"
# aapt 1 reads ids only in the item form
find "$t/aarx" -path "*/res/values*" -name "*.xml" -exec sed -i -E "s#<id name=\"([^\"]*)\"/>#<item type=\"id\" name=\"\1\"/>#g" {} +
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra:ad.placement" -F "$t/resources.ap_"
