CREATE TABLE IF NOT EXISTS guess_part(id INTEGER PRIMARY KEY, name TEXT NOT NULL, isAvailable INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS guess_hero(id INTEGER PRIMARY KEY, part_id INTEGER NOT NULL, part_order INTEGER NOT NULL, answer TEXT NOT NULL, pic TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS guess_hero_save(hero_id INTEGER PRIMARY KEY, letters TEXT, fields TEXT, hintMask TEXT, isHalfWordUsed INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS guess_hero_completed(hero_id INTEGER PRIMARY KEY);
CREATE TABLE IF NOT EXISTS quiz_part(id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS quiz_question(id INTEGER PRIMARY KEY, quiz_part_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS quiz_answer_right(id INTEGER PRIMARY KEY, quiz_question_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS quiz_answer_wrong(id INTEGER PRIMARY KEY, quiz_question_id INTEGER NOT NULL, name TEXT NOT NULL);
INSERT OR REPLACE INTO guess_part(id, name, isAvailable) VALUES
  (1, 'Greek myths', 1),
  (2, 'Norse myths', 0),
  (3, 'Legends of King Arthur', 0);
INSERT OR REPLACE INTO guess_hero(id, part_id, part_order, answer, pic) VALUES
  (1, 1, 1, 'ZEUS', 'heroes/zeus.png'),
  (2, 1, 2, 'HERCULES', 'heroes/hercules.png'),
  (3, 1, 3, 'ACHILLES', 'heroes/achilles.png'),
  (4, 2, 1, 'THOR', 'heroes/thor.png'),
  (5, 2, 2, 'ODIN', 'heroes/odin.png'),
  (6, 2, 3, 'LOKI', 'heroes/loki.png'),
  (7, 3, 1, 'MERLIN', 'heroes/merlin.png'),
  (8, 3, 2, 'ARTHUR', 'heroes/arthur.png'),
  (9, 3, 3, 'LANCELOT', 'heroes/lancelot.png');
INSERT OR REPLACE INTO quiz_part(id, name) VALUES
  (1, 'Myths and legends');
INSERT OR REPLACE INTO quiz_question(id, quiz_part_id, name) VALUES
  (1, 1, 'Who is the king of the gods in Greek myths?'),
  (2, 1, 'Which hero performed twelve labours?'),
  (3, 1, 'Where was Achilles vulnerable?'),
  (4, 1, 'What is the name of Thor''s hammer?'),
  (5, 1, 'Who is the father of the gods in Norse myths?'),
  (6, 1, 'Which Norse god is known as the trickster?'),
  (7, 1, 'Who pulled the sword from the stone?'),
  (8, 1, 'Which wizard advised King Arthur?'),
  (9, 1, 'What is the name of King Arthur''s sword?'),
  (10, 1, 'Who killed the Minotaur?'),
  (11, 1, 'Who cut off the head of Medusa?'),
  (12, 1, 'What did Jason and the Argonauts seek?'),
  (13, 1, 'Which god rules the sea in Greek myths?'),
  (14, 1, 'Which knight loved Queen Guinevere?'),
  (15, 1, 'Where do Norse warriors go after a glorious death?');
INSERT OR REPLACE INTO quiz_answer_right(id, quiz_question_id, name) VALUES
  (1, 1, 'Zeus'),
  (2, 2, 'Hercules'),
  (3, 3, 'His heel'),
  (4, 4, 'Mjolnir'),
  (5, 5, 'Odin'),
  (6, 6, 'Loki'),
  (7, 7, 'Arthur'),
  (8, 8, 'Merlin'),
  (9, 9, 'Excalibur'),
  (10, 10, 'Theseus'),
  (11, 11, 'Perseus'),
  (12, 12, 'The Golden Fleece'),
  (13, 13, 'Poseidon'),
  (14, 14, 'Lancelot'),
  (15, 15, 'Valhalla');
INSERT OR REPLACE INTO quiz_answer_wrong(id, quiz_question_id, name) VALUES
  (10, 1, 'Hades'),
  (11, 1, 'Apollo'),
  (12, 1, 'Ares'),
  (13, 1, 'Hermes'),
  (20, 2, 'Perseus'),
  (21, 2, 'Theseus'),
  (22, 2, 'Jason'),
  (30, 3, 'His back'),
  (31, 3, 'His neck'),
  (32, 3, 'His hand'),
  (40, 4, 'Gungnir'),
  (41, 4, 'Excalibur'),
  (42, 4, 'Durendal'),
  (50, 5, 'Loki'),
  (51, 5, 'Tyr'),
  (52, 5, 'Baldur'),
  (60, 6, 'Thor'),
  (61, 6, 'Heimdall'),
  (62, 6, 'Freyr'),
  (70, 7, 'Lancelot'),
  (71, 7, 'Merlin'),
  (72, 7, 'Gawain'),
  (80, 8, 'Morgana'),
  (81, 8, 'Mordred'),
  (82, 8, 'Percival'),
  (90, 9, 'Mjolnir'),
  (91, 9, 'Gram'),
  (92, 9, 'Durendal'),
  (100, 10, 'Perseus'),
  (101, 10, 'Jason'),
  (102, 10, 'Odysseus'),
  (110, 11, 'Hercules'),
  (111, 11, 'Achilles'),
  (112, 11, 'Theseus'),
  (120, 12, 'The Holy Grail'),
  (121, 12, 'The Apple of Discord'),
  (122, 12, 'The Ring of the Nibelung'),
  (130, 13, 'Zeus'),
  (131, 13, 'Hades'),
  (132, 13, 'Apollo'),
  (140, 14, 'Gawain'),
  (141, 14, 'Galahad'),
  (142, 14, 'Percival'),
  (150, 15, 'Olympus'),
  (151, 15, 'Avalon'),
  (152, 15, 'Tartarus');