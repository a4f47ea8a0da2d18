-- MariaDB schema of database `touch`, matching the JPA mappings in com.mimetro.touch.persistence
-- (persistence-context.xml validates the mappings against it: hibernate.hbm2ddl.auto=validate).
-- Ids of the entities are 32-character strings from Hibernate's "uuid" generator.

CREATE TABLE tenant (
  id                varchar(32)   NOT NULL,
  account_id        varchar(32)   NOT NULL,
  tenant_org_name   varchar(255)  NOT NULL,
  tenant_name       varchar(64)   NOT NULL,
  contact_email     varchar(64),
  state             varchar(64)   NOT NULL,
  description       varchar(8192),
  short_description varchar(128),
  roster_jid        varchar(255)  NOT NULL,
  bot_jid           varchar(255),
  bot_password      varchar(255),
  cs_bot_name       varchar(255),
  category          varchar(256),
  sessions_capacity int,
  PRIMARY KEY (id),
  UNIQUE KEY uk_tenant_name (tenant_name),
  UNIQUE KEY uk_tenant_roster_jid (roster_jid),
  UNIQUE KEY uk_tenant_bot_jid (bot_jid),
  UNIQUE KEY uk_tenant_cs_bot_name (cs_bot_name)
);

CREATE TABLE tenant_tag (
  tenant_id varchar(32)  NOT NULL,
  keyword   varchar(255) NOT NULL,
  PRIMARY KEY (tenant_id, keyword),
  CONSTRAINT fk_tenant_tag_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE tenant_config (
  id                                     varchar(255) NOT NULL,
  tenant_id                              varchar(32)  NOT NULL,
  user_waiting_time_offer_msg_sec        int,
  user_waiting_time_offer_card_sec       int,
  agent_inactivity_timeout_preferred_sec int,
  agent_inactivity_timeout_warn_sec      int,
  agent_inactivity_timeout_max_sec       int,
  agent_wait_client_timeout_min          int,
  tbot_wait_client_timeout_min           int,
  show_sm_card_timeout_min               int,
  attachment_manager                     varchar(255),
  agent_offer_timeout_sec                int,
  client_offer_timeout_sec               int,
  user_waiting_time_message              varchar(255),
  primary_email                          varchar(255),
  timezone                               varchar(255),
  availability_widget                    varchar(255),
  PRIMARY KEY (id),
  UNIQUE KEY uk_tenant_config_tenant (tenant_id),
  CONSTRAINT fk_tenant_config_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE secondary_email (
  tenant_config_id varchar(255) NOT NULL,
  carbon_copy      varchar(255) NOT NULL,
  PRIMARY KEY (tenant_config_id, carbon_copy),
  CONSTRAINT fk_secondary_email_config FOREIGN KEY (tenant_config_id) REFERENCES tenant_config (id)
);

CREATE TABLE department (
  id              varchar(32)  NOT NULL,
  tenant_id       varchar(32)  NOT NULL,
  department_name varchar(128) NOT NULL,
  PRIMARY KEY (id),
  CONSTRAINT fk_department_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE agent (
  id             varchar(32)  NOT NULL,
  agent_jid      varchar(255) NOT NULL,
  agent_password varchar(255),
  name           varchar(128),
  surname        varchar(128),
  email          varchar(255),
  user_id        varchar(64),
  tenant_id      varchar(32)  NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_agent_jid (agent_jid),
  CONSTRAINT fk_agent_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE agent_department (
  agent_id      varchar(32) NOT NULL,
  department_id varchar(32) NOT NULL,
  PRIMARY KEY (agent_id, department_id),
  CONSTRAINT fk_agent_department_agent FOREIGN KEY (agent_id) REFERENCES agent (id),
  CONSTRAINT fk_agent_department_department FOREIGN KEY (department_id) REFERENCES department (id)
);

CREATE TABLE business_hour (
  id              varchar(32) NOT NULL,
  tenant_id       varchar(32) NOT NULL,
  day_of_week     varchar(16) NOT NULL,
  start_work_time time        NOT NULL,
  end_work_time   time        NOT NULL,
  PRIMARY KEY (id),
  KEY ix_business_hour_tenant_day (tenant_id, day_of_week),
  CONSTRAINT fk_business_hour_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE address (
  id        varchar(32)  NOT NULL,
  tenant_id varchar(32)  NOT NULL,
  address   varchar(255),
  lat       double,
  lng       double,
  PRIMARY KEY (id),
  CONSTRAINT fk_address_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE address_business_hour (
  id              varchar(32) NOT NULL,
  address_id      varchar(32) NOT NULL,
  day_of_week     varchar(16) NOT NULL,
  start_work_time time        NOT NULL,
  end_work_time   time        NOT NULL,
  PRIMARY KEY (id),
  CONSTRAINT fk_address_business_hour_address FOREIGN KEY (address_id) REFERENCES address (id)
);

CREATE TABLE address_phone (
  id         varchar(32) NOT NULL,
  address_id varchar(32) NOT NULL,
  phone      varchar(64) NOT NULL,
  PRIMARY KEY (id),
  CONSTRAINT fk_address_phone_address FOREIGN KEY (address_id) REFERENCES address (id)
);

CREATE TABLE agent_transfer_reason (
  id              varchar(32)  NOT NULL,
  transfer_reason varchar(255) NOT NULL,
  tenant_id       varchar(32)  NOT NULL,
  PRIMARY KEY (id),
  CONSTRAINT fk_agent_transfer_reason_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE tenant_faq (
  id        varchar(32) NOT NULL,
  tenant_id varchar(32) NOT NULL,
  PRIMARY KEY (id),
  CONSTRAINT fk_tenant_faq_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE tenant_resource (
  id        varchar(32) NOT NULL,
  tenant_id varchar(32) NOT NULL,
  PRIMARY KEY (id),
  CONSTRAINT fk_tenant_resource_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

CREATE TABLE tenant_property (
  id        varchar(32) NOT NULL,
  tenant_id varchar(32) NOT NULL,
  PRIMARY KEY (id),
  CONSTRAINT fk_tenant_property_tenant FOREIGN KEY (tenant_id) REFERENCES tenant (id)
);

-- Sessions, invites and leads keep plain tenant ids (no foreign key), as the entities do.
CREATE TABLE chat_session (
  id           varchar(32)   NOT NULL,
  session_id   varchar(32)   NOT NULL,
  tenant_id    varchar(32)   NOT NULL,
  client_id    varchar(255)  NOT NULL,
  chatroom_jid varchar(255),
  bot_jid      varchar(255),
  client_type  varchar(64),
  user_meta    varchar(4096),
  state        varchar(32)   NOT NULL,
  started_date datetime(3)   NOT NULL,
  ended_date   datetime(3),
  PRIMARY KEY (id),
  KEY ix_chat_session_session (session_id),
  KEY ix_chat_session_tenant_client (tenant_id, client_id, started_date),
  KEY ix_chat_session_client_state (client_id, state)
);

CREATE TABLE invites_history (
  id             varchar(32)  NOT NULL,
  agent_nickname varchar(255) NOT NULL,
  session_id     varchar(32)  NOT NULL,
  user_meta      varchar(512),
  app            varchar(64),
  status         varchar(32),
  started_date   datetime(3)  NOT NULL,
  room_jid       varchar(255),
  client_id      varchar(255),
  tenant_id      varchar(32),
  PRIMARY KEY (id),
  KEY ix_invites_history_session (session_id, agent_nickname, status)
);

CREATE TABLE tenant_lead (
  id         varchar(32)   NOT NULL,
  time       datetime(3)   NOT NULL,
  tenant_id  varchar(32),
  client_id  varchar(255),
  session_id varchar(32),
  lead_data  varchar(8192),
  PRIMARY KEY (id)
);

CREATE TABLE notification (
  id           varchar(32)  NOT NULL,
  chatroom_jid varchar(255) NOT NULL,
  token        varchar(255) NOT NULL,
  PRIMARY KEY (id),
  KEY ix_notification_room (chatroom_jid)
);

CREATE TABLE user_profile (
  id         varchar(255) NOT NULL,
  first_name varchar(128),
  last_name  varchar(128),
  email      varchar(255),
  phone      varchar(64),
  birthdate  date,
  PRIMARY KEY (id)
);

CREATE TABLE card_data (
  id        varchar(32)   NOT NULL,
  card_name varchar(128)  NOT NULL,
  card_data varchar(8192),
  PRIMARY KEY (id)
);

CREATE TABLE intent_mapping (
  id           varchar(32)   NOT NULL,
  tenant_id    varchar(32)   NOT NULL,
  intent       varchar(255)  NOT NULL,
  mapping_type varchar(32)   NOT NULL,
  text         varchar(4096),
  card_data_id varchar(32),
  PRIMARY KEY (id),
  UNIQUE KEY uk_intent_mapping_tenant_intent (tenant_id, intent),
  CONSTRAINT fk_intent_mapping_card_data FOREIGN KEY (card_data_id) REFERENCES card_data (id)
);

-- XMPP rosters (persistence.xmpp.model)
CREATE TABLE roster (
  id          varchar(32)   NOT NULL,
  jid         varchar(255)  NOT NULL,
  muc_domain  varchar(64)   NOT NULL,
  description varchar(1024),
  algorithm   varchar(128),
  PRIMARY KEY (id),
  UNIQUE KEY uk_roster_jid (jid)
);

CREATE TABLE xmpp_account (
  id        varchar(32)  NOT NULL,
  jid       varchar(255) NOT NULL,
  role      varchar(32),
  roster_id varchar(32)  NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY uk_xmpp_account_jid (jid),
  CONSTRAINT fk_xmpp_account_roster FOREIGN KEY (roster_id) REFERENCES roster (id)
);

CREATE TABLE xmpp_department (
  id          varchar(32)   NOT NULL,
  name        varchar(128)  NOT NULL,
  description varchar(1024),
  roster_id   varchar(32)   NOT NULL,
  PRIMARY KEY (id),
  CONSTRAINT fk_xmpp_department_roster FOREIGN KEY (roster_id) REFERENCES roster (id)
);

-- Entities compiled in without a caller in the tbot (their repositories are in the build)
CREATE TABLE country_availability (
  country_id varchar(32) NOT NULL,
  tenant_id  varchar(32) NOT NULL,
  available  bit(1),
  PRIMARY KEY (country_id, tenant_id)
);

CREATE TABLE territory_availability (
  territory_id varchar(32) NOT NULL,
  tenant_id    varchar(32) NOT NULL,
  available    bit(1),
  PRIMARY KEY (territory_id, tenant_id)
);

CREATE TABLE cdn_versioned_resource (
  resource_id   varchar(255)  NOT NULL,
  resource_path varchar(2048) NOT NULL,
  created_date  datetime(3)   NOT NULL,
  modified_date datetime(3)   NOT NULL,
  PRIMARY KEY (resource_id)
);

CREATE TABLE subscription_plan (
  id              varchar(32)   NOT NULL,
  sms_supported   bit(1)        NOT NULL,
  mms_supported   bit(1)        NOT NULL,
  daily_sms_limit int           NOT NULL,
  daily_mms_limit int           NOT NULL,
  price_per_month decimal(19,2) NOT NULL,
  plan_name       varchar(255)  NOT NULL,
  PRIMARY KEY (id)
);
