#!/bin/bash
# Builds R (app and libraries) and the resource APK that Robolectric reads, with Debian's aapt,
# then writes Robolectric's test_config.properties. Run by the pom from the project's root.
set -e
root=$(pwd)
target=$root/target
res=$target/aar-res
rm -rf "$res" "$target/aars" && mkdir -p "$res" "$target/generated-sources/r" "$target/test-config/com/android/tools"
# Each AAR is unpacked in its own folder; the classes of all go into one folder for javac and surefire
unpack() {
    for file in "$target/$1"/*.aar; do
        dir=$target/aars/$(basename "$file" .aar)
        mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/$2" -x 'META-INF/*'
        [ "$1" = aar-files ] || rm -rf "$dir"
    done
}
unpack aar-files aar-classes
unpack test-aar-files test-aar-classes
args=()
packages=()
for aar in "$target"/aars/*/; do
    name=$(basename "$aar")
    if [ -d "$aar/res" ]; then
        cp -r "$aar/res" "$res/$name"
        # aapt v1 rejects <id name="x"/> in values files
        find "$res/$name" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        args+=(-S "$res/$name")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.evrarel.touchmaster
PROPS
