-- Testdata för blio-tjänsterna; läses av BlioTestDatabase efter att alla tabeller tömts. Faktauppslagens artiklar läggs
-- till av BlioTestDatabase, en per rad i BlioProperties.properties. Datum räknas från dagens datum.
INSERT INTO kategorilista (id, kategori, text, ordning, viktning) VALUES
(1, 'Nyheter', '<p>Nya <b>artiklar</b></p>', '1', 10),
(2, 'Skatt', '<p>Om skatt</p>', '2', 5),
(7, 'Internt', '<p>Internt</p>', '3', 0),
(9, 'Faktauppslag', '<p>Fakta</p>', '4', 1);
INSERT INTO amneslista (id, amne) VALUES (1, 'Moms'), (2, 'Lön'), (3, 'Bil'), (4, 'Bokslut'), (5, 'Pension'),
(6, 'Resor'), (7, 'Ränta'), (8, 'Skatt'), (9, 'Bolag'), (10, 'Fastighet'), (11, 'Övrigt');
INSERT INTO artikel (id, nummer, forfattare, datum, updated, tillgang, titel, beskrivning, ingress, kategori, brodtext) VALUES
(3001, '24:01', 'Anna', '2024-03-05', '2024-04-01', 1, 'Moms på "tjänster"', 'Om moms', 'Momsen', 2, '<p id="moms">Moms är <b>25</b> procent, se artikel.gml?nummer=24:02</p><p>Slut</p>'),
(3002, '24:02', 'Bo', '2024-03-20', NULL, 0, 'Löneskatt', 'Om lön', 'Lönen', 1, '<p>Lön</p>'),
(3003, '24:03', 'Bo', '2024-01-10', NULL, 0, 'Bilförmån', 'Om bil', 'Bilen', 1, '<p>Bil</p>'),
(3004, '23:10', 'Anna', '2023-11-02', NULL, 0, 'Bokslut', 'Om bokslut', 'Boksluten', 2, '<p>Bokslut</p>'),
(3005, '24:04', 'Anna', '2024-03-25', NULL, -1, 'Utkast', 'Ej publicerad', '', 2, '<p>Utkast</p>'),
(3006, '24:05', 'Anna', '2024-03-28', NULL, 0, 'Internt', 'Intern', '', 7, '<p>Internt</p>'),
(3007, 'L', 'Anna', '2010-01-04', NULL, 0, 'Bilar och löner', 'Länklista', '', 9, '');
INSERT INTO amnesregister (artikel, amne) VALUES ('24:01', 1), ('24:01', 8), ('24:02', 2);
INSERT INTO alttitlar (aid, num) VALUES (3007, '24:02'), (3007, '24:03');
INSERT INTO sysprops (name, value) VALUES ('lops_fraga', '3002');
INSERT INTO book_updates_used_articles (article_id) VALUES (3004);
INSERT INTO artikel_lista_kund (artikel_id, kundnr, beskrivning, datum, ts) VALUES
(3001, '1001', 'Läs igen', '2024-03-06 10:00:00', '2024-03-07 11:00:00'),
(3002, '1001', 'Viktig', '2024-03-21 10:00:00', '2024-03-21 10:00:00');
INSERT INTO ebok (id, art, edition, title, description, pub_date, publish, seb) VALUES
(1, 'B100', 2, 'Moms i praktiken', 'Handbok', '2023-05-01', 'yes', 0),
(2, 'B200', 1, 'Bokslut steg för steg', 'Guide', '2024-02-01', 'no', 0),
(3, 'S300', 3, 'Bankens bok', 'Specialupplaga', '2022-09-01', 'yes', 1);
INSERT INTO lankkategorier (id, label, parent, sorting_order) VALUES
(1, 'Blanketter', 0, 2), (2, 'Mallar', 0, 1), (3, 'Moms&nbsp;och skatt', 1, 1), (4, 'Lön', 1, 2), (5, 'Äldre', 3, 1);
INSERT INTO lankar (lankkategori, lank_name, url, target, comments, tip, type, src) VALUES
(3, 'Momsdeklaration', '/ftp/moms.pdf', '_blank', 'PDF', 'Tips', 'pdf', 'SKV'),
(3, 'Skattekonto', 'http://example.se/skatt', '_blank', '', '', 'url', 'SKV'),
(5, 'Moms 2010', '/ftp/moms2010.pdf', '', '', '', 'pdf', ''),
(0, 'Bilförmånsberäkning för 2024', 'http://example.se/bil2024', '', '', '', 'url', ''),
(0, 'Bilförmånsberäkning för 2025', 'http://example.se/bil2025', '', '', '', 'url', '');
INSERT INTO aktuella_datum (datum, info) VALUES
(DATE_ADD(CURDATE(), INTERVAL 2 DAY), 'Momsdeklaration'),
(DATE_ADD(CURDATE(), INTERVAL 10 DAY), 'Arbetsgivardeklaration'),
(DATE_ADD(CURDATE(), INTERVAL 40 DAY), 'Inkomstdeklaration'),
(DATE_SUB(CURDATE(), INTERVAL 3 DAY), 'Preliminärskatt'),
(DATE_ADD(CURDATE(), INTERVAL 1 MONTH), CONCAT('Kontrolluppgifter för inkomståret ', YEAR(CURDATE()) - 1, ' ska lämnas till Skatteverket'));
INSERT INTO lagbocker (id, namn) VALUES (1, 'Skatterätt'), (2, 'Associationsrätt');
INSERT INTO lagar (namn, akt, sfs, lagbok) VALUES
('Inkomstskattelag', 'Lag', '1999:1229', 1), ('Mervärdesskattelag', 'Lag', '2023:200', 1), ('Aktiebolagslag', 'Lag', '2005:551', 2);
-- Faktauppslagens tabeller, år Y-7 .. Y där Y är innevarande år
INSERT INTO basbelopp (ar, typ, belopp) SELECT YEAR(CURDATE()) - n, t, b - 1000 * n FROM
(SELECT 0 n UNION SELECT 1 UNION SELECT 2 UNION SELECT 3 UNION SELECT 4 UNION SELECT 5 UNION SELECT 6 UNION SELECT 7) y,
(SELECT 'p' t, 52500 b UNION SELECT 'i', 74300 UNION SELECT 'f', 53600) k;
INSERT INTO statslan (datum, ranta) SELECT CONCAT(YEAR(CURDATE()) - n, '-11-30'), 2 + n / 4 FROM
(SELECT 1 n UNION SELECT 2 UNION SELECT 3 UNION SELECT 4 UNION SELECT 5) y;
INSERT INTO statslan (datum, ranta) VALUES (CONCAT(YEAR(CURDATE()) - 1, '-06-30'), 1.75);
INSERT INTO statslan_snitt (ar, ranta) VALUES (YEAR(CURDATE()) - 2, 2.10), (YEAR(CURDATE()) - 1, 2.40);
INSERT INTO diskonto (datum, disk) VALUES ('2001-07-01', 4.00), ('2002-01-01', 4.50), ('2008-07-01', 4.25), ('2009-01-01', 2.00);
INSERT INTO basranta (datum, ranta) VALUES ('2008-12-01', 2.10), ('2009-06-01', 0.50), (CONCAT(YEAR(CURDATE()) - 1, '-01-01'), 3.25);
INSERT INTO kpi (datum, kpi) SELECT DATE_SUB(CONCAT(YEAR(CURDATE()), '-01-01'), INTERVAL n MONTH), 380 - n FROM
(SELECT 1 n UNION SELECT 2 UNION SELECT 3 UNION SELECT 13 UNION SELECT 14) m;
INSERT INTO grundavdrag (inkar, fr_o_m, t_o_m, avdrag) SELECT YEAR(CURDATE()) - n, f, t, a FROM
(SELECT 0 n UNION SELECT 1) y,
(SELECT 0 f, 24000 t, 24000 a UNION SELECT 24100, 60000, 0 UNION SELECT 60100, 0, 15400) r;
INSERT INTO arbetsgivaravgifter (ar, alderspension, efterlevandepension, sjukforsakring, arbetsskade, foraldraforsakring,
arbetsmarknad, allman_lon) SELECT YEAR(CURDATE()) - n, 10.21, 0.60, 3.55, 0.20, 2.60, 2.64, 11.62 FROM
(SELECT 0 n UNION SELECT 1 UNION SELECT 2) y;
INSERT INTO egenavgifter (ar, alderspension, efterlevandepension, sjukforsakring, karens_3, karens_30, arbetsskade,
foraldraforsakring, arbetsmarknad, allman_lon, nedsattning) SELECT YEAR(CURDATE()) - n, 10.21, 0.60, 3.64, 3.04, 2.97, 0.20,
2.60, 0.10, 11.62, 7.50 FROM (SELECT 0 n UNION SELECT 1 UNION SELECT 2 UNION SELECT 3) y;
INSERT INTO allman_pension (ar, typ, berakning, avdrag) VALUES
(YEAR(CURDATE()), 'i', 8.07, 0), (YEAR(CURDATE()) - 1, 'i', 8.07, 0), (2005, 'p', 7.00, 0.5), (2006, 'p', 7.00, 0.75);
INSERT INTO skiktgrans (ar, skikt1, skikt2, bryt1, bryt2) SELECT YEAR(CURDATE()) - n, 598500 - 1000 * n, 800000, 613900,
815000 FROM (SELECT 0 n UNION SELECT 1 UNION SELECT 2) y;
INSERT INTO jamforelserantor (ar, usd, gbp, chf, jpy, eur, dkk, nok, cad, aud, ref) VALUES
(YEAR(CURDATE()) - 1, 5.1, 5.2, 2.0, 0.5, 4.0, 3.9, 4.4, 5.0, 4.8, 'SFS 1'),
(YEAR(CURDATE()), 5.3, 5.4, 2.1, 0.6, 4.1, 4.0, 4.5, 5.1, 4.9, 'SFS 2');
INSERT INTO forbehallsbelopp (ar, ens, sambo, tillagg_tom6, tillagg_over6, ref) VALUES
(YEAR(CURDATE()) - 1, 6700, 11100, 3500, 4100, 'Ref 1'), (YEAR(CURDATE()), 6900, 11400, 3700, 4300, 'Ref 2');
INSERT INTO semesterbostad (ar, ref, fjl_high, fjl_low, smr_high, smr_low, abr) VALUES
(YEAR(CURDATE()) - 1, 'SKV 1', 3000, 1800, 2000, 1100, 1500), (YEAR(CURDATE()), 'SKV 2', 3100, 1900, 2100, 1200, 1600);
INSERT INTO bostadsforman_ar (ar, kommentar, referens) VALUES
(YEAR(CURDATE()) - 1, 'Förra året', 'SKV A'), (YEAR(CURDATE()), 'I år', 'SKV B');
INSERT INTO bostadsforman_region (id, region) VALUES (1, 'Stockholm'), (2, 'Göteborg');
INSERT INTO bostadsforman_ar_region (region, ar, per_ar, per_manad) VALUES
(1, YEAR(CURDATE()) - 1, 60000, 5000), (2, YEAR(CURDATE()) - 1, 48000, 4000),
(1, YEAR(CURDATE()), 62400, 5200), (2, YEAR(CURDATE()), 49200, 4100);
INSERT INTO utlandstraktamente (land, belopp, datum, retro_datum, info) VALUES
('ref', 0, CONCAT(YEAR(CURDATE()), '-01-01'), NULL, 'SKVFS 1'), ('ref', 0, CONCAT(YEAR(CURDATE()) - 1, '-01-01'), NULL, 'SKVFS 2'),
('Danmark', 1020, CONCAT(YEAR(CURDATE()), '-01-01'), NULL, ''), ('Norge', 1100, CONCAT(YEAR(CURDATE()), '-01-01'), NULL, 'Ny'),
('Danmark', 990, CONCAT(YEAR(CURDATE()) - 1, '-01-01'), NULL, '');
INSERT INTO valuta_bokslut_land (kort, land, antal, euro) VALUES
('USD', 'USA', 1, '2025-12-31'), ('DKK', 'Danmark', 100, '2025-12-31'), ('FIM', 'Finland', 100, '2002-01-01');
INSERT INTO valuta_bokslut_datum (valuta, kop, salj, datum) VALUES
('USD', 10.10, 10.50, CONCAT(YEAR(CURDATE()) - 1, '-12-31')), ('DKK', 150.20, 151.00, CONCAT(YEAR(CURDATE()) - 1, '-12-31')),
('USD', 9.80, 10.20, CONCAT(YEAR(CURDATE()) - 2, '-12-31'));
INSERT INTO valuta_moms_land (kort, land, antal, euro) VALUES ('USD', 'USA', 1, '2025-12-31'), ('EEK', 'Estland', 1, '2011-01-01');
INSERT INTO valuta_moms_datum (kort, typ, datum, kurs) SELECT 'USD', t, DATE_SUB(DATE_FORMAT(CURDATE(), '%Y-%m-01'),
INTERVAL n + IF(t = 'rb', 1, 0) MONTH), 10 + n / 10 FROM (SELECT 1 n UNION SELECT 2) m, (SELECT 'tv' t UNION SELECT 'rb') k;
INSERT INTO stock_quotes (name, rate, list, isin, date) VALUES
('Bolag A', 123.50, 'Large Cap', 'SE0000000001', CONCAT(YEAR(CURDATE()) - 1, '-12-30')),
('Bolag B', 45.25, 'Mid Cap', 'SE0000000002', CONCAT(YEAR(CURDATE()) - 1, '-12-30')),
('Bolag A', 100.00, 'Large Cap', 'SE0000000001', CONCAT(YEAR(CURDATE()) - 2, '-12-30'));
