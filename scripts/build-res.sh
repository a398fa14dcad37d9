#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project root.
# Unpacks the AARs that copy-dependencies put in target/aars, makes their res/ acceptable
# to aapt v1 (fix-ups a-e, each explained beside its code below), puts their jars into
# target/classes, runs aapt (R sources in target/generated-sources/r, resources in
# target/resources.ap_) and writes Robolectric's test_config.properties into target/test-config.
set -euo pipefail

ROOT=$(pwd)
T=$ROOT/target
EXP=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.app.gjmpulsa.lite

rm -rf "$EXP" "$T/generated-sources/r" "$T/test-config"
mkdir -p "$EXP" "$T/classes" "$T/generated-sources/r"

res_args=(-S "$ROOT/src/main/res")
packages=()

for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$EXP/$name
  unzip -q -o "$aar" -d "$dir"

  # classes.jar and libs/*.jar onto the class path
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done

  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && packages+=("$pkg")

  res=$dir/res
  [ -d "$res" ] || continue

  # a) folders for API 30 and up name framework resources that API 29 lacks
  find "$res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
    -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +

  for f in "$res"/values*/*.xml; do
    [ -f "$f" ] || continue
    perl -0pi -e '
      # b) <id name="x"/> -> <item type="id" name="x"/>
      s{<id\s+name="([^"]+)"\s*(/>|>\s*</id>)}{<item type="id" name="$1"/>}g;
      # c) no format on android: attributes
      s{(<attr\b[^>]*>)}{ my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge;
      # d) percentages are fractions, not dimens
      s{<dimen\s+name="([^"]+)"\s*>\s*([-0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    ' "$f"
  done

  # e) declare in values every @+id of the library's files that its values do not declare
  declared=$( (grep -rhoE '<item[^>]*>' "$res"/values* 2>/dev/null || true) \
    | grep 'type="id"' | grep -oE 'name="[^"]+"' | cut -d'"' -f2 | sort -u || true)
  wanted=$( (grep -rhoE '@\+id/[A-Za-z0-9_.]+' --include='*.xml' --exclude-dir='values*' "$res" || true) \
    | cut -d/ -f2 | sort -u || true)
  missing=$(comm -23 <(printf '%s\n' "$wanted" | sed '/^$/d') <(printf '%s\n' "$declared" | sed '/^$/d') || true)
  if [ -n "$missing" ]; then
    mkdir -p "$res/values"
    {
      echo '<?xml version="1.0" encoding="utf-8"?>'
      echo '<resources>'
      printf '%s\n' "$missing" | sed 's|.*|  <item type="id" name="&"/>|'
      echo '</resources>'
    } > "$res/values/zz_extra_ids.xml"
  fi

  res_args+=(-S "$res")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"

# Robolectric reads this from the test class path (added as a test resource by the POM)
mkdir -p "$T/test-config/com/android/tools"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
