#!/bin/sh
# Unpacks each AAR in $1/aar, copies its classes into $1/classes and makes the app's R with aapt.
set -e
target=$1; pkg=$2; framework=$3
mkdir -p "$target/classes" "$target/generated-sources/r"
res=""; extra=""
for aar in "$target"/aar/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        extra="$extra${extra:+:}$p"
    fi
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I "$framework" ${extra:+--extra-packages $extra} -F "$target/resources.ap_"
