#!/usr/bin/env bash
# Jetifies the android.support AARs, unzips every AAR (classes into target/classes, beside the app's),
# and runs Debian's aapt once over the app's res and every AAR's res: R classes for the app and the
# library packages, and the resource APK Robolectric loads (with the merged assets).
set -euo pipefail
export LC_ALL=C   # deterministic glob order = deterministic -S order
BASE=$1; OUT=$2; JETIFIER_CP=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$OUT/aars; EXPLODED=$OUT/aar; CLASSES=$OUT/classes; RDIR=$OUT/generated-sources/r; ASSETS=$OUT/assets
java -cp "$JETIFIER_CP" "$BASE/build/Jetify.java" "$AARS"
rm -rf "$EXPLODED" "$RDIR" "$CLASSES" "$ASSETS"; mkdir -p "$EXPLODED" "$CLASSES" "$RDIR" "$ASSETS"
res_args=(); pkgs=()
for aar in "$AARS"/*.aar; do
  d=$EXPLODED/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
  done
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
  if [ -s "$d/R.txt" ] || { [ ! -e "$d/R.txt" ] && [ -d "$d/res" ]; }; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
# A class in stubs/ stands in for the served one of the same name.
(cd "$BASE/stubs" && find . -name '*.java') | while read -r f; do
  rm -f "$CLASSES/${f%.java}.class" "$CLASSES/${f%.java}"\$*.class
done
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$ASSETS/"; fi
"$AAPT" package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" "${res_args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -A "$ASSETS" -J "$RDIR" -F "$OUT/resources.ap_"
