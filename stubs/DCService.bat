# Stand-in for the DC server's control script: records its option (-t start, -p stop) in
# DCService.log beside it.
echo "$1" >> "$(dirname "$0")/DCService.log"
