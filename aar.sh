#!/bin/bash
# Build step run by Maven: unpacks the AARs that Maven copied to target/aar, puts their classes
# on the class path (target/classes) and has aapt make R for the app and each AAR, and res.apk.
set -e
cd target
mkdir -p r classes
res="-S ../src/main/res"
pkgs=""
for a in aar/*.aar; do
	d=${a%.aar}
	unzip -qo "$a" -d "$d"
	for j in "$d"/classes.jar "$d"/libs/*.jar; do
		[ -f "$j" ] && unzip -qo "$j" -d classes
	done
	[ -d "$d/res" ] && res="$res -S $d/res"
	pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res \
	-I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk --extra-packages "${pkgs#:}"
