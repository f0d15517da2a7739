#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (main and test), puts their classes where javac
# and surefire read them, and runs Debian's aapt over the app's and the AARs' resources to make R
# and target/resources.ap_ (Robolectric's binary resources).
set -e
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/test-aar-classes $t/generated-sources/r
res=()
packages=()
for kind in main test; do
    out=$t/classes
    [ $kind = test ] && out=$t/test-aar-classes
    for aar in $t/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        [ $kind = test ] && [ -e $t/aar/main/$(basename "$aar") ] && continue
        d=$t/aar-x/$kind-$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ $kind = main ] || continue
        if [ -d "$d/res" ]; then
            # aapt 10 does not know the short <id name="x"/> form
            find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
            res+=(-S "$d/res")
        fi
        if [ -s "$d/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
