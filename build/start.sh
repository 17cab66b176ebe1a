#!/usr/bin/env bash
# Starts the program under Robolectric, its host, with the stand-in server, and prints the screen.
#   build/start.sh                                   the launcher, as a user starts it
#   build/start.sh --component .presentation.ui.home_screen.HomeActivity --extra selected_tab:int=2
#   build/start.sh --action android.intent.action.VIEW --data 'https://…/brochure/view/id/12'
#   build/start.sh --program zenrorix                the older program (de.zenrorix), or --program jalvatia (it.jalvatia)
# Options: --program P, --component C, --action A, --data URI, --category C, --extra k=v (repeatable), --steps N,
#   --wait S (seconds each screen is given before it is read, default 3)
set -euo pipefail
cd "$(dirname "$0")/.."
props=(); extras=""; execution=default-test
while [ $# -gt 0 ]; do
  case "$1" in
    --program) execution=$2; shift 2 ;;
    --component) props+=("-Dintent.component=$2"); shift 2 ;;
    --action) props+=("-Dintent.action=$2"); shift 2 ;;
    --data) props+=("-Dintent.data=$2"); shift 2 ;;
    --category) props+=("-Dintent.category=$2"); shift 2 ;;
    --extra) extras="${extras:+$extras,}$2"; shift 2 ;;
    --steps) props+=("-Dstart.steps=$2"); shift 2 ;;
    --wait) props+=("-Dstart.wait=$2"); shift 2 ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
done
[ -n "$extras" ] && props+=("-Dintent.extras=$extras")
mkdir -p target; rm -f target/screen.txt
select=-Dtest=StartProgram; [ "$execution" = default-test ] || select=-D$execution.tests=StartProgram
mvn -B -q -o test-compile "surefire:test@$execution" "$select" -Dsurefire.failIfNoSpecifiedTests=false "${props[@]}" >target/start.log 2>&1 \
  || { tail -60 target/start.log >&2; exit 1; }
cat target/screen.txt
