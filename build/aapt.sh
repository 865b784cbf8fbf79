#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aars (their classes onto the class
# paths) and generates R.java and target/resources.ap_ with Debian's aapt from the app's and the
# libraries' resources. Run by Maven (antrun) from the project folder; $1 is framework-res.apk.
set -euo pipefail
FW=$1
T=target
mkdir -p $T/unpacked $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/main/*.aar; do
    d=$T/unpacked/$(basename "$aar" .aar)
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 does not read aapt2's <id name="x"/> shorthand.
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        # uCrop's layouts name the old support library's Toolbar: its AndroidX twin (see pom.xml).
        find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's/android\.support\.v7\.widget\.Toolbar/androidx.appcompat.widget.Toolbar/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
for aar in $T/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$aar")" ] && continue
    d=$T/unpacked/test-$(basename "$aar" .aar)
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" \
    -A src/main/assets --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
