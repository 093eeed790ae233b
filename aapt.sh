#!/usr/bin/env bash
# Build step run by Maven: unpacks the AAR libraries (their classes into target/classes), then
# compiles src/main/res with theirs through aapt into target/shelflife.ap_ and writes the
# libraries' R classes to target/gen. The project's own two R.java files are kept as committed.
set -euo pipefail
cd target
rm -rf aar gen; mkdir -p aar gen classes
res=(); packages=()
for archive in aars/*.aar; do
  dir=aar/$(basename "$archive" .aar)
  unzip -qo "$archive" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk -F shelflife.ap_
rm gen/info/shelflife/shelflife/R.java gen/androidx/recyclerview/R.java
