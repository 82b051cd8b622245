#!/usr/bin/env bash
# Build step, run by Maven in generate-sources. Maven copies the AARs to target/aar (and the test
# ones to target/test-aar) but puts none on a class path: this unpacks them, adds the classes of the
# main ones to target/classes, and links the app's resources with theirs through Debian's aapt into
# R.java for every package that reads its own R, and into the resource package Robolectric reads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files; $2: where their classes go, if anywhere
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        [ "$dir" -nt "$aar" ] && continue
        rm -rf "$dir"
        python3 -m zipfile -e "$aar" "$dir"
        if [ -n "${2:-}" ] && [ -f "$dir/classes.jar" ]; then
            python3 -m zipfile -e "$dir/classes.jar" "$2"
        fi
    done
}
unpack "$target/aar" "$target/classes"
unpack "$target/test-aar"

res=(-S "$root/src/main/res")
packages=com.dranetec.lib
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] || continue
    # The androidx 1.0.0 AARs (Play services needs them) hold the support library's resources
    # again, under the same names: their R comes from the support library's, not from their own.
    [[ $dir == */aar/androidx.* ]] || res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.belnodor.findmylocation
PROPS
