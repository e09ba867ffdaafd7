#!/bin/sh
# Called by pom.xml at generate-sources: unpacks the AAR/apklib dependencies (classes into
# target/classes), makes R and the resource package with aapt, and writes Robolectric's test config.
set -e
aars=target/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for f in $aars/*.aar $aars/*.apklib; do
  d=${f%.*}
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*' || [ $? = 11 ]; fi
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -S $aars/com.android.support.recyclerview-v7/res \
  -S $aars/com.android.support.support-compat/res \
  -S $aars/com.github.chrisbanes.pulltorefresh.library/res \
  -I $framework \
  --extra-packages android.support.v7.recyclerview:android.support.compat:com.handmark.pulltorefresh.library \
  -F target/resources.ap_
# the project keeps its own Manifest.java
rm -f target/generated-sources/r/com/renrelin/discount/Manifest.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.renrelin.discount\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" "$PWD/src/main/assets" \
  > target/test-classes/com/android/tools/test_config.properties
sh stubs/keystore.sh target
