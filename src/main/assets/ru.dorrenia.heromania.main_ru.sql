CREATE TABLE IF NOT EXISTS guess_part(id INTEGER PRIMARY KEY, name TEXT NOT NULL, isAvailable INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS guess_hero(id INTEGER PRIMARY KEY, part_id INTEGER NOT NULL, part_order INTEGER NOT NULL, answer TEXT NOT NULL, pic TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS guess_hero_save(hero_id INTEGER PRIMARY KEY, letters TEXT, fields TEXT, hintMask TEXT, isHalfWordUsed INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS guess_hero_completed(hero_id INTEGER PRIMARY KEY);
CREATE TABLE IF NOT EXISTS quiz_part(id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS quiz_question(id INTEGER PRIMARY KEY, quiz_part_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS quiz_answer_right(id INTEGER PRIMARY KEY, quiz_question_id INTEGER NOT NULL, name TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS quiz_answer_wrong(id INTEGER PRIMARY KEY, quiz_question_id INTEGER NOT NULL, name TEXT NOT NULL);
INSERT OR REPLACE INTO guess_part(id, name, isAvailable) VALUES
  (1, 'Греческие мифы', 1),
  (2, 'Скандинавские мифы', 0),
  (3, 'Легенды о короле Артуре', 0);
INSERT OR REPLACE INTO guess_hero(id, part_id, part_order, answer, pic) VALUES
  (1, 1, 1, 'ЗЕВС', 'heroes/zeus.png'),
  (2, 1, 2, 'ГЕРАКЛ', 'heroes/hercules.png'),
  (3, 1, 3, 'АХИЛЛЕС', 'heroes/achilles.png'),
  (4, 2, 1, 'ТОР', 'heroes/thor.png'),
  (5, 2, 2, 'ОДИН', 'heroes/odin.png'),
  (6, 2, 3, 'ЛОКИ', 'heroes/loki.png'),
  (7, 3, 1, 'МЕРЛИН', 'heroes/merlin.png'),
  (8, 3, 2, 'АРТУР', 'heroes/arthur.png'),
  (9, 3, 3, 'ЛАНСЕЛОТ', 'heroes/lancelot.png');
INSERT OR REPLACE INTO quiz_part(id, name) VALUES
  (1, 'Мифы и легенды');
INSERT OR REPLACE INTO quiz_question(id, quiz_part_id, name) VALUES
  (1, 1, 'Кто царь богов в греческих мифах?'),
  (2, 1, 'Какой герой совершил двенадцать подвигов?'),
  (3, 1, 'Где было уязвимое место Ахиллеса?'),
  (4, 1, 'Как называется молот Тора?'),
  (5, 1, 'Кто отец богов в скандинавских мифах?'),
  (6, 1, 'Какой скандинавский бог известен как обманщик?'),
  (7, 1, 'Кто вытащил меч из камня?'),
  (8, 1, 'Какой волшебник был советником короля Артура?'),
  (9, 1, 'Как называется меч короля Артура?'),
  (10, 1, 'Кто убил Минотавра?'),
  (11, 1, 'Кто отрубил голову Медузе?'),
  (12, 1, 'За чем плыли Ясон и аргонавты?'),
  (13, 1, 'Какой бог правит морем в греческих мифах?'),
  (14, 1, 'Какой рыцарь любил королеву Гвиневру?'),
  (15, 1, 'Куда попадают скандинавские воины, павшие в славном бою?');
INSERT OR REPLACE INTO quiz_answer_right(id, quiz_question_id, name) VALUES
  (1, 1, 'Зевс'),
  (2, 2, 'Геракл'),
  (3, 3, 'В пятке'),
  (4, 4, 'Мьёльнир'),
  (5, 5, 'Один'),
  (6, 6, 'Локи'),
  (7, 7, 'Артур'),
  (8, 8, 'Мерлин'),
  (9, 9, 'Экскалибур'),
  (10, 10, 'Тесей'),
  (11, 11, 'Персей'),
  (12, 12, 'За золотым руном'),
  (13, 13, 'Посейдон'),
  (14, 14, 'Ланселот'),
  (15, 15, 'В Вальхаллу');
INSERT OR REPLACE INTO quiz_answer_wrong(id, quiz_question_id, name) VALUES
  (10, 1, 'Аид'),
  (11, 1, 'Аполлон'),
  (12, 1, 'Арес'),
  (13, 1, 'Гермес'),
  (20, 2, 'Персей'),
  (21, 2, 'Тесей'),
  (22, 2, 'Ясон'),
  (30, 3, 'В спине'),
  (31, 3, 'В шее'),
  (32, 3, 'В руке'),
  (40, 4, 'Гунгнир'),
  (41, 4, 'Экскалибур'),
  (42, 4, 'Дюрандаль'),
  (50, 5, 'Локи'),
  (51, 5, 'Тюр'),
  (52, 5, 'Бальдр'),
  (60, 6, 'Тор'),
  (61, 6, 'Хеймдалль'),
  (62, 6, 'Фрейр'),
  (70, 7, 'Ланселот'),
  (71, 7, 'Мерлин'),
  (72, 7, 'Гавейн'),
  (80, 8, 'Моргана'),
  (81, 8, 'Мордред'),
  (82, 8, 'Персиваль'),
  (90, 9, 'Мьёльнир'),
  (91, 9, 'Грам'),
  (92, 9, 'Дюрандаль'),
  (100, 10, 'Персей'),
  (101, 10, 'Ясон'),
  (102, 10, 'Одиссей'),
  (110, 11, 'Геракл'),
  (111, 11, 'Ахиллес'),
  (112, 11, 'Тесей'),
  (120, 12, 'За святым Граалем'),
  (121, 12, 'За яблоком раздора'),
  (122, 12, 'За кольцом Нибелунгов'),
  (130, 13, 'Зевс'),
  (131, 13, 'Аид'),
  (132, 13, 'Аполлон'),
  (140, 14, 'Гавейн'),
  (141, 14, 'Галахад'),
  (142, 14, 'Персиваль'),
  (150, 15, 'На Олимп'),
  (151, 15, 'На Авалон'),
  (152, 15, 'В Тартар');