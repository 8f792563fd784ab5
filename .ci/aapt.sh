# Builds R and the resource package from the app's res and the res of each library (AAR or apklib).
set -e
shopt -s nullglob
cd "$(dirname "$0")/.."
S=""; P=""
mkdir -p target/classes target/generated-sources/r target/generated-sources/pulltorefresh
for a in target/aar/*.aar target/aar/*.apklib; do
  d=${a%.*}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d target/classes; fi
  if [ -d $d/src ]; then
    cp -r $d/src/. target/generated-sources/pulltorefresh/
    find target/generated-sources/pulltorefresh -name 'PullToRefreshWebView*.java' -delete
  fi
  if [ -d "$d/res" ]; then S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
mkdir -p target/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_custom_package=com.example.administrator.jtxcapp\n' "$PWD/target/resources.ap_" \
  > target/classes/com/android/tools/test_config.properties
