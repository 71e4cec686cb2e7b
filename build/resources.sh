#!/bin/bash
# Packages the app's resources with aapt so that each resource keeps the id that the committed
# R.java gives it, and puts the AAR libraries' classes on the class path.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/lib
RES="-S src/main/res"
[ -d stubs/res ] && RES="$RES -S stubs/res"
PKGS=":com.branezo.dialog_library:com.branezo.multi_state_library"
for aar in $T/aar/*.aar; do
    d=$T/lib/$(basename $aar .aar)
    if [ ! -d $d ]; then
        mkdir -p $d && (cd $d && jar xf ../../../$aar)
        [ -f $d/classes.jar ] && (cd $T/classes && jar xf ../../$d/classes.jar)
    fi
    [ -d $d/res ] && RES="$RES -S $d/res"
    if [ -s $d/R.txt ]; then
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
done
rm -rf $T/aapt1 $T/public $T/generated-sources/aapt
mkdir -p $T/aapt1 $T/public/values $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -I $FW -J $T/aapt1
# public.xml: every resource that res/ defines gets the id that R.java names for it
awk '
    FNR == 1 { f++ }
    /static final class/ { type = $5 }
    f == 1 && /static final int / && type != "styleable" { sub(/;/, "", $7); id[type "/" $5] = $7 }
    f == 2 && /static final int / && type != "styleable" { sub(/=.*/, "", $5); k = type "/" $5
        if (k in id) { printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, $5, id[k]
                       if (type == "id") printf "<item type=\"id\" name=\"%s\"/>\n", $5 } }
' src/main/java/com/branezo/geek/R.java $T/aapt1/com/branezo/geek/R.java > $T/public.body
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat $T/public.body; echo '</resources>'; } > $T/public/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/public $RES -I $FW \
    -F $T/app.ap_ -J $T/generated-sources/aapt ${PKGS:+--extra-packages ${PKGS#:}}
rm -f $T/generated-sources/aapt/com/branezo/geek/R.java
