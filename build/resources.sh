#!/bin/bash
# Run by Maven in generate-sources, with the build directory as its argument.
# maven-dependency-plugin copies the app's AARs to <target>/aar/classes and the tests' to
# <target>/aar/test-classes. Their classes.jar and libs/*.jar are unpacked into
# <target>/classes and <target>/test-classes, which are on the classpath as an APK's dex would
# hold them, and Debian's aapt builds the resource package <target>/changyuan.ap_ from the
# app's resources and the app AARs' resources, with the R classes of the libraries.
set -euo pipefail
target=$1
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r"
res=()
packages=()
for aar in "$target"/aar/*/*.aar; do
    classes=$target/$(basename "$(dirname "$aar")")
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$classes"
        fi
    done
    if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ]; then
        # aapt 1 knows ids declared as <item type="id">, not as <id>.
        sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values*/*.xml
        res+=(-S "$dir/res")
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
        # The R classes of the app and of androidx.fragment are committed.
        if [ "$package" != androidx.fragment ]; then
            packages+=("$package")
        fi
    fi
done
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --custom-package "${packages[0]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/changyuan.ap_"
