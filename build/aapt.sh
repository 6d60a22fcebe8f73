#!/usr/bin/env bash
# Unpacks the aar dependencies (copied into target/aars) and makes the R classes and the resource package with aapt.
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-unpacked"
resdirs=()
packages=(com.ralnedor.foundation)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  into="$target/classes"
  case "$name" in monitor-*|espresso-*) into="$target/test-classes" ;; esac
  # androidx's AppCompatActivity gives way to the stand-in in stubs/ (see there)
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -x 'META-INF/*' 'androidx/appcompat/app/AppCompatActivity.class' -d "$into" 2>/dev/null
  fi
  # androidx appcompat (Cordova 10's activity base) clashes with the support appcompat's resources: classes only
  case "$name" in appcompat-1*|appcompat-resources-*) continue ;; esac
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
