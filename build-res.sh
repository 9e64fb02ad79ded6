#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
#   build-res.sh <basedir> <build-dir> <framework-res.apk>
# Inputs written earlier in the same phase by maven-dependency-plugin:build-classpath:
#   <build-dir>/aars-main.txt  AAR files of compile+runtime scope, ':'-separated, class-path order
#   <build-dir>/aars-all.txt   AAR files of every scope (adds test-only ones such as androidx.test:monitor)
# Outputs:
#   <build-dir>/classes/...                      classes of every main AAR (javac and tests see them there)
#   <build-dir>/test-classes/...                 classes of test-only AARs
#   <build-dir>/generated-sources/r/...          R.java for the app package and every AAR package
#   <build-dir>/resources.ap_                    aapt-built resource apk for Robolectric
#   <build-dir>/test-classes/com/android/tools/test_config.properties
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
FRAMEWORK=$3

MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
EXPLODED=$OUT/aar
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

command -v aapt >/dev/null || { echo "build-res.sh: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "build-res.sh: $FRAMEWORK not found (apt-get install -y android-framework-res)" >&2; exit 1; }

# manifest package="..." of an AndroidManifest.xml (text form, as AARs ship it)
manifest_package() {
  tr '\n' ' ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'
}

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }

rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

mapfile -t MAIN_AARS < <(read_list "$OUT/aars-main.txt")
mapfile -t ALL_AARS < <(read_list "$OUT/aars-all.txt")

# explode <aar> <dir-for-classes>: unzip the AAR, copy classes.jar and libs/*.jar into the class dir
explode() {
  local aar=$1 dest=$2 dir
  # index keeps same-named artifacts of different groups apart (android.arch.core:runtime vs android.arch.lifecycle:runtime)
  dir=$EXPLODED/$(printf '%03d' "$N")-$(basename "$aar" .aar)
  N=$((N + 1))
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  LAST_DIR=$dir
}

N=0
RES_ARGS=(-S "$RES")
PACKAGES=()
declare -A IS_MAIN=()
for aar in "${MAIN_AARS[@]}"; do
  IS_MAIN[$aar]=1
  explode "$aar" "$OUT/classes"
  if [ -d "$LAST_DIR/res" ] && [ -n "$(ls -A "$LAST_DIR/res")" ]; then
    RES_ARGS+=(-S "$LAST_DIR/res")
  fi
  pkg=$(manifest_package "$LAST_DIR/AndroidManifest.xml")
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
for aar in "${ALL_AARS[@]}"; do
  [ -n "${IS_MAIN[$aar]:-}" ] || explode "$aar" "$OUT/test-classes"
done

APP_PACKAGE=$(manifest_package "$MANIFEST")
EXTRA=$({ printf '%s\n' "${PACKAGES[@]}" | grep -vxF "$APP_PACKAGE" || true; } | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" \
  -F "$APK"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$APK
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PACKAGE
EOF

echo "build-res.sh: ${#MAIN_AARS[@]} main AARs, $((${#ALL_AARS[@]} - ${#MAIN_AARS[@]})) test-only AARs, $(( (${#RES_ARGS[@]} / 2) - 1 )) res dirs, R packages: $APP_PACKAGE${EXTRA:+:$EXTRA}"
