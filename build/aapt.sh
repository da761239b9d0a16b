#!/usr/bin/env bash
# Packages src/main/res into target/resources.ap_ with Debian's aapt. aapt's own R goes under
# target/aapt-r and is not compiled: the build fails when it gives any name another value than R.java.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")/.."
python3 build/pins.py
rm -rf target/aapt-r && mkdir -p target/aapt-r
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -m -J target/aapt-r
values() {  # type.name=value for every int in an R.java
  awk '/static final class/ { k = $5 } match($0, /int [A-Za-z0-9_]+ *= *[0-9a-fx]+;/) {
    s = substr($0, RSTART + 4, RLENGTH - 5); gsub(/ /, "", s); print k "." s }' "$1" | sort -t= -k1,1
}
values src/main/java/com/sd/wisdomcommercial/R.java > target/aapt-r/committed.txt
values target/aapt-r/com/sd/wisdomcommercial/R.java > target/aapt-r/generated.txt
wrong=$(join -t= target/aapt-r/committed.txt target/aapt-r/generated.txt | awk -F= '$2 != $3')
if [ -n "$wrong" ]; then echo "aapt gives these names other ids than R.java (name=R.java=aapt):"; echo "$wrong"; exit 1; fi
