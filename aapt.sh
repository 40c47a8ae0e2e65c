# Unpacks the support library aars into target/classes and makes R for the app and each library.
set -e
T=target; R=$T/generated-sources/r; mkdir -p $R $T/classes
RES=""; PKGS=""
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && RES="$RES -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $R --extra-packages ${PKGS#:} -F $T/resources.ap_
