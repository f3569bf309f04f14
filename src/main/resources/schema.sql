-- Tables that the RCA mail reads. Load with: psql -U postgres -h 127.0.0.1 -d aiopsdb -f schema.sql
CREATE TABLE IF NOT EXISTS incident (
  id text PRIMARY KEY,
  status text,
  server text,
  tier text,
  alert_count integer,
  start_time text,          -- yyyy-MM-dd HH:mm:ss
  end_time text,
  root_cause text,          -- parts split by #$#
  graph text,
  probable_root_cause text,
  version text,
  ip text
);

CREATE TABLE IF NOT EXISTS alert (
  seq serial,
  incident_id text,
  alert_time text,          -- MM/dd/yyyy HH:mm:ss
  severity text,            -- 0 Normal, 1 Minor, 2 Major, 3 Critical
  alert_value text,
  threshold text,
  alert_message text,
  group_id text,
  graph_id text,
  rca_flag integer DEFAULT 0
);

-- exception true: {"exception_details":{"tier>server":{key:[...]}}}; false: {"hotspot_details":{...}}
CREATE TABLE IF NOT EXISTS aggregate_details (
  incident_id text,
  tier text,
  exception boolean,
  details text
);

-- {"exception_details":[...]} of one exception class on one server
CREATE TABLE IF NOT EXISTS individual_details (
  incident_id text,
  tier text,
  server text,
  exception_class text,
  extra_key text DEFAULT '',
  exception boolean,
  details text
);
