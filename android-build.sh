#!/usr/bin/env bash
# The Android part of the build, run by Maven before compiling: unpacks the AARs that
# maven-dependency-plugin copied to target/aar, makes R with aapt and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar-unpacked"
for kind in app test; do
  classes=$([ $kind = app ] && echo classes || echo test-classes)
  for aar in "$out"/aar/$kind/*.aar; do
    dir="$out/aar-unpacked/$kind/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out/$classes"
    done
  done
done

# Each library's own res, and its package, so that its classes find their own R class.
resources=()
packages=()
for dir in "$out"/aar-unpacked/app/*; do
  [ -d "$dir/res" ] || continue
  # aapt 1 can't read the <id name="x"/> shorthand
  find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[^/>]*/>|<item type="id" name="\1"/>|g' {} +
  resources+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${resources[@]}" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.midevia.barcodescanner
CONFIG
