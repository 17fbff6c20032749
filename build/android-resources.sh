#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes and
# generates R (app package and every AAR package) plus the binary resource table with Debian's aapt.
# Robolectric reads the table through target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    # aapt refuses a format on android: attrs inside declare-styleable
    find "$dir/res" -name '*.xml' -path '*values*' -exec \
      sed -i -E 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g; s/(<attr) format="[^"]*"([^>]*name="android:)/\1\2/g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages+=("$pkg")
  # the old support library clashes with androidx.core's attrs: its classes only
  if [ -d "$dir/res" ] && [[ $name != com.android.support.* ]]; then res_args+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/jyyl.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/jyyl.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.renvalor.jyyl
PROPS
