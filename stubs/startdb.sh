#!/bin/sh
# Stand-in for the DB server's start command (the launcher's dbcommand): records in the working
# directory that it was run.
echo "DB server started" >> startdb.log
