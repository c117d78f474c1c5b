#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that target/aar holds, puts their
# classes on the class path (test-only ones into target/test-classes) and makes R.java and the
# resources apk with Debian's aapt.  Argument: the framework-res.apk to link against.
set -euo pipefail
framework=$1
target=target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
# the app's resources first, then the stand-ins' (stubs/res) and the libraries'
res_args=(-S src/main/res -S stubs/res)
packages=(io.github.yavski.fabspeeddial)
# larger R.txt first, so libraries come before the ones they depend on
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    classes=$target/classes
    case $name in androidx.test.*) classes=$target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # an empty classes.jar (support-v4) makes unzip exit 11
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" || [ $? = 11 ]; fi
    done
    if [ "$classes" = "$target/classes" ] && [ -s "$dir/R.txt" ]; then
        echo "$(wc -c < "$dir/R.txt") $dir"
    fi
done | sort -rn | cut -d" " -f2- > "$target/aar/libraries.txt"
while read -r dir; do
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done < "$target/aar/libraries.txt"
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
