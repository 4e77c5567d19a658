-- XMPP server config for runs: stands in for the company's chat server (Debian prosody 0.12).
-- stubs/start copies it to stubs/run/ with @RUN@ replaced by that folder's absolute path.
-- Users are <userId>@chat|devchat.chatapp.example with the one password the app sends; the
-- backend (stubs/backend) creates them and writes each company's shared roster (mod_groups).
run_as_root = true
data_path = "@RUN@/prosody-data"
certificates = "@RUN@/certs"
log = { info = "@RUN@/prosody.log" }

modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "posix"; "admin_shell"; "groups" }
modules_disabled = { "s2s" }

-- TLS is required on c2s; the app blacklists SCRAM-SHA-1, so only PLAIN (over TLS) is offered.
ssl = { certificate = "@RUN@/cert.pem"; key = "@RUN@/key.pem" }
c2s_require_encryption = true
authentication = "internal_plain"
disable_sasl_mechanisms = { "SCRAM-SHA-1", "SCRAM-SHA-1-PLUS", "SCRAM-SHA-256", "SCRAM-SHA-256-PLUS", "DIGEST-MD5" }

-- The app reads group history from the backend (getGHisMsg) alone: rooms replay none on join.
max_history_messages = 0

VirtualHost "chat.chatapp.example"
    groups_file = "@RUN@/groups-chat.chatapp.example.txt"

VirtualHost "devchat.chatapp.example"
    groups_file = "@RUN@/groups-devchat.chatapp.example.txt"

Component "mucr.chat.chatapp.example" "muc"
    muc_room_default_persistent = true
    muc_room_locking = false

Component "mucr.devchat.chatapp.example" "muc"
    muc_room_default_persistent = true
    muc_room_locking = false
