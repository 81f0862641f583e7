#!/usr/bin/env bash
# Build step: unpacks each AAR (classes into target/classes, resources beside them), jetifies
# materialedittext, and has Debian's aapt make R for the app and every library package, with
# constant ids, and the resource apk that Robolectric reads.
# Arguments: the build directory, framework-res.apk, the class path that runs build/Jetify.java.
set -euo pipefail
target=$1 framework=$2 jetifier_classpath=$3
unpacked=$target/aars-unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"
res_dirs=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  if [[ $name == com.rengwuxian.materialedittext.* ]]; then
    java -cp "$jetifier_classpath" build/Jetify.java "$aar" "$unpacked/$name-jetified.aar"
    aar=$unpacked/$name-jetified.aar
  fi
  unzip -qo "$aar" -d "$unpacked/$name"
  for jar in "$unpacked/$name"/classes.jar "$unpacked/$name"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  if [[ -d $unpacked/$name/res ]]; then
    # aapt 1 does not know the <id name="x"/> tag
    find "$unpacked/$name/res" -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' {} +
    res_dirs+=(-S "$unpacked/$name/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/clockin.ap_"
