#!/usr/bin/env bash
# Does the Android build's part that Maven lacks: unpacks the AARs that maven-dependency-plugin
# copied to target/aars, links all resources with Debian's aapt into R classes and the resource
# apk that Robolectric reads, and writes BuildConfig.
# Usage: build/android-resources.sh TARGET_DIR GENERATED_DIR FRAMEWORK_RES_APK
set -euo pipefail
T=$1; R=$2; FRAMEWORK=$3
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$R/in/gov/mivivik/ashadhara"
res=(); pkgs=()
for a in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n; out=$T/classes
  case $a in */test/*) [ -e "$T/aars/main/$n.aar" ] && continue; out=$T/test-classes;; esac
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand
    find "$d/res" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" -S src/main/res "${res[@]}" --extra-packages "$extra" -J "$R" -F "$T/resources.ap_"
cat > "$R/in/gov/mivivik/ashadhara/BuildConfig.java" <<'JAVA'
package in.gov.mivivik.ashadhara;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
JAVA
