#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes where Maven's class paths
# see them, and makes R and the resources apk (for Robolectric) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
pkgs=()
for scope in compile test; do
    dest=$t/classes
    [ $scope = test ] && dest=$t/test-classes
    mkdir -p "$dest"
    for aar in $t/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        # The test copy holds the compile AARs too; those are unpacked once, for main.
        if [ $scope = test ] && [ -e "$t/aars/compile/$(basename "$aar")" ]; then continue; fi
        dir=$t/aar/$scope/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # The project's own ComponentRuntime replaces the library's.
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 'com/google/firebase/components/ComponentRuntime*'
            fi
        done
        [ $scope = compile ] || continue
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
