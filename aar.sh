#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and links all resources with aapt.
set -e
cd target
rm -rf aar-x generated-sources/r && mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
pkgs=""
for f in aar/*.aar; do
  n=$(basename "$f" .aar); mkdir -p aar-x/$n; unzip -q -o "$f" -d aar-x/$n
  unzip -q -o aar-x/$n/classes.jar -d classes
  for j in aar-x/$n/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d classes; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar-x/$n/AndroidManifest.xml | head -1)
  pkgs="$pkgs${pkgs:+:}$p"
done
S=(); for d in aar-x/*/res; do S+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ --extra-packages "$pkgs"
cat > test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd ..; pwd)/src/main/AndroidManifest.xml
android_custom_package=com.apps.peachstudio.kachingmerchant
P
