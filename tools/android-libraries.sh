#!/usr/bin/env bash
# Build step (called by pom.xml at generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, jetifies the two that still use android.support, puts their classes on the
# class path, and runs Debian's aapt for R (app and libraries) and the resources apk that
# Robolectric reads. Argument: the class path that holds jetifier-processor.
set -euo pipefail
jetifier_cp="$1"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # $1 aar, $2 folder, $3 classes folder
  mkdir -p "$2"
  local aar="$1"
  case "$(basename "$aar")" in
    appintro-*|library-3.4.0.aar)
      java -cp "$jetifier_cp" tools/Jetify.java "$aar" "$2.jetified.aar"
      aar="$2.jetified.aar" ;;
  esac
  unzip -qo "$aar" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$3" >/dev/null || [ $? -eq 11 ]; fi
  done
  return 0
}

res_args=() packages=()
while IFS= read -r aar; do
  dir="$t/aar/lib/$(basename "$aar" .aar)"
  unpack "$aar" "$dir" "$t/classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$t/aar/main" -name '*.aar' | sort)
while IFS= read -r aar; do
  unpack "$aar" "$t/aar/testlib/$(basename "$aar" .aar)" "$t/test-classes"
done < <(find "$t/aar/test" -name '*.aar' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.telrania.idm
PROPS
