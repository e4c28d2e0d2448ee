#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# every AAR to target/aars/<scope>/<groupId>.<artifactId>.aar; each is unpacked beside it.
#  1. AAR classes.jar and libs/*.jar: compile-scope ones into target/classes, test-only ones
#     (androidx.test:monitor, ...) into target/test-classes.
#  2. Three rewrites in the AARs' res/ so that Debian's aapt (v1) accepts them.
#  3. aapt: R.java for the app and every AAR package -> target/generated-sources/r,
#     compiled resources -> target/resources.apk.
#  4. target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$(cd "$1" && pwd)
target=$(mkdir -p "$2" && cd "$2" && pwd)
pkg=com.like.video.status.funny.video
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "aapt or $framework missing: run build/setup.sh" >&2; exit 1; }

unjar() { # unjar <aar dir> <dest>
  mkdir -p "$2"
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

res_dirs=() packages=()
for aar in "$target"/aars/*/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$aar" -d "$d"; fi
  case $(basename "$(dirname "$d")") in
    compile|provided) unjar "$d" "$target/classes" ;;
    *) unjar "$d" "$target/test-classes"; continue ;;
  esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
  # the old support library (for material-dialogs) brings classes only: its res clash with
  # androidx's, and its R classes come out of the same-named androidx resources
  case $d in */com.android.support.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_dirs+=(-S "$d/res")
    # <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs in declare-styleable
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
    # "@id/x" -> "@+id/x" in layouts
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$pkg" | sort -u | paste -sd:)
app_res=() assets=()
[ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$manifest" "${app_res[@]}" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk" --extra-packages "$extra"

conf=$target/test-classes/com/android/tools
mkdir -p "$conf"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$target/resources.apk" "$manifest" "$pkg" > "$conf/test_config.properties"
