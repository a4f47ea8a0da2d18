-- Prosody (Debian 0.12) for com.galronor.DummyClient on this machine; started by stubs/hosts.sh from the project
-- root (the paths below are relative to it). Unlike ejabberd it passes on the non-standard attributes of a routed
-- <iq> (clientJid, roomOwnerJid, dynamicRoomJid of the user manager). c2s 127.0.0.1:5224 without TLS,
-- anonymous login on customers.example, MUC at muc.customers.example, external components (XEP-0114,
-- usermanager. and department.customers.example, secret "secret") on 127.0.0.1:5348.
run_as_root = true -- hosts.sh runs as root, like ejabberd
data_path = "run/prosody/data"
log = { info = "run/prosody/prosody.log" }
modules_enabled = { "saslauth", "disco" }
modules_disabled = { "s2s", "s2s_auth_certs" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5224 }
c2s_require_encryption = false
component_interfaces = { "127.0.0.1" }
component_ports = { 5348 }

VirtualHost "customers.example"
	authentication = "anonymous"

Component "muc.customers.example" "muc"
	muc_room_locking = false -- a new room takes other occupants at once, as on ejabberd

Component "usermanager.customers.example"
	component_secret = "secret"

Component "department.customers.example"
	component_secret = "secret"
