#!/bin/bash
# Unpacks each AAR's classes into target/aar-classes and compiles the app's resources with every
# AAR's into target/resources.ap_ and target/generated-sources/r (R for the app, each library
# package, and the library R packages the generated binding classes import).
set -e
T=target; rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/aar-classes $T/generated-sources/r
S=(); P=(com.google.android.gms io.intercom.android.sdk io.intercom.android.sdk.fcm)
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/aar-classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${P[*]}")
