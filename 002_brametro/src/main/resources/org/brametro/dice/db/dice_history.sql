-- Sample DICE database, history layout (hist:jdbc: connections, *History services).
-- Runs on H2 2.2.224 in MODE=Oracle;NON_KEYWORDS=VALUE (the connection URL runs it with
-- INIT=RUNSCRIPT FROM 'classpath:/org/brametro/dice/db/dice_history.sql' on every new connection). Every
-- statement is CREATE ... IF NOT EXISTS and a table gets its sample rows only when it is created,
-- so running the script again leaves the data as it is.
-- Calculation files, pictures and matrices_sens/*.bin are in the dataroot folder next to this file.
-- Generated sample data: the evaluations, people and references are made up.

-- The evaluation tables are keyed by the version id of dice_versions instead of eval_id; the stored
-- files are listed in icbfiles (paths relative to <dataroot>/final). One older, inactive version of
-- HEU-MET-FAST-001 shows the history.

-- Versions of the evaluations (crit, alarm and fund share the ids); one active version per eval_id.
CREATE TABLE IF NOT EXISTS dice_versions (
  id NUMBER(10),
  eval_id VARCHAR2(40),
  updated_by NUMBER(10),
  update_ts TIMESTAMP,
  active NUMBER(1),
  comments VARCHAR2(2000),
  PRIMARY KEY (id)
) AS SELECT * FROM (VALUES
  (1, 'HEU-MET-FAST-001', 1, TIMESTAMP '2010-01-15 10:00:00', 0, 'Sample: first entry'),
  (2, 'HEU-MET-FAST-001', 1, TIMESTAMP '2020-06-15 10:00:00', 1, 'Sample: revision 4'),
  (3, 'LEU-COMP-THERM-001', 1, TIMESTAMP '2015-03-02 09:30:00', 1, 'Sample: first entry'),
  (4, 'MIX-COMP-THERM-001', 1, TIMESTAMP '2015-03-02 09:30:00', 1, 'Sample: first entry'),
  (5, 'PU-SOL-THERM-001', 1, TIMESTAMP '2015-03-02 09:30:00', 1, 'Sample: first entry'),
  (6, 'ALARM-CF-PB-SHIELD-001', 1, TIMESTAMP '2015-03-02 09:30:00', 1, 'Sample: first entry'),
  (7, 'ALARM-CRIT-CONC-SHIELD-001', 1, TIMESTAMP '2015-03-02 09:30:00', 1, 'Sample: first entry'),
  (8, 'FUND-IPPE-CF-U235-FISS-001', 1, TIMESTAMP '2015-03-02 09:30:00', 1, 'Sample: first entry'),
  (9, 'FUND-LLNL-DT-BE-NTOF-001', 1, TIMESTAMP '2015-03-02 09:30:00', 1, 'Sample: first entry')
);

CREATE SEQUENCE IF NOT EXISTS dice_versions_seq START WITH 10;

-- Dictionaries, lookups and isotopes.
RUNSCRIPT FROM 'classpath:/org/brametro/dice/db/dice_dictionaries.sql';

-- ---------------------------------------------------------------- criticality (ICBEVALS ...)

-- Criticality evaluations by version id; complete is 'Y' or NULL.
CREATE TABLE IF NOT EXISTS icbevals (
  id NUMBER(10),
  acceptable NUMBER(1),
  complete VARCHAR2(1),
  number_cases NUMBER(10),
  facility NUMBER(10),
  title VARCHAR2(400),
  date_approved DATE,
  date_revised DATE,
  date_mod DATE,
  rev_no NUMBER(10),
  core_geometry NUMBER(10),
  desc_core VARCHAR2(2000),
  PRIMARY KEY (id)
) AS SELECT * FROM (VALUES
  (1, 1, 'Y', 1, 132, 'Bare sphere of highly enriched uranium metal', DATE '1995-09-30', NULL, NULL, 3, 141, 'Bare sphere of uranium metal enriched to 93.7 wt.% U-235'),
  (2, 1, 'Y', 2, 132, 'Bare sphere of highly enriched uranium metal', DATE '1995-09-30', DATE '2013-09-30', NULL, 4, 141, 'Bare sphere of uranium metal enriched to 93.7 wt.% U-235'),
  (3, 1, 'Y', 2, 133, 'Water-moderated lattices of low enriched uranium dioxide rods', DATE '1996-03-31', NULL, DATE '2020-06-15', 2, 143, 'Square lattice of aluminium-clad UO2 rods in water, water reflector'),
  (4, 1, NULL, 1, 133, 'Mixed-oxide rods in the low enriched uranium lattice', DATE '1997-09-30', NULL, NULL, 0, 143, 'MOX rods inserted in the centre of the LEU-COMP-THERM-001 lattice'),
  (5, 1, 'Y', 2, 135, 'Water-reflected spheres of plutonium nitrate solution', DATE '1993-09-30', DATE '2004-09-30', NULL, 3, 141, 'Spherical tanks of plutonium nitrate solution with a water reflector')
);

-- Cases; tid_sens_g3 points at the 3-group sensitivities table (icbsens_g3_tabs), shared by unchanged versions.
CREATE TABLE IF NOT EXISTS icbcases (
  id NUMBER(10),
  case_id NUMBER(10),
  case_label VARCHAR2(400),
  exp_years NUMBER(10),
  exp_years_end NUMBER(10),
  commt VARCHAR2(2000),
  fissile_units NUMBER(10),
  edge_dist NUMBER(30,12),
  ealf NUMBER(30,12),
  afge NUMBER(30,12),
  neutron_gas_temperature NUMBER(30,12),
  model_temperature NUMBER(30,12),
  prod_abs_ratio NUMBER(30,12),
  tid_sens_g3 NUMBER(10),
  PRIMARY KEY (id, case_id)
) AS SELECT * FROM (VALUES
  (1, 1, 'Bare sphere, nominal radius', 1958, 1959, NULL, 1, NULL, 1400000, 1450000, 293.6, 293.6, 2.45, 1),
  (2, 1, 'Bare sphere, nominal radius', 1958, 1959, NULL, 1, NULL, 1400000, 1450000, 293.6, 293.6, 2.45, 1),
  (2, 2, 'Bare sphere, reduced radius', 1958, 1959, NULL, 1, NULL, 1390000, 1440000, 293.6, 293.6, 2.44, 2),
  (3, 1, 'Square lattice, pitch 2.032 cm', 1978, 1979, NULL, 357, NULL, 0.11, 0.25, 293.6, 293.6, 1.32, 3),
  (3, 2, 'Two rod types, triangular pitch, separator plates', 1979, NULL, 'Sample comment: the separator plates are modelled as homogeneous slabs.', 412, NULL, 0.13, 0.28, 293.6, 293.6, 1.30, NULL),
  (4, 3, 'Central MOX rods, square pitch', 1981, 1981, NULL, 24, NULL, 0.32, 0.61, 293.6, 293.6, 1.28, NULL),
  (5, 1, 'Plutonium nitrate, 30 g/l', 1965, 1966, NULL, 1, NULL, 0.08, 0.19, 298.0, 298.0, 1.25, 4),
  (5, 2, 'Plutonium nitrate with gadolinium, 30 g/l', 1966, NULL, NULL, 1, NULL, 0.09, 0.20, 298.0, 298.0, 1.24, NULL)
);

CREATE TABLE IF NOT EXISTS icbsubcases (
  id NUMBER(10),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  pitch NUMBER(10),
  pitch_size NUMBER(30,12),
  clad_radius NUMBER(30,12),
  clad_radius_out NUMBER(30,12),
  fuel_radius NUMBER(30,12),
  fuel_thick NUMBER(30,12),
  clad_thick NUMBER(30,12),
  mod_rat_type NUMBER(10),
  mod_rat NUMBER(30,12),
  fiss_conc NUMBER(30,12),
  pu_u_ratio NUMBER(30,12),
  mod_fuel_ratio NUMBER(30,12),
  mod_fissile_ratio NUMBER(30,12),
  fuel_unit_geometry NUMBER(10),
  PRIMARY KEY (id, case_id, subcase_id)
) AS SELECT * FROM (VALUES
  (1, 1, '@', NULL, NULL, NULL, NULL, 8.7407, NULL, NULL, NULL, NULL, 17.60, NULL, NULL, NULL, 162),
  (2, 1, '@', NULL, NULL, NULL, NULL, 8.7407, NULL, NULL, NULL, NULL, 17.60, NULL, NULL, NULL, 162),
  (2, 2, '@', NULL, NULL, NULL, NULL, 8.7200, NULL, NULL, NULL, NULL, 17.60, NULL, NULL, NULL, 162),
  (3, 1, '@', 14, 2.032, 0.6325, 0.7075, 0.6325, NULL, 0.075, 251, 112.0, NULL, NULL, 1.60, 375.0, 161),
  (3, 2, '@', 14, 2.032, 0.6325, 0.7075, 0.6325, NULL, 0.075, 251, 112.0, NULL, NULL, 1.60, 375.0, 161),
  (3, 2, 'b', 1031, 1.900, 0.6325, 0.7075, 0.6325, NULL, 0.075, 252, 1.40, NULL, NULL, 1.40, 610.0, 161),
  (4, 3, '@', 14, 1.778, 0.4750, 0.5360, 0.4750, NULL, 0.061, 252, 1.10, NULL, 0.0418, 1.10, 95.0, 161),
  (5, 1, '@', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 251, 890.0, 30.0, NULL, NULL, NULL, 162),
  (5, 2, '@', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 251, 890.0, 30.0, NULL, NULL, NULL, 162)
);

-- exp_key is the subcase id (as CritSubcaseId writes it) that the script of CompositionImporter names
-- the rows by; no primary key, as its INSERTs give exp_key and not the key columns.
CREATE TABLE IF NOT EXISTS icbcomps (
  id NUMBER(10),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  isotope VARCHAR2(12),
  percent NUMBER(30,12),
  fissions NUMBER(10,3),
  captures NUMBER(10,3),
  weightpc NUMBER(30,12),
  exp_key VARCHAR2(45)
) AS SELECT * FROM (VALUES
  (1, 1, '@', 'U234', 0.0103, 0.004, 0.030, 0.0102, 'HEU-MET-FAST-001-001'),
  (1, 1, '@', 'U235', 0.9381, 0.950, 0.700, 0.9371, 'HEU-MET-FAST-001-001'),
  (1, 1, '@', 'U238', 0.0516, 0.046, 0.270, 0.0527, 'HEU-MET-FAST-001-001'),
  (2, 1, '@', 'U234', 0.0103, 0.004, 0.030, 0.0102, 'HEU-MET-FAST-001-001'),
  (2, 1, '@', 'U235', 0.9381, 0.950, 0.700, 0.9371, 'HEU-MET-FAST-001-001'),
  (2, 1, '@', 'U238', 0.0516, 0.046, 0.270, 0.0527, 'HEU-MET-FAST-001-001'),
  (2, 2, '@', 'U234', 0.0103, 0.004, 0.030, 0.0102, 'HEU-MET-FAST-001-002'),
  (2, 2, '@', 'U235', 0.9381, 0.950, 0.700, 0.9371, 'HEU-MET-FAST-001-002'),
  (2, 2, '@', 'U238', 0.0516, 0.046, 0.270, 0.0527, 'HEU-MET-FAST-001-002'),
  (3, 1, '@', 'U235', 0.0144, 0.930, 0.200, 0.0380, 'LEU-COMP-THERM-001-001'),
  (3, 1, '@', 'U238', 0.3189, 0.070, 0.790, 0.8435, 'LEU-COMP-THERM-001-001'),
  (3, 1, '@', 'O0', 0.6667, NULL, 0.010, 0.1185, 'LEU-COMP-THERM-001-001'),
  (3, 2, '@', 'U235', 0.0144, 0.930, 0.200, 0.0380, 'LEU-COMP-THERM-001-002'),
  (3, 2, '@', 'U238', 0.3189, 0.070, 0.790, 0.8435, 'LEU-COMP-THERM-001-002'),
  (3, 2, '@', 'O0', 0.6667, NULL, 0.010, 0.1185, 'LEU-COMP-THERM-001-002'),
  (3, 2, 'b', 'U235', 0.0079, 0.890, 0.130, 0.0207, 'LEU-COMP-THERM-001-002b'),
  (3, 2, 'b', 'U238', 0.3254, 0.110, 0.860, 0.8608, 'LEU-COMP-THERM-001-002b'),
  (3, 2, 'b', 'O0', 0.6667, NULL, 0.010, 0.1185, 'LEU-COMP-THERM-001-002b'),
  (4, 3, '@', 'U235', 0.0021, 0.150, 0.020, 0.0050, 'MIX-COMP-THERM-001-003'),
  (4, 3, '@', 'U238', 0.3150, 0.100, 0.600, 0.8300, 'MIX-COMP-THERM-001-003'),
  (4, 3, '@', 'Pu239', 0.0113, 0.720, 0.330, 0.0300, 'MIX-COMP-THERM-001-003'),
  (4, 3, '@', 'Pu240', 0.0019, 0.030, 0.040, 0.0050, 'MIX-COMP-THERM-001-003'),
  (4, 3, '@', 'O0', 0.6697, NULL, 0.010, 0.1300, 'MIX-COMP-THERM-001-003'),
  (5, 1, '@', 'Pu239', 0.0003, 0.980, 0.450, 0.0300, 'PU-SOL-THERM-001-001'),
  (5, 1, '@', 'Pu240', 0.0000, 0.020, 0.050, 0.0015, 'PU-SOL-THERM-001-001'),
  (5, 1, '@', 'H1', 0.6560, NULL, 0.450, 0.0950, 'PU-SOL-THERM-001-001'),
  (5, 1, '@', 'N0', 0.0220, NULL, 0.050, 0.0450, 'PU-SOL-THERM-001-001'),
  (5, 1, '@', 'O0', 0.3217, NULL, NULL, 0.8285, 'PU-SOL-THERM-001-001'),
  (5, 2, '@', 'Pu239', 0.0003, 0.980, 0.450, 0.0300, 'PU-SOL-THERM-001-002'),
  (5, 2, '@', 'Pu240', 0.0000, 0.020, 0.050, 0.0015, 'PU-SOL-THERM-001-002'),
  (5, 2, '@', 'H1', 0.6560, NULL, 0.450, 0.0950, 'PU-SOL-THERM-001-002'),
  (5, 2, '@', 'N0', 0.0220, NULL, 0.050, 0.0450, 'PU-SOL-THERM-001-002'),
  (5, 2, '@', 'O0', 0.3217, NULL, NULL, 0.8285, 'PU-SOL-THERM-001-002')
);

CREATE TABLE IF NOT EXISTS icbcladmat (
  id NUMBER(10),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  cladding NUMBER(10),
  PRIMARY KEY (id, case_id, subcase_id, cladding)
) AS SELECT * FROM (VALUES
  (3, 1, '@', 231),
  (3, 2, '@', 231),
  (3, 2, 'b', 231),
  (4, 3, '@', 232)
);

CREATE TABLE IF NOT EXISTS icbmodmat (
  id NUMBER(10),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  moderator NUMBER(10),
  PRIMARY KEY (id, case_id, subcase_id, moderator)
) AS SELECT * FROM (VALUES
  (3, 1, '@', 241),
  (3, 2, '@', 241),
  (3, 2, 'b', 241),
  (4, 3, '@', 241),
  (5, 1, '@', 241),
  (5, 2, '@', 241)
);

CREATE TABLE IF NOT EXISTS icbnabs_sol (
  id NUMBER(10),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  nabs_sol NUMBER(10),
  PRIMARY KEY (id, case_id, subcase_id, nabs_sol)
) AS SELECT * FROM (VALUES
  (3, 2, '@', 181)
);

CREATE TABLE IF NOT EXISTS icbfiss_mat (
  id NUMBER(10),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  fiss_mat NUMBER(10),
  PRIMARY KEY (id, case_id, subcase_id, fiss_mat)
) AS SELECT * FROM (VALUES
  (1, 1, '@', 152),
  (2, 1, '@', 152),
  (2, 2, '@', 152),
  (3, 1, '@', 153),
  (3, 2, '@', 153),
  (3, 2, 'b', 153),
  (4, 3, '@', 156),
  (5, 1, '@', 155),
  (5, 2, '@', 155)
);

CREATE TABLE IF NOT EXISTS icbnabs_liq (
  id NUMBER(10),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  nabs_liq NUMBER(10),
  nabs_liq_conc NUMBER(30,12),
  PRIMARY KEY (id, case_id, subcase_id, nabs_liq)
) AS SELECT * FROM (VALUES
  (5, 2, '@', 172, 0.50)
);

CREATE TABLE IF NOT EXISTS icbrefmat (
  id NUMBER(10),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  reflector NUMBER(10),
  ref_thick NUMBER(30,12),
  PRIMARY KEY (id, case_id, subcase_id, reflector)
) AS SELECT * FROM (VALUES
  (3, 1, '@', 191, 30.0),
  (3, 2, '@', 191, 30.0),
  (3, 2, 'b', 191, 30.0),
  (4, 3, '@', 191, 30.0),
  (5, 1, '@', 191, 15.0),
  (5, 2, '@', 191, 15.0)
);

CREATE TABLE IF NOT EXISTS icbsepmat (
  id NUMBER(10),
  case_id NUMBER(10),
  separator NUMBER(10),
  sep_thick NUMBER(30,12),
  PRIMARY KEY (id, case_id, separator)
) AS SELECT * FROM (VALUES
  (3, 2, 201, 0.635)
);

CREATE TABLE IF NOT EXISTS icbg3 (
  id NUMBER(10),
  case_id NUMBER(10),
  flux_g31 NUMBER(30,12),
  flux_g32 NUMBER(30,12),
  flux_g33 NUMBER(30,12),
  fission_g31 NUMBER(30,12),
  fission_g32 NUMBER(30,12),
  fission_g33 NUMBER(30,12),
  capture_g31 NUMBER(30,12),
  capture_g32 NUMBER(30,12),
  capture_g33 NUMBER(30,12),
  PRIMARY KEY (id, case_id)
) AS SELECT * FROM (VALUES
  (1, 1, 0.7500, 0.2500, 0.0000, 0.8500, 0.1500, 0.0000, 0.6500, 0.3500, 0.0000),
  (2, 1, 0.7500, 0.2500, 0.0000, 0.8500, 0.1500, 0.0000, 0.6500, 0.3500, 0.0000),
  (2, 2, 0.7500, 0.2500, 0.0000, 0.8500, 0.1500, 0.0000, 0.6500, 0.3500, 0.0000),
  (3, 1, 0.2000, 0.3400, 0.4600, 0.0500, 0.1200, 0.8300, 0.0300, 0.3700, 0.6000),
  (3, 2, 0.2000, 0.3400, 0.4600, 0.0500, 0.1200, 0.8300, 0.0300, 0.3700, 0.6000),
  (4, 3, 0.2000, 0.3400, 0.4600, 0.0500, 0.1200, 0.8300, 0.0300, 0.3700, 0.6000),
  (5, 1, 0.1500, 0.3100, 0.5400, 0.0300, 0.0700, 0.9000, 0.0200, 0.2800, 0.7000),
  (5, 2, 0.1500, 0.3100, 0.5400, 0.0300, 0.0700, 0.9000, 0.0200, 0.2800, 0.7000)
);

CREATE TABLE IF NOT EXISTS icbmodels (
  id NUMBER(10),
  case_id NUMBER(10),
  model_id VARCHAR2(40),
  keff_scale NUMBER(10),
  keff NUMBER(30,12),
  dkeff_scale NUMBER(10),
  dkeff NUMBER(30,12),
  PRIMARY KEY (id, case_id, model_id)
) AS SELECT * FROM (VALUES
  (1, 1, '-', 4, 1.0000, 4, 0.0010),
  (2, 1, '-', 4, 1.0000, 4, 0.0010),
  (2, 2, '-', 4, 0.9980, 4, 0.0012),
  (3, 1, '-', 4, 0.9998, 4, 0.0031),
  (3, 2, '-', 4, 0.9998, 4, 0.0031),
  (4, 3, '-', 4, 1.0000, 4, 0.0040),
  (5, 1, '-', 4, 1.0000, 4, 0.0050),
  (5, 2, '-', 4, 1.0000, 4, 0.0050)
);

CREATE TABLE IF NOT EXISTS icbcalcs (
  id NUMBER(10),
  case_id NUMBER(10),
  model_id VARCHAR2(40),
  codename NUMBER(10),
  library NUMBER(10),
  free_text VARCHAR2(200),
  code_keff_scale NUMBER(10),
  code_keff NUMBER(30,12),
  code_dkeff_scale NUMBER(10),
  code_dkeff NUMBER(30,12),
  c_over_e NUMBER(30,12),
  PRIMARY KEY (id, case_id, model_id, codename, library, free_text)
) AS SELECT * FROM (VALUES
  (1, 1, '-', 102, 111, '-', 5, 0.99650, 5, 0.00010, 0.9965000000),
  (1, 1, '-', 102, 112, '-', 5, 0.99980, 5, 0.00010, 0.9998000000),
  (2, 1, '-', 102, 111, '-', 5, 0.99650, 5, 0.00010, 0.9965000000),
  (2, 1, '-', 102, 112, '-', 5, 0.99980, 5, 0.00010, 0.9998000000),
  (2, 1, '-', 103, 111, '-', 5, 0.99710, 5, 0.00010, 0.9971000000),
  (2, 1, '-', 103, 112, '-', 5, 1.00010, 5, 0.00010, 1.0001000000),
  (2, 2, '-', 102, 111, '-', 5, 0.99420, 5, 0.00010, 0.9961923848),
  (2, 2, '-', 102, 112, '-', 5, 0.99760, 5, 0.00010, 0.9995991984),
  (2, 2, '-', 103, 111, '-', 5, 0.99500, 5, 0.00010, 0.9969939880),
  (2, 2, '-', 103, 112, '-', 5, 0.99810, 5, 0.00010, 1.0001002004),
  (3, 1, '-', 102, 111, '-', 5, 0.99710, 5, 0.00010, 0.9972994599),
  (3, 1, '-', 102, 112, '-', 5, 0.99850, 5, 0.00010, 0.9986997399),
  (3, 1, '-', 103, 111, '-', 5, 0.99770, 5, 0.00010, 0.9978995799),
  (3, 1, '-', 103, 112, '-', 5, 0.99900, 5, 0.00010, 0.9991998400),
  (3, 2, '-', 102, 111, '-', 5, 0.99590, 5, 0.00010, 0.9960992198),
  (3, 2, '-', 102, 112, '-', 5, 0.99800, 5, 0.00010, 0.9981996399),
  (3, 2, '-', 103, 111, '-', 5, 0.99650, 5, 0.00010, 0.9966993399),
  (3, 2, '-', 103, 112, '-', 5, 0.99870, 5, 0.00010, 0.9988997800),
  (4, 3, '-', 102, 111, '-', 5, 0.99880, 5, 0.00010, 0.9988000000),
  (4, 3, '-', 102, 112, '-', 5, 1.00120, 5, 0.00010, 1.0012000000),
  (4, 3, '-', 103, 111, '-', 5, 0.99920, 5, 0.00010, 0.9992000000),
  (4, 3, '-', 103, 112, '-', 5, 1.00150, 5, 0.00010, 1.0015000000),
  (5, 1, '-', 102, 111, '-', 5, 1.00410, 5, 0.00010, 1.0041000000),
  (5, 1, '-', 102, 112, '-', 5, 1.00620, 5, 0.00010, 1.0062000000),
  (5, 1, '-', 103, 111, '-', 5, 1.00480, 5, 0.00010, 1.0048000000),
  (5, 1, '-', 103, 112, '-', 5, 1.00700, 5, 0.00010, 1.0070000000),
  (5, 2, '-', 102, 111, '-', 5, 1.00350, 5, 0.00010, 1.0035000000),
  (5, 2, '-', 102, 112, '-', 5, 1.00590, 5, 0.00010, 1.0059000000),
  (5, 2, '-', 103, 111, '-', 5, 1.00400, 5, 0.00010, 1.0040000000),
  (5, 2, '-', 103, 112, '-', 5, 1.00640, 5, 0.00010, 1.0064000000)
);

CREATE TABLE IF NOT EXISTS icbsens_g3_tabs (
  tid NUMBER(10),
  PRIMARY KEY (tid)
) AS SELECT * FROM (VALUES
  (1),
  (2),
  (3),
  (4)
);

CREATE TABLE IF NOT EXISTS icbsens_g3 (
  tid NUMBER(10),
  codename NUMBER(10),
  library NUMBER(10),
  isotope VARCHAR2(12),
  reaction NUMBER(10),
  ther NUMBER(30,12),
  inter NUMBER(30,12),
  fast NUMBER(30,12),
  total NUMBER(30,12),
  PRIMARY KEY (tid, codename, library, isotope, reaction)
) AS SELECT * FROM (VALUES
  (1, 102, 111, 'U235', 262, 0.0000, 0.1321, 0.7486, 0.8807),
  (1, 102, 111, 'U235', 264, 0.0000, 0.1468, 0.8317, 0.9785),
  (1, 102, 111, 'U235', 263, 0.0000, -0.0757, -0.1406, -0.2163),
  (1, 102, 111, 'U235', 265, 0.0000, 0.0085, 0.0255, 0.0340),
  (1, 102, 111, 'U235', 261, 0.0000, 0.0649, 0.6334, 0.6983),
  (1, 102, 111, 'U238', 262, 0.0000, 0.0064, 0.0362, 0.0426),
  (1, 102, 111, 'U238', 264, 0.0000, 0.0071, 0.0403, 0.0474),
  (1, 102, 111, 'U238', 263, 0.0000, -0.0292, -0.0542, -0.0834),
  (1, 102, 111, 'U238', 265, 0.0000, 0.0016, 0.0049, 0.0065),
  (1, 102, 111, 'U238', 261, 0.0000, -0.0212, -0.0131, -0.0343),
  (2, 102, 111, 'U235', 262, 0.0000, 0.1284, 0.6781, 0.8065),
  (2, 102, 111, 'U235', 264, 0.0000, 0.1426, 0.7535, 0.8961),
  (2, 102, 111, 'U235', 263, 0.0000, -0.0740, -0.1282, -0.2022),
  (2, 102, 111, 'U235', 265, 0.0000, 0.0083, 0.0231, 0.0314),
  (2, 102, 111, 'U235', 261, 0.0000, 0.0626, 0.5730, 0.6356),
  (2, 102, 111, 'U238', 262, 0.0000, 0.0062, 0.0328, 0.0390),
  (2, 102, 111, 'U238', 264, 0.0000, 0.0069, 0.0365, 0.0434),
  (2, 102, 111, 'U238', 263, 0.0000, -0.0286, -0.0495, -0.0781),
  (2, 102, 111, 'U238', 265, 0.0000, 0.0016, 0.0044, 0.0060),
  (2, 102, 111, 'U238', 261, 0.0000, -0.0208, -0.0122, -0.0330),
  (3, 102, 111, 'U235', 262, 0.7572, 0.1095, 0.0456, 0.9123),
  (3, 102, 111, 'U235', 264, 0.8414, 0.1216, 0.0507, 1.0137),
  (3, 102, 111, 'U235', 263, -0.0392, -0.0242, -0.0020, -0.0654),
  (3, 102, 111, 'U235', 265, 0.0113, 0.0084, 0.0049, 0.0246),
  (3, 102, 111, 'U235', 261, 0.7293, 0.0937, 0.0486, 0.8716),
  (3, 102, 111, 'U238', 262, 0.0570, 0.0082, 0.0034, 0.0686),
  (3, 102, 111, 'U238', 264, 0.0633, 0.0092, 0.0038, 0.0763),
  (3, 102, 111, 'U238', 263, -0.0883, -0.0544, -0.0044, -0.1471),
  (3, 102, 111, 'U238', 265, 0.0052, 0.0039, 0.0023, 0.0114),
  (3, 102, 111, 'U238', 261, -0.0261, -0.0424, 0.0013, -0.0672),
  (3, 102, 111, 'H1', 263, -0.0392, -0.0242, -0.0020, -0.0654),
  (3, 102, 111, 'H1', 265, 0.0436, 0.1853, 0.0109, 0.2398),
  (3, 102, 111, 'H1', 261, 0.0044, 0.1611, 0.0089, 0.1744),
  (4, 102, 111, 'Pu239', 262, 0.8414, 0.0654, 0.0280, 0.9348),
  (4, 102, 111, 'Pu239', 264, 0.9349, 0.0727, 0.0312, 1.0388),
  (4, 102, 111, 'Pu239', 263, -0.1002, -0.0401, -0.0029, -0.1432),
  (4, 102, 111, 'Pu239', 265, 0.0164, 0.0094, 0.0045, 0.0303),
  (4, 102, 111, 'Pu239', 261, 0.7576, 0.0348, 0.0297, 0.8221),
  (4, 102, 111, 'Pu240', 262, 0.0172, 0.0013, 0.0006, 0.0191),
  (4, 102, 111, 'Pu240', 264, 0.0191, 0.0015, 0.0006, 0.0212),
  (4, 102, 111, 'Pu240', 263, -0.0111, -0.0045, -0.0003, -0.0159),
  (4, 102, 111, 'Pu240', 265, 0.0008, 0.0005, 0.0002, 0.0015),
  (4, 102, 111, 'Pu240', 261, 0.0068, -0.0027, 0.0005, 0.0046),
  (4, 102, 111, 'H1', 263, -0.1002, -0.0401, -0.0029, -0.1432),
  (4, 102, 111, 'H1', 265, 0.0424, 0.1802, 0.0106, 0.2332),
  (4, 102, 111, 'H1', 261, -0.0578, 0.1401, 0.0077, 0.0900)
);

CREATE SEQUENCE IF NOT EXISTS ICBSENS_G3_SEQ START WITH 5;

-- Stored files, paths relative to <dataroot>/final (gzip-compressed but for binary sensitivities and pictures).
CREATE TABLE IF NOT EXISTS icbfiles (
  file_key NUMBER(10),
  file_path VARCHAR2(400),
  PRIMARY KEY (file_key)
) AS SELECT * FROM (VALUES
  (1, 'pictures/HEU-MET-FAST-001a_1.png'),
  (2, 'input/HEU/HEU-MET-FAST-001-001_KENO_ABBN-93---299-Group_INP_2.gz'),
  (3, 'input/HEU/HEU-MET-FAST-001-001_MCNP_ENDF-B-VII_3.1_INP.gz'),
  (4, 'balance/HEU/HEU-MET-FAST-001-001_KENO_ABBN-93---299-Group_BAL_4.gz'),
  (5, 'spectra/HEU/HEU-MET-FAST-001-001_KENO_ABBN-93---299-Group_SPEC_5.gz'),
  (6, 'sensitivity/HEU/HEU-MET-FAST-001-001_KENO_ABBN-93---299-Group_SENS_6.gz'),
  (7, 'sensitivity_binary/HEU/HEU-MET-FAST-001-001_KENO_ABBN-93---299-Group_SENB_7'),
  (8, 'input/HEU/HEU-MET-FAST-001-002_KENO_ABBN-93---299-Group_INP_8.gz'),
  (9, 'input/HEU/HEU-MET-FAST-001-002_MCNP_ENDF-B-VII_9.1_INP.gz'),
  (10, 'balance/HEU/HEU-MET-FAST-001-002_KENO_ABBN-93---299-Group_BAL_10.gz'),
  (11, 'spectra/HEU/HEU-MET-FAST-001-002_KENO_ABBN-93---299-Group_SPEC_11.gz'),
  (12, 'sensitivity/HEU/HEU-MET-FAST-001-002_KENO_ABBN-93---299-Group_SENS_12.gz'),
  (13, 'sensitivity_binary/HEU/HEU-MET-FAST-001-002_KENO_ABBN-93---299-Group_SENB_13'),
  (14, 'pictures/LEU-COMP-THERM-001a_14.png'),
  (15, 'pictures/LEU-COMP-THERM-001b_15.jpg'),
  (16, 'input/LEU/LEU-COMP-THERM-001-001_KENO_ABBN-93---299-Group_INP_16.gz'),
  (17, 'balance/LEU/LEU-COMP-THERM-001-001_KENO_ABBN-93---299-Group_BAL_17.gz'),
  (18, 'spectra/LEU/LEU-COMP-THERM-001-001_KENO_ABBN-93---299-Group_SPEC_18.gz'),
  (19, 'sensitivity/LEU/LEU-COMP-THERM-001-001_KENO_ABBN-93---299-Group_SENS_19.gz'),
  (20, 'sensitivity_binary/LEU/LEU-COMP-THERM-001-001_KENO_ABBN-93---299-Group_SENB_20'),
  (21, 'input/PU/PU-SOL-THERM-001-001_KENO_ABBN-93---299-Group_INP_21.gz'),
  (22, 'balance/PU/PU-SOL-THERM-001-001_KENO_ABBN-93---299-Group_BAL_22.gz'),
  (23, 'spectra/PU/PU-SOL-THERM-001-001_KENO_ABBN-93---299-Group_SPEC_23.gz'),
  (24, 'sensitivity/PU/PU-SOL-THERM-001-001_KENO_ABBN-93---299-Group_SENS_24.gz'),
  (25, 'sensitivity_binary/PU/PU-SOL-THERM-001-001_KENO_ABBN-93---299-Group_SENB_25')
);

-- Uploaded files not confirmed yet, paths relative to <dataroot>/tmp.
CREATE TABLE IF NOT EXISTS icbfiles_tmp (
  file_key NUMBER(10),
  file_path VARCHAR2(400),
  PRIMARY KEY (file_key)
);

CREATE SEQUENCE IF NOT EXISTS icbfiles_seq START WITH 26;
CREATE SEQUENCE IF NOT EXISTS icbfiles_tmp_seq START WITH 1;

-- Calculation files of the cases: file_type INP, BAL, SPEC, SENS or SENB.
CREATE TABLE IF NOT EXISTS icbcasescalcs (
  id NUMBER(10),
  case_id NUMBER(10),
  file_type VARCHAR2(4),
  codename NUMBER(10),
  library NUMBER(10),
  file_key NUMBER(10),
  PRIMARY KEY (id, case_id, file_type, codename, library)
) AS SELECT * FROM (VALUES
  (2, 1, 'INP', 102, 111, 2),
  (2, 1, 'INP', 103, 112, 3),
  (2, 1, 'BAL', 102, 111, 4),
  (2, 1, 'SPEC', 102, 111, 5),
  (2, 1, 'SENS', 102, 111, 6),
  (2, 1, 'SENB', 102, 111, 7),
  (2, 2, 'INP', 102, 111, 8),
  (2, 2, 'INP', 103, 112, 9),
  (2, 2, 'BAL', 102, 111, 10),
  (2, 2, 'SPEC', 102, 111, 11),
  (2, 2, 'SENS', 102, 111, 12),
  (2, 2, 'SENB', 102, 111, 13),
  (3, 1, 'INP', 102, 111, 16),
  (3, 1, 'BAL', 102, 111, 17),
  (3, 1, 'SPEC', 102, 111, 18),
  (3, 1, 'SENS', 102, 111, 19),
  (3, 1, 'SENB', 102, 111, 20),
  (5, 1, 'INP', 102, 111, 21),
  (5, 1, 'BAL', 102, 111, 22),
  (5, 1, 'SPEC', 102, 111, 23),
  (5, 1, 'SENS', 102, 111, 24),
  (5, 1, 'SENB', 102, 111, 25)
);

CREATE TABLE IF NOT EXISTS icbpics (
  id NUMBER(10),
  idx NUMBER(10),
  fmt VARCHAR2(10),
  file_key NUMBER(10),
  PRIMARY KEY (id, idx)
) AS SELECT * FROM (VALUES
  (2, 0, 'PNG', 1),
  (3, 0, 'PNG', 14),
  (3, 1, 'JPG', 15)
);

-- ---------------------------------------------------------------- shared by the crit, alarm and fund evaluations

CREATE TABLE IF NOT EXISTS icbevaluators (
  id NUMBER(10),
  evaluator NUMBER(10),
  PRIMARY KEY (id, evaluator)
) AS SELECT * FROM (VALUES
  (1, 121),
  (2, 121),
  (3, 122),
  (3, 124),
  (4, 124),
  (5, 123),
  (6, 121),
  (7, 122),
  (8, 124),
  (9, 123)
);

CREATE TABLE IF NOT EXISTS icbinternal_reviewers (
  id NUMBER(10),
  reviewer NUMBER(10),
  PRIMARY KEY (id, reviewer)
) AS SELECT * FROM (VALUES
  (1, 122),
  (2, 122),
  (3, 121),
  (4, 121),
  (5, 124),
  (6, 123),
  (7, 121),
  (8, 122),
  (9, 124)
);

CREATE TABLE IF NOT EXISTS icbindependent_reviewers (
  id NUMBER(10),
  reviewer NUMBER(10),
  PRIMARY KEY (id, reviewer)
) AS SELECT * FROM (VALUES
  (1, 123),
  (2, 123),
  (3, 123),
  (4, 122),
  (5, 121),
  (6, 124),
  (8, 121),
  (9, 122)
);

CREATE TABLE IF NOT EXISTS icbpurposes (
  id NUMBER(10),
  purpose NUMBER(10),
  PRIMARY KEY (id, purpose)
) AS SELECT * FROM (VALUES
  (1, 211),
  (1, 212),
  (2, 211),
  (2, 212),
  (3, 211),
  (4, 211),
  (5, 211)
);

CREATE TABLE IF NOT EXISTS icbmain_diff (
  id NUMBER(10),
  main_diff NUMBER(10),
  PRIMARY KEY (id, main_diff)
) AS SELECT * FROM (VALUES
  (1, 223),
  (2, 223),
  (3, 221),
  (5, 222),
  (6, 281),
  (7, 282)
);

CREATE TABLE IF NOT EXISTS icbreferences (
  id NUMBER(10),
  ref_no NUMBER(10),
  reference VARCHAR2(2000),
  PRIMARY KEY (id, ref_no)
) AS SELECT * FROM (VALUES
  (1, 1, 'Sample reference: critical mass measurements of a bare uranium sphere, 1959.'),
  (1, 2, 'Sample reference: revised evaluation report, 2013.'),
  (2, 1, 'Sample reference: critical mass measurements of a bare uranium sphere, 1959.'),
  (2, 2, 'Sample reference: revised evaluation report, 2013.'),
  (3, 1, 'Sample reference: critical experiments with low enriched UO2 rod lattices.'),
  (4, 1, 'Sample reference: MOX rod substitution experiments.'),
  (5, 1, 'Sample reference: plutonium solution criticality experiments.'),
  (6, 1, 'Sample reference: neutron detector response behind lead.'),
  (7, 1, 'Sample reference: dose measurements behind concrete.'),
  (8, 1, 'Sample reference: fission chamber measurements in a Cf-252 field.'),
  (9, 1, 'Sample reference: pulsed sphere time-of-flight measurements.')
);

CREATE TABLE IF NOT EXISTS icbkeywords (
  id NUMBER(10),
  keyword VARCHAR2(200),
  PRIMARY KEY (id, keyword)
) AS SELECT * FROM (VALUES
  (1, 'bare'),
  (1, 'metal'),
  (1, 'sphere'),
  (2, 'bare'),
  (2, 'metal'),
  (2, 'sphere'),
  (3, 'lattice'),
  (3, 'UO2'),
  (3, 'water'),
  (4, 'MOX'),
  (4, 'lattice'),
  (5, 'solution'),
  (5, 'plutonium'),
  (5, 'water'),
  (6, 'lead'),
  (6, 'californium'),
  (7, 'concrete'),
  (7, 'pulse'),
  (8, 'fission chamber'),
  (8, 'californium'),
  (9, 'beryllium'),
  (9, 'time of flight')
);

-- Cross-references between active versions.
CREATE TABLE IF NOT EXISTS icbxrefs (
  case_id NUMBER(10),
  main_id NUMBER(10),
  xref_id NUMBER(10),
  PRIMARY KEY (main_id, case_id)
) AS SELECT * FROM (VALUES
  (1, 3, 3),
  (2, 3, 3),
  (3, 3, 4)
);

-- Evaluation-level correlations: the evaluations of one group (gid) are correlated.
CREATE TABLE IF NOT EXISTS icbcorr_evals (
  gid NUMBER(10),
  main_eval_id VARCHAR2(40),
  PRIMARY KEY (main_eval_id)
) AS SELECT * FROM (VALUES
  (1, 'LEU-COMP-THERM-001'),
  (1, 'PU-SOL-THERM-001'),
  (2, 'HEU-MET-FAST-001')
);

-- Case-level correlations, stored with eval_id_r >= eval_id_c (and case_id_r > case_id_c in one evaluation).
-- id_r, id_c (dice_versions ids) and self_correlation are the older keys read by MatrixHist.
CREATE TABLE IF NOT EXISTS icbmatrix_cases (
  eval_id_r VARCHAR2(40),
  case_id_r NUMBER(10),
  eval_id_c VARCHAR2(40),
  case_id_c NUMBER(10),
  value NUMBER(12,8),
  id_r NUMBER(10),
  id_c NUMBER(10),
  self_correlation NUMBER(1),
  PRIMARY KEY (eval_id_r, case_id_r, eval_id_c, case_id_c)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 2, 'HEU-MET-FAST-001', 1, 0.85, 2, 2, 1),
  ('LEU-COMP-THERM-001', 2, 'LEU-COMP-THERM-001', 1, 0.70, 3, 3, 1),
  ('PU-SOL-THERM-001', 1, 'LEU-COMP-THERM-001', 1, 0.30, 5, 3, 0),
  ('PU-SOL-THERM-001', 2, 'LEU-COMP-THERM-001', 1, 0.25, 5, 3, 0),
  ('PU-SOL-THERM-001', 2, 'PU-SOL-THERM-001', 1, 0.90, 5, 5, 1)
);

-- Evaluation-level correlation matrix by dice_versions ids, stored with eval_id(id_r) >= eval_id(id_c)
-- (read and corrected by MatrixHist); cases_available is 1 when icbmatrix_cases holds the pair.
-- The rows of the inactive version 1 are missing, so MatrixHist has corrections to show.
CREATE TABLE IF NOT EXISTS icbmatrix_evals (
  id_r NUMBER(10),
  id_c NUMBER(10),
  self_correlation NUMBER(1),
  cases_available NUMBER(1),
  PRIMARY KEY (id_r, id_c)
) AS SELECT * FROM (VALUES
  (2, 2, 1, 1),
  (3, 3, 1, 1),
  (4, 3, 1, 0),
  (4, 4, 1, 0),
  (5, 3, 0, 1),
  (5, 5, 1, 1)
);

CREATE SEQUENCE IF NOT EXISTS icbcorr_evals_seq START WITH 3;

-- ---------------------------------------------------------------- alarm (ICBEVALS_ALARM ...)

CREATE TABLE IF NOT EXISTS icbevals_alarm (
  id NUMBER(10),
  acceptable NUMBER(1),
  complete VARCHAR2(1),
  number_cases NUMBER(10),
  facility NUMBER(10),
  title VARCHAR2(400),
  alarms_purpose NUMBER(10),
  date_approved DATE,
  date_revised DATE,
  rev_no NUMBER(10),
  PRIMARY KEY (id)
) AS SELECT * FROM (VALUES
  (6, 1, 'Y', 2, 133, 'Californium-252 source behind lead shields', 271, DATE '2012-09-30', NULL, 0),
  (7, 0, NULL, 1, 132, 'Pulsed critical assembly behind a concrete wall', 272, DATE '2014-03-31', DATE '2016-03-31', 1)
);

CREATE TABLE IF NOT EXISTS icbcases_alarm (
  id NUMBER(10),
  case_id NUMBER(10),
  case_label VARCHAR2(400),
  exp_years NUMBER(10),
  exp_years_end NUMBER(10),
  commt VARCHAR2(2000),
  PRIMARY KEY (id, case_id)
) AS SELECT * FROM (VALUES
  (6, 1, 'Lead shield 5 cm', 2009, 2009, NULL),
  (6, 2, 'Lead shield 10 cm', 2009, 2010, NULL),
  (7, 1, 'Detector 2 m behind the wall', 2011, NULL, 'Sample comment: pulse yield from the assembly log book.')
);

CREATE TABLE IF NOT EXISTS icbxrefs_alarm (
  case_id NUMBER(10),
  main_id NUMBER(10),
  xref_id NUMBER(10),
  PRIMARY KEY (main_id, case_id)
);

-- ---------------------------------------------------------------- fund (ICBEVALS_FUND ...)

CREATE TABLE IF NOT EXISTS icbevals_fund (
  id NUMBER(10),
  acceptable NUMBER(1),
  complete VARCHAR2(1),
  number_cases NUMBER(10),
  title VARCHAR2(400),
  measurements_purpose NUMBER(10),
  date_approved DATE,
  date_revised DATE,
  rev_no NUMBER(10),
  PRIMARY KEY (id)
) AS SELECT * FROM (VALUES
  (8, 1, 'Y', 2, 'U-235 fission rate in a californium-252 neutron field', 341, DATE '2018-09-30', NULL, 0),
  (9, 1, NULL, 1, 'Time-of-flight spectra of D-T neutrons through beryllium', 342, DATE '2019-03-31', NULL, 0)
);

CREATE TABLE IF NOT EXISTS icbcases_fund (
  id NUMBER(10),
  case_id NUMBER(10),
  case_label VARCHAR2(400),
  exp_years NUMBER(10),
  exp_years_end NUMBER(10),
  commt VARCHAR2(2000),
  PRIMARY KEY (id, case_id)
) AS SELECT * FROM (VALUES
  (8, 1, 'Chamber at 10 cm', 2015, 2015, NULL),
  (8, 2, 'Chamber at 20 cm', 2015, 2016, NULL),
  (9, 1, 'Beryllium sphere, 0.8 mean free path', 1986, 1986, NULL)
);

CREATE TABLE IF NOT EXISTS icbxrefs_fund (
  case_id NUMBER(10),
  main_id NUMBER(10),
  xref_id NUMBER(10),
  PRIMARY KEY (main_id, case_id)
);

CREATE TABLE IF NOT EXISTS icbtrgtmat (
  id NUMBER(10),
  case_id NUMBER(10),
  target NUMBER(10),
  PRIMARY KEY (id, case_id, target)
) AS SELECT * FROM (VALUES
  (8, 1, 351),
  (8, 2, 351),
  (9, 1, 352)
);

-- ---------------------------------------------------------------- detectors and sources (alarm and fund)

CREATE TABLE IF NOT EXISTS icbdetectors (
  id NUMBER(10),
  case_id NUMBER(10),
  det_no NUMBER(10),
  det_type NUMBER(10),
  det_size NUMBER(30,12),
  det_efficiency NUMBER(30,12),
  PRIMARY KEY (id, case_id, det_no)
) AS SELECT * FROM (VALUES
  (6, 1, 1, 291, 2.54, 0.12),
  (6, 1, 2, 292, 5.08, 0.08),
  (6, 2, 1, 291, 2.54, 0.12),
  (7, 1, 1, 294, 5.00, 0.30),
  (8, 1, 1, 293, 1.00, 0.95),
  (8, 2, 1, 293, 1.00, 0.95),
  (9, 1, 1, 294, 5.08, 0.20)
);

-- Exactly one source (src_no 0) per case.
CREATE TABLE IF NOT EXISTS icbsources (
  id NUMBER(10),
  case_id NUMBER(10),
  src_no NUMBER(10),
  src_type NUMBER(10),
  src_particle NUMBER(10),
  src_time_dep NUMBER(10),
  src_frequency NUMBER(30,12),
  src_strength_n NUMBER(30,12),
  src_strength_g NUMBER(30,12),
  src_geometry NUMBER(10),
  PRIMARY KEY (id, case_id, src_no)
) AS SELECT * FROM (VALUES
  (6, 1, 0, 302, 311, 321, NULL, 230000000, NULL, 331),
  (6, 2, 0, 302, 311, 321, NULL, 230000000, NULL, 331),
  (7, 1, 0, 301, 313, 322, 0.5, 1000000000000000, 2000000000000000, 332),
  (8, 1, 0, 302, 311, 321, NULL, 50000000, NULL, 331),
  (8, 2, 0, 302, 311, 321, NULL, 50000000, NULL, 331),
  (9, 1, 0, 303, 311, 322, 1000000, 10000000000, NULL, 331)
);

-- Users; role is the SecRole database value (1 admin .. 4 contributor).
CREATE TABLE IF NOT EXISTS dice_users (
  user_id NUMBER(10),
  login VARCHAR2(40) NOT NULL,
  password VARCHAR2(40),
  role NUMBER(1),
  PRIMARY KEY (user_id)
) AS SELECT * FROM (VALUES
  (1, 'editor', 'editor', 3)
);

CREATE SEQUENCE IF NOT EXISTS dice_users_seq START WITH 2;
CREATE SEQUENCE IF NOT EXISTS ICBDICS_SEQ START WITH 2000;

