#!/bin/bash
# Unpacks the AARs and the viewpagerindicator apklib that Maven copied into target/,
# puts their classes on the class path, and runs aapt over src/main/res and their res:
# R classes for the app and for every package the code imports R from, and
# target/resources.ap_ with test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP=com.tencent.qt.sns
R_PACKAGES="com.tencent.wegame.comment:com.tencent.gpcd.framework.lol:com.tencent.mvc:com.tencent.video.player:com.tencent.common:com.tencent.dslistframework:com.tencent.uicomponent:com.tencent.chip:com.tencent.wegame.common.component:com.tencent.tgp.yaf:com.tencent.wegame.framework_pulltorefresh:com.tencent.module.shortvideo:lc.com.wup:com.tencent.wegame.common.indicator"
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/x
extra="$R_PACKAGES"
res_args=()
for aar in $T/aar/*.aar; do
  d=$T/x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    extra="$extra:$pkg"
  fi
done
for aar in $T/test-aar/*.aar; do
  d=$T/x/test-$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
done
for a in $T/apklib/*.apklib; do
  if [ ! -d $T/apklib/src ]; then unzip -qo "$a" -d $T/apklib; fi
  # a library source that stubs/ replaces is left out (stubs/ wins)
  (cd $T/apklib/src && find . -name '*.java' | while read f; do [ -f "../../../stubs/$f" ] && rm "$f"; done) || true
  res_args+=(-S $T/apklib/res)
  extra="$extra:com.viewpagerindicator"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
PROPS
