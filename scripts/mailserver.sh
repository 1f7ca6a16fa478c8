#!/bin/bash
# Start a private Dovecot (POP3/APOP on 110, IMAP on 143) for the tests.
# Usage: scripts/mailserver.sh [DIR]   (default /tmp/javafaces-mail); user joe, password secret.
set -e
DIR=${1:-/tmp/javafaces-mail}
mkdir -p "$DIR" && DIR=$(cd "$DIR" && pwd)
CONF=$DIR/dovecot.conf

if ! command -v dovecot >/dev/null; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y dovecot-pop3d dovecot-imapd
  service dovecot stop 2>/dev/null || true   # the system's own server, if the package started it
fi

# stop a dovecot previously started from this DIR
if [ -f "$DIR/run/master.pid" ]; then
  PID=$(cat "$DIR/run/master.pid")
  dovecot -c "$CONF" stop 2>/dev/null || kill "$PID" 2>/dev/null || true
  for i in $(seq 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
fi

rm -rf "$DIR/mail" "$DIR/run"
mkdir -p "$DIR"/mail/joe/{cur,new,tmp} "$DIR/run"
chown -R dovecot:dovecot "$DIR/mail"
echo 'joe:{PLAIN}secret' > "$DIR/users"
cat > "$CONF" <<CONF
base_dir = $DIR/run
log_path = $DIR/dovecot.log
protocols = pop3 imap
listen = 127.0.0.1
ssl = no
disable_plaintext_auth = no
auth_mechanisms = plain apop
mail_location = maildir:$DIR/mail/%u
first_valid_uid = 100
passdb {
  driver = passwd-file
  args = $DIR/users
}
userdb {
  driver = static
  args = uid=dovecot gid=dovecot
}
service pop3-login {
  inet_listener pop3 {
    port = 110
  }
}
service imap-login {
  inet_listener imap {
    port = 143
  }
}
CONF

dovecot -c "$CONF"
for port in 110 143; do
  for i in $(seq 100); do
    (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break
    [ "$i" = 100 ] && { echo "port $port not listening, see $DIR/dovecot.log" >&2; exit 1; }
    sleep 0.1
  done
done
exec 3<>/dev/tcp/127.0.0.1/110 && read -r GREETING <&3 && exec 3<&-
[[ $GREETING == "+OK "*"<"*">"* ]] || { echo "no APOP timestamp in: $GREETING" >&2; exit 1; }
echo "dovecot running from $CONF"
