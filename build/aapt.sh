#!/usr/bin/env bash
# Runs aapt once for the app and every unpacked AAR: com.belvitec.R, each library's R,
# and target/resources.ap_ (the binary resources Robolectric loads).
set -euo pipefail
target=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
args=(); pkgs=()
for d in "$target"/aar/compile/* "$target"/aar/runtime/*; do
  [ -d "$d" ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${args[@]}" "${assets[@]}" -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
