#!/usr/bin/env bash
# Unpacks each AAR that Maven copied (its classes onto the class path; the test-only ones, monitor
# and espresso, to a folder that surefire adds, apart from the test classes it scans), then builds
# R.java and the resource table (.ap_) with Debian's aapt from the app's res/ and each AAR's res/,
# and writes the file through which Robolectric finds them.
# Arguments: <AARs dir> <generated sources dir> <target dir> <classes dir> <test-only classes dir>
#            <framework-res.apk>
set -eu
aars=$1; gen=$2; target=$3; classes=$4; testclasses=$5; framework=$6
base=$(cd "$(dirname "$0")" && pwd)
args=(-S "$base/src/main/res")
pkgs=()
mkdir -p "$gen" "$classes" "$testclasses" "$target/test-config/com/android/tools"
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  case "$(basename "$d")" in monitor*|espresso*) out=$testclasses;; *) out=$classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF)
  done
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  "${args[@]}" -A "$base/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$extra"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.jaltetec.ru
PROPS
