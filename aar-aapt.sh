#!/bin/bash
# Build step (pom.xml, generate-sources): unpacks the AARs and runs Debian's aapt over the app's and their resources.
# usage: aar-aapt.sh TARGET_DIR CLASSES_DIR SRC_MAIN   (AARs already copied to TARGET_DIR/aars by maven-dependency-plugin)
set -euo pipefail
target=$1; classes=$2; main=$3
work=$target/aar-unpacked; gen=$target/generated-sources/aapt
rm -rf "$work"; mkdir -p "$work" "$classes" "$gen" "$target/android"
res_args=(); pkgs=()
for a in "$target"/aars/*.aar; do
  [ -e "$a" ] || continue
  n=$(basename "$a" .aar); d=$work/$n; mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$classes"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt (v1) rejects: <id name="x"/> in values
    { grep -rlE '<id name=' "$d/res" --include='*.xml' | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'; } || true
    res_args+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk -F "$target/android/resources.ap_"
