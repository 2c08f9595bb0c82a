#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (the app's classes into target/classes, the
# tests' into target/test-classes), then makes R and the resource package with aapt, the app's
# res first and each app AAR's res after it.
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/aapt"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aapt"
res=() pkgs=()
for scope in main test; do
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$t/aars/main/$name.aar" ] && continue
    dir="$t/aar/$scope/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
cp src/main/AndroidManifest.xml "$t/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$t/aapt/resources.ap_"
