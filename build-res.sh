#!/usr/bin/env bash
# Called by the build (generate-sources): unpacks the AAR dependencies (classes into the class
# folders, res for aapt), then compiles the app's resources with Debian's aapt into R.java and
# the resources .ap_ that Robolectric loads.
set -euo pipefail
out="$1"; framework="$2"
cd "$(dirname "$0")"
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/aars/x"
res_args=(); packages=()
for aar in "$out"/aars/main/*.aar "$out"/aars/test/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$out/aars/x/$name"
    case "$aar" in */aars/test/*) [ -e "$out/aars/main/$name.aar" ] && continue ;; esac
    case "$aar" in */aars/main/*) classes="$out/classes" ;; *) classes="$out/test-classes" ;; esac
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        # aapt1 can't read android:lStar (API 31, not in the API 29 framework-res) nor aapt2's <id name=".."/>
        if [ -d "$dir/res" ]; then
            grep -rl 'android:lStar' "$dir/res" --include='*.xml' | xargs -r sed -i '/android:lStar/d' || true
            grep -rl '<id name=' "$dir/res" --include='*.xml' | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
        fi
    fi
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
    if [ "$classes" = "$out/classes" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
