#!/usr/bin/env bash
# Packs AndroidManifest.xml, res/ and assets/ with Debian's aapt into target/resources.ap_,
# fails when aapt gives a resource an id other than the committed R.java's,
# and points Robolectric at the result (test_config.properties on the test classpath).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aapt
rm -rf "$out"; mkdir -p "$out/r" assets target/test-classes/com/android/tools
aapt package -f -m -M AndroidManifest.xml -S res -A assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" -J "$out/r"
[ -f "$out/resources.ap_" ] || { echo "aapt wrote no $out/resources.ap_"; exit 1; }
ids() { perl -ne '$c=$1 if /class (\w+) \{/; if (/int (\w+) *= *(0x[0-9a-fA-F]+|\d+);/) { my ($n,$v)=($1,$2); printf "%s.%s %d\n",$c,$n,($v=~/^0x/?hex($v):$v) }' "$1" | sort; }
ids src/main/java/com/belnovo/kekkh/R.java > "$out/committed.ids"
ids "$out/r/com/belnovo/kekkh/R.java" > "$out/aapt.ids"
bad=$(join "$out/committed.ids" "$out/aapt.ids" | awk '$2 != $3')
taken=$(join -v2 -1 1 -2 1 "$out/committed.ids" "$out/aapt.ids" | awk '{print $2}' | grep -Fxf <(awk '{print $2}' "$out/committed.ids") || true)
if [ -n "$bad$taken" ]; then
  echo "aapt ids differ from R.java (pin them in res/values/public.xml):"; echo "$bad"; echo "$taken"; exit 1
fi
cat > target/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_custom_package=com.belnovo.kekkh
P
