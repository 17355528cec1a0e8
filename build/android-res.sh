#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR in target/aar (its classes into target/classes),
# makes R and target/resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T="$PWD/target"
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/classes/com/android/tools" "$T/generated-sources/r"
res=""
pkgs=""
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar-x/$name"
  mkdir -p "$d"
  (cd "$d" && jar xf "$aar" classes.jar res AndroidManifest.xml)
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  case "$name" in material-*) continue ;; esac
  pkgs="$pkgs:$pkg"
  if [ -d "$d/res" ]; then
    # Debian's aapt takes ids only as <item type="id" .../>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} +
    res="$res -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${pkgs#:}"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.seldabex.uniportal\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/classes/com/android/tools/test_config.properties"
