#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied (it puts no AAR on a class path) and runs
# Debian's aapt to make R for the app and the three support libraries that hold resources.
set -euo pipefail
target=target
out=$target/aars/exploded
rm -rf "$out" "$target/test-aar-classes" "$target/generated-sources/r"
mkdir -p "$out" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$out/$name"
    [ -f "$out/$name/classes.jar" ] || continue
    if [ -f "$target/aars/compile/$name.aar" ]; then
        unzip -qo "$out/$name/classes.jar" -d "$target/classes"
    else
        unzip -qo "$out/$name/classes.jar" -d "$target/test-aar-classes"
    fi
done
res=()
for lib in com.android.support.appcompat-v7 com.android.support.support-compat com.android.support.coordinatorlayout; do
    res+=(-S "$(echo "$out"/$lib-*/res)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
