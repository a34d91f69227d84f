#!/usr/bin/env bash
# Build step run by Maven (generate-sources): explodes the AARs, jetifies SmartRefreshLayout, mends
# what Debian's aapt (API 29) can't read in their resources, then makes the R classes and the
# resource apk that Robolectric loads, and puts every AAR's classes into target/classes.
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/classes"
if [ ! -f "$T/aar/.done" ]; then
  pairs=()
  for f in "$T"/aars/refresh-*.aar; do pairs+=("$f" "$T/aars/$(basename "$f" .aar).jetified"); done
  java -cp "$T/jetifier/*" scripts/Jetify.java "${pairs[@]}"
  for f in "$T"/aars/*.aar; do
    n=$(basename "$f" .aar)
    [ -f "$T/aars/$n.jetified" ] && f="$T/aars/$n.jetified"
    d="$T/aar/$n"
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' >/dev/null 2>&1; done
    if [ -d "$d/res" ]; then
      find "$d/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[1-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      [ -z "$(ls -A "$d/res")" ] && rm -rf "$d/res"
    fi
  done
  touch "$T/aar/.done"
fi

if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$T/resources.ap_")" ]; then
  exit 0
fi
R="$T/generated-sources/r"
rm -rf "$R" && mkdir -p "$R"
args=()
for d in "$T"/aar/*/res; do args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R" -F "$T/resources.ap_" \
  -A src/main/assets -S src/main/res "${args[@]}"
app="$R/com/mitano/weather/cn/R.java"
packages="com.solbevex.news com.solbevex.task com.solbevex.ad"
for d in "$T"/aar/*; do
  if [ -s "$d/R.txt" ]; then
    packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for p in $(echo $packages | tr ' ' '\n' | sort -u); do
  mkdir -p "$R/${p//.//}"
  sed "s/^package com\.mitano\.weather\.cn;/package $p;/" "$app" > "$R/${p//.//}/R.java"
done
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$R" -name R.java)
