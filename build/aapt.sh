#!/usr/bin/env bash
# Makes and compiles R for every package whose R the code imports, and target/resources.ap_ for Robolectric,
# from src/main/res, the manifest, assets and the support library's AARs (unpacked here: their
# classes into target/classes, their res for aapt).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p src/main/assets $t/generated-sources/r $t/classes $t/test-classes/com/android/tools $t/aar-res
(cd $t/monitor && unzip -oq monitor.aar classes.jar)
res=(-S src/main/res)
pkgs=cn.zendarel.reader:cn.zendarel.comic:elmero.uiframe:elmero.video:elmero.music:elmero.download:elmero.loader:elmero.util:com.weldazo.sdk.qplus.api
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-res/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -oq "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && (cd $t/classes && unzip -oq "../aar-res/$name/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
# R is compiled here, apart, so that the main compile can leave every given R.java out
find $t/generated-sources/r -name R.java > $t/r-files.txt
javac --release 17 -nowarn -encoding UTF-8 -d $t/classes @$t/r-files.txt
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=cn.zendarel.miguhui\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
