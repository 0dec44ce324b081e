#!/bin/bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied the AAR files to
# target/aar/main/*.aar and target/aar/test/*.aar. Needs: JAVA_HOME (set by the pom), aapt and
# /usr/share/android-framework-res/framework-res.apk (apt-get install aapt android-framework-res).
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
T=$PWD/target
unpack() { # unpack <zip> <dir>; unzip is ~3x faster than one JVM per archive (jar xf)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAVA_HOME/bin/jar" xf "$1"); fi
}
res=() pkgs=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir"; unpack "$aar" "$dir"
  case $aar in */test/*) classes=$T/test-classes ;; *) classes=$T/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unpack "$jar" "$classes"; done
  case $aar in */test/*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(grep -oE '(^|[[:space:]])package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "aapt --extra-packages $extra"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/seller.ap_"
# Robolectric 4.18.1 reads only these three keys (DefaultManifestFactory); absolute paths, so any working dir works
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/seller.ap_
android_custom_package=ir.torriro.seller
EOP
# self-signed cert for the server stand-in (stubs/server); the surefire argLine also uses it as the JVM trust store
[ -f "$T/test.p12" ] || "$JAVA_HOME/bin/keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=www.seller-app.example -ext SAN=dns:www.seller-app.example,dns:api.seller-app.example,dns:www.shop-api.example,dns:www.shop.example,dns:www.seller-shop.example,dns:www.seller-service.example,dns:www.shop-backend.example,dns:localhost,ip:127.0.0.1 \
  -storetype PKCS12 -keystore "$T/test.p12" -storepass changeit -keypass changeit
