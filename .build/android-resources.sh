#!/usr/bin/env bash
# Build step run by exec-maven-plugin (generate-sources): puts the support library AARs' classes on
# the class paths, makes R for every app package with Debian's aapt and writes Robolectric's
# test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
app_packages="de.i42.bluetooth:de.i42.countryinfo:de.i42.location:de.i42.tracking"
for p in archive checkin core emergency map onboarding; do app_packages="$app_packages:de.i42.mdm.notfallapp.$p"; done

extract() { # extract <aar dir> <classes dir> <only names not in this dir, or empty>
  local from=$1 classes=$2 skip=$3 aar name dir
  mkdir -p "$classes"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ -n "$skip" ] && [ -e "$skip/$name.aar" ]; then continue; fi
    dir="$target/aar-unpacked/$name"
    if [ ! -e "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"; fi
    done
  done
}
extract "$target/aar/main" "$target/classes" ""
extract "$target/aar/test" "$target/test-classes" "$target/aar/main"

res_args=(-S "$base/src/main/res")
extra="$app_packages"
for aar in "$target/aar/main"/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then extra="$extra:$pkg"; fi
done

mkdir -p "$target/generated-sources/r" "$base/src/main/assets" "$base/src/main/res"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A "$base/src/main/assets" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/generated-test-resources/android/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=de.i42.mdm.notfallapp.mdm
PROPS
