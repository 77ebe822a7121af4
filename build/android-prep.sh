#!/usr/bin/env bash
# Unpacks the aar and apklib dependencies that Maven copied into target/android-libs,
# puts each aar's classes on the class path, and runs aapt once for the app and every
# library: R classes into target/generated-sources/r, resources into target/resources.ap_.
set -euo pipefail
libs=target/android-libs
out=target/unpacked
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res_args=()
packages=()
unpack() {  # file, classes folder
    local f=$1 name dir
    name=$(basename "$f"); name=${name%.*}
    dir=$out/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$f" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    fi
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    if [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}
for f in "$libs"/*.aar "$libs"/*.apklib; do [ -e "$f" ] && unpack "$f" target/classes; done
test_res=()
for f in "$libs"/test/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f"); name=${name%.*}
    [ -e "$libs/$name.aar" ] && continue  # already on the main class path
    if [ ! -d "$out/test-$name" ]; then
        mkdir -p "$out/test-$name" && unzip -qo "$f" -d "$out/test-$name"
        if [ -f "$out/test-$name/classes.jar" ]; then unzip -qo "$out/test-$name/classes.jar" -d target/test-classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
    fi
done
# the apklibs hold their sources; copy them where build-helper looks
for f in "$libs"/*.apklib; do
    name=$(basename "$f"); name=${name%.*}
    rm -rf "$libs/$name" && mkdir -p "$libs/$name" && cp -r "$out/$name/src" "$libs/$name/src"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$extra"
