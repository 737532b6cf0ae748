#!/bin/bash
# Run by Maven at generate-sources, with the JDK's home as $1. Unpacks the AARs that
# copy-dependencies put in target/aar and target/aar-test, compiles the resources with Debian's
# aapt into R.java and into the resource apk that Robolectric reads, and builds the engine's
# stand-in library from stubs/.
set -e
cd "$(dirname "$0")"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/native
res="-S src/main/res"
packages=""
for aar in $t/aar/*.aar; do
	dir=${aar%.aar}
	unzip -qo "$aar" -d "$dir"
	unzip -qo "$dir/classes.jar" -d $t/classes
	if [ -d "$dir/res" ]; then
		res="$res -S $dir/res"
	fi
	packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
for aar in $t/aar-test/*.aar; do
	unzip -p "$aar" classes.jar > "${aar%.aar}.jar"
	unzip -qo "${aar%.aar}.jar" -d $t/test-classes
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml $res \
	--auto-add-overlay --extra-packages "${packages#:}" -I $framework
aapt package -f -M src/main/AndroidManifest.xml $res --auto-add-overlay -I $framework \
	-A src/test/assets -F $t/test.apk
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o $t/native/libgame.so stubs/game.c
