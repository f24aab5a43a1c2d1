#!/bin/bash
# Puts the AARs' classes on the class paths, makes R and the resource apk with Debian's aapt,
# and builds the stand-in native libraries of stubs/native (libulink.so, which SysApp loads, and the rest).
set -e
T=${1:-target}
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native"
res=(); pkgs=()
explode() { # aar, classes folder[, test]
  local d="$T/aars/$(basename "$1" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
  done
  [ -n "$3" ] && return 0
  if [ -d "$d/res" ]; then
    # Debian's aapt misreads the comments inside the libraries' <attr> definitions
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's/<!--.*?-->//gs' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  return 0
}
for a in "$T"/aar/*.aar; do explode "$a" "$T/classes"; done
for a in "$T"/aar-test/*.aar; do # the test-only AARs, such as androidx.test:monitor
  [ -f "$a" ] && [ ! -f "$T/aar/$(basename "$a")" ] && explode "$a" "$T/test-classes" test
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f "$T/generated-sources/r/com/peldetro/Manifest.java" # the sources hold com.peldetro.Manifest
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
