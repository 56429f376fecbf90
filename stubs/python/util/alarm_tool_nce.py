# Stand-in for the platform's NCE alarm tool, which cannot be had. Called as
#   python -c "from util import alarm_tool_nce;alarm_tool_nce.execMain()" -cmd send-alarm -alarmId ... -occurUtc ...
# it appends the alarm as one JSON line to the file named by ALARM_RECORD_FILE.
# Exit code 0 on success, 2 on a missing flag or value.
import json
import os
import sys

FLAGS = ("alarmId", "category", "matchKey", "alarmName", "severity", "moi", "eventType", "clearCategory",
         "occurUtc")


def execMain():
    args = sys.argv[1:]
    values = dict(zip(args[0::2], args[1::2]))
    alarm = {}
    for flag in ("cmd",) + FLAGS:
        value = values.get("-" + flag)
        if value is None:
            sys.stderr.write("missing -%s\n" % flag)
            sys.exit(2)
        alarm[flag] = value
    with open(os.environ["ALARM_RECORD_FILE"], "a") as record:
        record.write(json.dumps(alarm) + "\n")
    sys.exit(0)
