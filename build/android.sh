#!/usr/bin/env bash
# Build step (Maven runs it in generate-sources): unpacks the AAR and apklib libraries that Maven
# copied to target/libs, puts their classes on the class path (target/classes), and compiles the
# app's res/ and the libraries' res/ with Debian's aapt into the R classes and the resource APK
# that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
raiz=$PWD
rm -rf target/libs-x
mkdir -p target/libs-x target/classes target/generated-sources/r target/test-classes/com/android/tools
recursos=()
pacotes=()
for lib in target/libs/*.aar target/libs/*.apklib; do
  d=target/libs-x/$(basename "${lib%.*}")
  unzip -qo "$lib" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes; fi
  for jar in "$d"/libs/*.jar; do
    case "$lib" in *.aar) [ -f "$jar" ] && unzip -qo "$jar" -d target/classes;; esac
  done
  pacote=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed 's/.*package="\([^"]*\)".*/\1/')
  pacotes+=("$pacote")
  # AndroidX 1.0.0 resources clash with the support library 28 ones: their classes stay, not their res.
  case "$pacote" in androidx.*) ;; *) [ -d "$d/res" ] && recursos+=(-S "$d/res");; esac
done
# The indicator's private hasDividerBeforeChildAt clashes with a hidden protected method of android-all.
sed -i 's/hasDividerBeforeChildAt/temDivisorAntesDe/g' target/libs-x/com.viewpagerindicator.library/src/com/viewpagerindicator/IcsLinearLayout.java
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${recursos[@]}" \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pacotes[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<FIM
android_resource_apk=$raiz/target/resources.ap_
android_merged_manifest=$raiz/src/main/AndroidManifest.xml
android_custom_package=br.com.bramero.clube
FIM
