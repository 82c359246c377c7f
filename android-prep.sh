#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied
# every AAR to target/aars/{main,all}. Does what AGP would do, minimally:
#  1. unpack each AAR; its classes.jar (+ libs/*.jar) go into target/classes (main AARs)
#     or target/test-classes (test-only AARs), so they are on the compile/test class path
#  2. links app res + every AAR's res with aapt (v1, Debian) against framework-res.apk:
#     -> target/android/resources.ap_ and R.java for the app and every AAR package
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1 T=$2 APP_PKG=$3 FRAMEWORK=$4
AARS=$T/aars; X=$T/android; GEN=$T/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$X" "$GEN"; mkdir -p "$X/aar" "$X/res" "$X/assets" "$GEN" "$T/classes" "$T/test-classes"

# Attributes of the android namespace that API-29 framework-res.apk lacks (newer than API 29)
# and that the AARs use; anything naming them is dropped from the AARs' res before linking.
aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$X/framework-attrs.txt"

extract_classes() { # jar destdir
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" -d "$tmp"
  rm -rf "$tmp/META-INF/MANIFEST.MF" "$tmp"/META-INF/*.SF "$tmp"/META-INF/*.RSA "$tmp"/META-INF/*.DSA "$tmp/module-info.class" "$tmp"/META-INF/versions/*/module-info.class
  if [ -d "$tmp/META-INF/services" ]; then   # concatenate service files instead of overwriting
    mkdir -p "$2/META-INF/services"
    for s in "$tmp"/META-INF/services/*; do cat "$s" >> "$2/META-INF/services/$(basename "$s")"; echo >> "$2/META-INF/services/$(basename "$s")"; done
    rm -rf "$tmp/META-INF/services"
  fi
  cp -a "$tmp"/. "$2"/; rm -rf "$tmp"
}

PKGS=(); RES_ARGS=()
for aar in "$AARS"/all/*.aar; do
  name=$(basename "$aar" .aar); d=$X/aar/$name
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  if [ -f "$AARS/main/$name.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  [ -f "$d/classes.jar" ] && extract_classes "$d/classes.jar" "$dest"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && extract_classes "$j" "$dest"; done
  [ -d "$d/assets" ] && cp -a "$d/assets/." "$X/assets/"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$X/res/$name"); PKGS+=("$pkg")
    python3 "$BASE/tools/filter-res.py" "$X/framework-attrs.txt" "$d/res" "$X/res/$name"
  elif [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done

cp "$BASE/src/main/AndroidManifest.xml" "$X/AndroidManifest.xml"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && cp -a "$BASE/src/main/assets/." "$X/assets/"
[ -n "$(ls -A "$X/assets")" ] && ASSETS=(-A "$X/assets")
# app res first: leftmost -S wins, later ones are overlays (--auto-add-overlay)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$X/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$X/resources.ap_" --output-text-symbols "$X"
# src/main/java/.../R.java is the app's own R (its ids pinned by res/values/public.xml): drop aapt's copy
rm -f "$GEN/$(echo "$APP_PKG" | tr . /)/R.java"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$X/AndroidManifest.xml
android_resource_apk=$X/resources.ap_
android_merged_assets=$X/assets
android_custom_package=$APP_PKG
EOF
echo "android-prep: $(ls "$AARS"/all/*.aar | wc -l) AARs, $(echo "$EXTRA" | tr ':' '\n' | wc -l) R packages -> $X/resources.ap_"
