#!/usr/bin/env bash
# The Android build steps that Maven lacks, run by pom.xml after it copied the AARs into
# target/aar/{main,test}: unpacks them, puts their classes on the class paths (target/classes and
# target/test-classes), compiles the app's and the libraries' resources with Debian's aapt into
# target/resources.ap_ and the R classes, and tells Robolectric where they are.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
for kind in main test; do
    dest=$target/classes
    [ "$kind" = test ] && dest=$target/test-classes
    for aar in "$target/aar/$kind"/*.aar; do
        rm -rf "${aar%.aar}"
        unzip -q "$aar" -d "${aar%.aar}"
    done
    for jar in "$target/aar/$kind"/*/classes.jar "$target/aar/$kind"/*/libs/*.jar; do
        [ -f "$jar" ] && (cd "$dest" && jar xf "$jar")
    done
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

# Debian's aapt (Android 10) reads the libraries' resources only after these edits of a copy.
libres=$target/lib-res
rm -rf "$libres"
mkdir -p "$libres"
resdirs=()
packages=()
for aar in "$target/aar/main"/*/; do
    name=$(basename "$aar")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    [ -d "$aar/res" ] || continue
    cp -r "$aar/res" "$libres/$name"
    find "$libres/$name" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$libres/$name" -name '*.xml' -exec sed -i -E \
        -e 's#<attr name="android:lStar"\s*/>##g' \
        -e 's# android:lStar="[^"]*"##g' \
        -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$libres/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$libres/$name")
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
# androidx.core reads the index of android:lStar (API 31), which was dropped above: it names the
# library's own lStar attribute instead.
grep -rl 'ColorStateListItem_lStar = ' "$target/generated-sources/r" | xargs sed -i -E \
    's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.talvatro.pricereader
EOF
