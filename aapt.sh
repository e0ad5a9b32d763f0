#!/bin/bash
# Maven puts no AAR on a class path: unpack the AARs that it copied into target/aars (and target/test-aars),
# put their classes beside ours, then let aapt make R for this app and every library, and the resource
# package that Robolectric loads.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=() seen=" "
for aar in $t/aars/*.aar $t/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    out=$t/classes
    case $aar in $t/test-aars/*) out=$t/test-classes;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    if [ -d "$d/res" ]; then
        # androidx 1.0.0 and support 28 ship identical res trees: aapt takes each only once.
        sum=$(cd "$d/res" && find . -type f | sort | xargs sha1sum | sha1sum | cut -c1-40)
        case $seen in *" $sum "*) ;; *) seen="$seen$sum "; res+=(-S "$d/res");; esac
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
