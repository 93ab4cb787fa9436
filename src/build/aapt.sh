#!/usr/bin/env bash
# Links the app's resources with those of every unpacked AAR in $1: writes R for the app and for
# each library package ($2/generated-sources/r) and the packaged resources ($2/resources.ap_).
# androidx.cardview keeps the R class that the first commit holds.
set -euo pipefail
aars=$1 out=$2
cd "$(dirname "$0")/../.."
res=() packages=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ "$package" = androidx.cardview ] || packages+=("$package")
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
