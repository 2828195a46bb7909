#!/bin/sh
# Unpacks each AAR that Maven copied to target/aar, puts its classes into target/classes, and links
# src/main/res with the AARs' resources: R sources for the app and for every AAR package that has
# resources, and the resource apk that Robolectric reads (see src/test/resources).
set -e
framework=$1
out=target
mkdir -p $out/classes $out/generated-sources/r
res="-S src/main/res"
extra=""
for aar in $out/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/$aar")
  (cd $out/classes && jar xf "$OLDPWD/$dir/classes.jar")
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    extra="$extra${extra:+:}$pkg"
  fi
done
rm -rf $out/classes/META-INF
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml $res -A src/main/assets -I "$framework" \
  -J $out/generated-sources/r -F $out/resources.ap_
