#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes into the build output, res for aapt) and lets aapt make R and the
# resource package from src/main/res plus the AARs' res. Called by pom.xml at generate-sources.
set -euo pipefail
aars=$1 classes=$2 rdir=$3 apk=$4
cd "$(dirname "$0")/.."
mkdir -p "$classes" "$rdir"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir="$aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -x "META-INF/*" -d "$classes" || [ $? -eq 11 ]
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in ""|androidx.cardview|androidx.lifecycle.viewmodel.savedstate) ;; *) packages+=("$pkg") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$apk" --extra-packages "$extra"
