#!/bin/bash
# Puts the AARs' classes on the class path and makes R and the resources apk with aapt.
# Main AARs unpack into target/classes, test-only AARs into target/test-classes.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $T/generated-sources/r
tr ':' '\n' < $T/aars-main.txt > $T/aars-main.list
tr ':' '\n' < $T/aars-test.txt > $T/aars-test.list
RES=(-S src/main/res)
PACKAGES=()
while read -r aar; do
    [ -n "$aar" ] || continue
    dir=$T/aar/$(basename "$aar" .aar)
    out=$T/test-classes
    grep -qxF "$aar" $T/aars-main.list && out=$T/classes
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    fi
    if [ "$out" = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < $T/aars-test.list
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
    -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melribex.status
PROPS
