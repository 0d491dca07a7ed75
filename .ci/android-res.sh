#!/usr/bin/env bash
# Prepara las dependencias Android para Maven: clases de cada AAR al classpath, R de la app,
# de la libreria TPV y de cada AAR (aapt v1 de Debian), el apk de recursos y la configuracion
# que Robolectric lee. Lo llama el pom en generate-sources.
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
rm -rf "$T/aars/x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
extra=com.braroto.TpvMobileBraroto
res_args=()
for scope in main test; do
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for aar in "$T"/aars/$scope/*/*.aar; do
    [ -e "$aar" ] || continue
    x="$T/aars/x/$(basename "$aar" .aar)"
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    [ "$scope" = main ] || continue
    if [ -d "$x/res" ]; then
      # sintaxis de aapt2 que aapt v1 no lee
      find "$x/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr) format="[^"]*" (name="android:)/$1 $2/g' {} +
      find "$x/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      res_args+=(-S "$x/res")
    fi
    pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$x/AndroidManifest.xml")
    if [ -s "$x/R.txt" ] && [ "$pkg" != androidx.cardview ]; then extra="$extra:$pkg"; fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=es.eltezo.oficomanda
PROPS
