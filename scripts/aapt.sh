#!/bin/bash
# Unpacks every AAR onto the class path and makes R (and resources.ap_) with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target; mkdir -p $T/generated-sources/r $T/classes $T/aar
S=""; P="com.taldetia.sharifvideoplayer"
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -o -q $a -d $d
  [ -f $d/classes.jar ] && unzip -o -qq $d/classes.jar -d $T/classes
  [ -d $d/res ] && S="$S -S $d/res"
  pk=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); P="$P:$pk"
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages $P -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
# The app holds its own Manifest.java in src/main/java; aapt's twin must not be compiled.
rm -f $T/generated-sources/r/com/taldetia/calendar/Manifest.java
