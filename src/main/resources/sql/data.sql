-- Seed rows a local run needs (database `touch`, loaded after schema.sql):
-- one ACTIVE tenant "itsupport" whose bot is tbot@chat.example (password tbot) and whose roster is
-- itsupport@department.chat.example, its config, business hours for every day, the XMPP roster and
-- accounts, two agents (agent1 with the tools' password "<password>", agent2 with "agent") in one department, the agent
-- whose nick the tools AgentRun and AgentClient join rooms with (agent-32423423), and the TIE intent mappings.

INSERT INTO tenant (id, account_id, tenant_org_name, tenant_name, contact_email, state, description,
                    short_description, roster_jid, bot_jid, bot_password, cs_bot_name, category, sessions_capacity)
VALUES ('tenant1', 'account1', 'Example Org', 'itsupport', 'support@chat.example', 'ACTIVE',
        'IT support of Example Org', 'IT support', 'itsupport@department.chat.example', 'tbot@chat.example', 'tbot',
        'harry', 'support', 100);

INSERT INTO tenant_tag (tenant_id, keyword) VALUES ('tenant1', 'support'), ('tenant1', 'it');

INSERT INTO tenant_config (id, tenant_id, user_waiting_time_offer_msg_sec, user_waiting_time_offer_card_sec,
                           agent_inactivity_timeout_preferred_sec, agent_inactivity_timeout_warn_sec,
                           agent_inactivity_timeout_max_sec, agent_wait_client_timeout_min,
                           tbot_wait_client_timeout_min, show_sm_card_timeout_min, attachment_manager,
                           agent_offer_timeout_sec, client_offer_timeout_sec, user_waiting_time_message,
                           primary_email, timezone, availability_widget)
VALUES ('config1', 'tenant1', 60, 120, 300, 60, 600, 10, 10, 5, NULL, 20, 60,
        'All our agents are busy, please wait a little longer.', 'support@chat.example', 'GMT+0', 'AVAILABLE');

INSERT INTO business_hour (id, tenant_id, day_of_week, start_work_time, end_work_time) VALUES
  ('bh-monday',    'tenant1', 'MONDAY',    '00:00:00', '23:59:00'),
  ('bh-tuesday',   'tenant1', 'TUESDAY',   '00:00:00', '23:59:00'),
  ('bh-wednesday', 'tenant1', 'WEDNESDAY', '00:00:00', '23:59:00'),
  ('bh-thursday',  'tenant1', 'THURSDAY',  '00:00:00', '23:59:00'),
  ('bh-friday',    'tenant1', 'FRIDAY',    '00:00:00', '23:59:00'),
  ('bh-saturday',  'tenant1', 'SATURDAY',  '00:00:00', '23:59:00'),
  ('bh-sunday',    'tenant1', 'SUNDAY',    '00:00:00', '23:59:00');

INSERT INTO department (id, tenant_id, department_name) VALUES ('dept1', 'tenant1', 'Support');

INSERT INTO agent (id, agent_jid, agent_password, name, surname, email, user_id, tenant_id) VALUES
  ('agent1', 'agent1@chat.example', '<password>', 'Alice', 'Adams', 'agent1@chat.example', 'user1', 'tenant1'),
  ('agent2', 'agent2@chat.example', 'agent', 'Bob', 'Brown', 'agent2@chat.example', 'user2', 'tenant1'),
  ('32423423', '32423423@chat.example', 'agent', 'Carol', 'Clark', '32423423@chat.example', 'user3', 'tenant1');

INSERT INTO agent_department (agent_id, department_id) VALUES ('agent1', 'dept1'), ('agent2', 'dept1');

INSERT INTO roster (id, jid, muc_domain, description, algorithm)
VALUES ('roster1', 'itsupport@department.chat.example', 'muc.chat.example', 'IT support', 'ROUND_ROBIN');

INSERT INTO xmpp_account (id, jid, role, roster_id) VALUES
  ('xmpp-tbot',   'tbot@chat.example',   'ADMIN', 'roster1'),
  ('xmpp-agent1', 'agent1@chat.example', 'AGENT', 'roster1'),
  ('xmpp-agent2', 'agent2@chat.example', 'AGENT', 'roster1');

INSERT INTO xmpp_department (id, name, description, roster_id) VALUES ('xdept1', 'Support', 'Support', 'roster1');

-- TIE intents (stubs/tie/intents.txt) mapped to what the bot does
INSERT INTO card_data (id, card_name, card_data)
VALUES ('card-price-list', 'price-list', '{"title":"Prices","items":[{"name":"Basic","price":"10"},{"name":"Pro","price":"25"}]}');

INSERT INTO intent_mapping (id, tenant_id, intent, mapping_type, text, card_data_id) VALUES
  ('im-opening-hours', 'tenant1', 'opening-hours', 'PLAIN_TEXT', 'We are open every day, around the clock.', NULL),
  ('im-prices',        'tenant1', 'prices',        'TCARD',      NULL, 'card-price-list'),
  ('im-hello',         'tenant1', 'hello',         'PLAIN_TEXT', 'Hello! Ask me about opening hours or prices, or ask for an agent.', NULL),
  ('im-complaint',     'tenant1', 'complaint',     'CAMUNDA',    'main', NULL),
  ('im-invite-agent',  'tenant1', 'invite-agent',  'INVITE_AGENT', NULL, NULL);
