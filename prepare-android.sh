#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar/{main,test}, puts their classes.jar (+ libs/*.jar) into target/classes (test-only
# AARs into target/test-classes), and runs Debian's aapt over src/main/res and the AARs' res/ to make
# hamburger.recipes.R, the library R classes and target/resources.ap_ (what Robolectric loads).
set -euo pipefail

BASEDIR=${1:?basedir}
BUILD=${2:?build directory}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

explode() { # $1: folder with *.aar  $2: where their classes go
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  done
  return 0
}

explode "$BUILD/aar/main" "$BUILD/classes"
explode "$BUILD/aar/test" "$BUILD/test-classes"

# the app's res/ first, each library's res/ as an overlay; an R class for every AAR with a non-empty R.txt
res_args=()
packages=()
for dir in "$BUILD"/aar/main/*/; do
  dir=${dir%/}
  if [ -n "$(find "$dir/res" -type f -print -quit 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

gen="$BUILD/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
if ! aapt package -f -m --auto-add-overlay \
    -M "$BASEDIR/src/main/AndroidManifest.xml" \
    -S "$BASEDIR/src/main/res" "${res_args[@]}" \
    -A "$BASEDIR/src/main/assets" \
    -I "$FRAMEWORK_RES" \
    -J "$gen" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)" \
    -F "$BUILD/resources.ap_" >"$BUILD/aapt.log" 2>&1; then
  cat "$BUILD/aapt.log" >&2
  exit 1
fi
