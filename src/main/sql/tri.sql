-- The app's database "tri" (asset): DatabaseHandler copies it on first start and never creates tables itself.
-- Column order matters where DatabaseHandler reads SELECT * by position (version, hall, participant, institution).
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata (locale) VALUES ('en_US');

CREATE TABLE version (name TEXT PRIMARY KEY, value INTEGER);
-- exactly one row: getProgrammInfo() reads it on every resume
CREATE TABLE settings (fullprogram INTEGER DEFAULT 0, shorthall INTEGER DEFAULT 0);
INSERT INTO settings (fullprogram, shorthall) VALUES (0, 0);
-- empty until the first registration; setUser() fills only id and registrated
CREATE TABLE user (id INTEGER, registrated TEXT DEFAULT '', password TEXT DEFAULT '', token TEXT,
                   networking INTEGER DEFAULT 0, firstStart INTEGER DEFAULT 0);
CREATE TABLE personal_presentation (id INTEGER PRIMARY KEY);

CREATE TABLE day (id INTEGER PRIMARY KEY, day TEXT, dayOfWeek TEXT, `order` INTEGER, hall INTEGER DEFAULT 0);
CREATE TABLE hall (id INTEGER PRIMARY KEY, name TEXT, `order` INTEGER);
CREATE TABLE day_hall (id_day INTEGER, id_hall INTEGER);
CREATE TABLE timeline (id INTEGER PRIMARY KEY, color TEXT);
CREATE TABLE session (id INTEGER PRIMARY KEY, id_hall INTEGER, id_day INTEGER, name TEXT, time_from TEXT, time_to TEXT,
                      type TEXT, id_timeline INTEGER, abstract TEXT, name_search TEXT);
CREATE TABLE session_participant (id_session INTEGER, id_participant INTEGER, `order` INTEGER DEFAULT 0);
CREATE TABLE presentation (id INTEGER PRIMARY KEY, id_section INTEGER, name TEXT, abstract TEXT, name_search TEXT,
                           `order` INTEGER, time_from TEXT, time_to TEXT, time TEXT);
CREATE TABLE presentation_participant (id_presentation INTEGER, id_participant INTEGER, status TEXT, `order` INTEGER);

CREATE TABLE participant (id INTEGER PRIMARY KEY, firstname TEXT, surname TEXT, email TEXT, function TEXT, country TEXT,
                          description TEXT, firstname_search TEXT, surname_search TEXT, company TEXT,
                          participation TEXT, networking INTEGER DEFAULT 0);
-- getInstitutionById reads position 3 as the web page and 4 as the info
CREATE TABLE institution (id INTEGER PRIMARY KEY, name TEXT, country TEXT, webpage TEXT, info TEXT, name_search TEXT);
CREATE TABLE participant_institution (id_participant INTEGER, id_institution INTEGER);

CREATE TABLE poster_topic (id INTEGER PRIMARY KEY, `order` INTEGER, name TEXT, description TEXT);
CREATE TABLE poster (id INTEGER PRIMARY KEY, id_topic INTEGER, `order` INTEGER, name TEXT, abstracts TEXT,
                     name_search TEXT, zip TEXT);
CREATE TABLE poster_participant (id_participant INTEGER, id_poster INTEGER, `order` INTEGER);
