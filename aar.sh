#!/usr/bin/env bash
# Run by Maven (generate-sources) after maven-dependency-plugin listed every resolved AAR in target/aar/aars.txt.
#  1. classes.jar of each AAR -> target/classes (seen by kotlinc, javac and surefire)
#  2. res/ of all AARs (+ src/main/res, src/test/res) -> target/aar/resources.apk with Debian's aapt,
#     and R.java for the test package and every AAR package -> target/aar/r (a test source root)
#  3. com/android/tools/test_config.properties tells Robolectric about the manifest and the apk
set -euo pipefail
cd "$(dirname "$0")"
T=target/aar; MANIFEST=src/test/AndroidManifest.xml
rm -rf "$T/x" "$T/r"; mkdir -p "$T/x" "$T/r" target/classes target/test-classes/com/android/tools
res=(); pkgs=()
for d in src/test/res src/main/res; do [ -d $d ] && res+=(-S $d); done
IFS=: read -ra aars < "$T/aars.txt" || true   # the file has no final newline
for aar in "${aars[@]}"; do
  d="$T/x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# Debian's aapt is aapt1 with API 29 framework-res: drop res folders for API 30+ and rewrite aapt2-only idioms
find "$T/x" -path '*/res/*' -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -prune -exec rm -rf {} +
find "$T/x" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
find "$T/x" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M "$MANIFEST" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/r" -F "$T/resources.apk"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST")
PROPS
