#!/usr/bin/env bash
# Unpacks the support library AARs into target/classes (Robolectric's into target/test-classes) and makes R and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res_args=() packages=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own AARs (androidx.test) go on the test class path.
mkdir -p target/test-classes
for aar in target/test-aars/*.aar; do
  unzip -p "$aar" classes.jar > target/test-aar.jar && unzip -qo target/test-aar.jar -d target/test-classes
done
rm -f target/test-aar.jar
extra=$(IFS=:; echo "${packages[*]}:com.motorola.mya.performance:com.motorola.mya.performance.service:com.motorola.mya.common:com.motorola.mya.calendar")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
# The app keeps its own com.motorola.mya.Manifest; aapt's copy of it would clash.
rm -f target/generated-sources/r/com/motorola/mya/Manifest.java
