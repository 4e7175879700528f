#!/bin/bash
# Build step (run by Maven in generate-sources; safe to run by hand): unpacks the AARs that Maven copied to
# <build dir>/aar-files, applies the three aapt-1 fixes of shared/LIBRARIES.md to the unpacked res/, puts the AARs'
# classes on the class path (<build dir>/classes; androidx.test ones in test-classes), makes R.java with Debian's aapt
# for the app, com.melsaria.driver and every AAR package that has resources, packages the binary resources for
# Robolectric and writes com/android/tools/test_config.properties, and writes <build dir>/cp.txt.
set -e
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/aar-classes" "$T/classes" "$T/test-classes/com/android/tools"
RES=(); PKGS=(com.melsaria.driver)
for a in "$T"/aar-files/*.aar; do
    n=$(basename "$a" .aar); d="$T/aars/$n"
    if [ ! -f "$d/.done" ] || [ "$a" -nt "$d/.done" ]; then
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
        if [ -d "$d/res" ]; then
            find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
            find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        out="$T/aar-classes"; case $n in androidx.test.*) out="$T/test-classes";; esac
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
        done
        touch "$d/.done"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        case $pkg in androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate) ;; *) PKGS+=("$pkg");; esac
    fi
done
cp -r "$T/aar-classes/." "$T/classes/"
GEN="$T/generated-sources/r"; TMP=$(mktemp -d "$T/aapt.XXXX"); mkdir -p "$TMP/r"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" -I "$FW" \
    -S "$ROOT/src/main/res" "${RES[@]}" $([ -d "$ROOT/src/main/assets" ] && echo -A "$ROOT/src/main/assets") \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$TMP/r" -F "$TMP/resources.ap_" >"$TMP/log" 2>&1 \
    || { grep -v 'iCCP' "$TMP/log" >&2; rm -rf "$TMP"; exit 1; }
rm -rf "$GEN"; mkdir -p "$(dirname "$GEN")"; mv "$TMP/r" "$GEN"; mv "$TMP/resources.ap_" "$T/resources.ap_"; rm -rf "$TMP"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.draratra.driver95128
PROPS
ALL=$(ls "$HOME"/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar | head -1)
echo "$ALL:$T/aar-classes:$(cat "$T/deps-cp.txt" 2>/dev/null)" > "$T/cp.txt"
