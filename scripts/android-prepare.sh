#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied the AARs to <build>/aar/main and <build>/aar/test.
#  1. extracts each AAR to <build>/aars/{main,test}/<groupId.artifactId-version>/
#  2. unzips each AAR's classes.jar and libs/*.jar into <build>/classes (main) or <build>/test-classes (test)
#  3. runs Debian's aapt once: R.java for the app package and every main AAR package
#     -> <build>/generated-sources/r, and the binary resources -> <build>/android/resources.ap_
#  4. writes Robolectric's <build>/test-classes/com/android/tools/test_config.properties
#  5. writes the app's BuildConfig (the release build that users run: DEBUG = false)
# usage: scripts/android-prepare.sh <project basedir> <build dir> <app package>
set -euo pipefail
base=$1; build=$2; pkg=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$build/generated-sources/r
out=$build/android
cfg=$build/test-classes/com/android/tools

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$build/aars" "$gen"
mkdir -p "$gen" "$out" "$cfg" "$build/classes" "$build/test-classes"

res_args=(-S "$base/src/main/res")
extra=()
for scope in main test; do
  classes_dir=$build/classes
  [ "$scope" = test ] && classes_dir=$build/test-classes
  for aar in "$build/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$build/aars/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes_dir"
    for lib in "$d"/libs/*.jar; do
      [ -e "$lib" ] && unzip -q -o "$lib" -d "$classes_dir"
    done
    if [ "$scope" = main ]; then
      [ -d "$d/res" ] && res_args+=(-S "$d/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      [ -n "$p" ] && [ "$p" != "$pkg" ] && extra+=("$p")
    fi
  done
done
extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$manifest" \
  -I "$framework" \
  "${res_args[@]}" \
  -J "$gen" \
  --custom-package "$pkg" \
  --extra-packages "$extra_csv" \
  -F "$out/resources.ap_"
{ set +x; } 2>/dev/null

cat > "$cfg/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$pkg
PROPS
mkdir -p "$gen/${pkg//.//}"
cat > "$gen/${pkg//.//}/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "$pkg";
}
JAVA
echo "android-prepare: $(find "$gen" -name R.java | wc -l) R.java files, $(( ${#res_args[@]} / 2 )) res dirs"
