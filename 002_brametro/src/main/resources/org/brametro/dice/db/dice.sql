-- Sample DICE database, current layout (jdbc: connections, *NoHistory services).
-- Runs on H2 2.2.224 in MODE=Oracle;NON_KEYWORDS=VALUE (the connection URL runs it with
-- INIT=RUNSCRIPT FROM 'classpath:/org/brametro/dice/db/dice.sql' on every new connection). Every
-- statement is CREATE ... IF NOT EXISTS and a table gets its sample rows only when it is created,
-- so running the script again leaves the data as it is.
-- Calculation files, pictures and matrices_sens/*.bin are in the dataroot folder next to this file.
-- Generated sample data: the evaluations, people and references are made up.

-- Dictionaries, lookups and isotopes.
RUNSCRIPT FROM 'classpath:/org/brametro/dice/db/dice_dictionaries.sql';

-- ---------------------------------------------------------------- criticality (ICBEVALS ...)

-- Criticality evaluations; complete is 'Y' or NULL.
CREATE TABLE IF NOT EXISTS icbevals (
  eval_id VARCHAR2(40),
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
  PRIMARY KEY (eval_id)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 'Y', 2, 132, 'Bare sphere of highly enriched uranium metal', DATE '1995-09-30', DATE '2013-09-30', NULL, 4, 141, 'Bare sphere of uranium metal enriched to 93.7 wt.% U-235'),
  ('LEU-COMP-THERM-001', 1, 'Y', 2, 133, 'Water-moderated lattices of low enriched uranium dioxide rods', DATE '1996-03-31', NULL, DATE '2020-06-15', 2, 143, 'Square lattice of aluminium-clad UO2 rods in water, water reflector'),
  ('MIX-COMP-THERM-001', 1, NULL, 1, 133, 'Mixed-oxide rods in the low enriched uranium lattice', DATE '1997-09-30', NULL, NULL, 0, 143, 'MOX rods inserted in the centre of the LEU-COMP-THERM-001 lattice'),
  ('PU-SOL-THERM-001', 1, 'Y', 2, 135, 'Water-reflected spheres of plutonium nitrate solution', DATE '1993-09-30', DATE '2004-09-30', NULL, 3, 141, 'Spherical tanks of plutonium nitrate solution with a water reflector')
);

-- Cases; keff, uncertainty and temperature are the benchmark values the search shows (ealf and afge in eV).
CREATE TABLE IF NOT EXISTS icbcases (
  eval_id VARCHAR2(40),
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
  keff NUMBER(30,12),
  keff_scale NUMBER(10),
  uncertainty NUMBER(30,12),
  uncertainty_scale NUMBER(10),
  temperature NUMBER(30,12),
  PRIMARY KEY (eval_id, case_id)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 'Bare sphere, nominal radius', 1958, 1959, NULL, 1, NULL, 1400000, 1450000, 293.6, 293.6, 2.45, 1.0000, 4, 0.0010, 4, 293.6),
  ('HEU-MET-FAST-001', 2, 'Bare sphere, reduced radius', 1958, 1959, NULL, 1, NULL, 1390000, 1440000, 293.6, 293.6, 2.44, 0.9980, 4, 0.0012, 4, 293.6),
  ('LEU-COMP-THERM-001', 1, 'Square lattice, pitch 2.032 cm', 1978, 1979, NULL, 357, NULL, 0.11, 0.25, 293.6, 293.6, 1.32, 0.9998, 4, 0.0031, 4, 293.6),
  ('LEU-COMP-THERM-001', 2, 'Two rod types, triangular pitch, separator plates', 1979, NULL, 'Sample comment: the separator plates are modelled as homogeneous slabs.', 412, NULL, 0.13, 0.28, 293.6, 293.6, 1.30, 0.9998, 4, 0.0031, 4, 293.6),
  ('MIX-COMP-THERM-001', 3, 'Central MOX rods, square pitch', 1981, 1981, NULL, 24, NULL, 0.32, 0.61, 293.6, 293.6, 1.28, 1.0000, 4, 0.0040, 4, 293.6),
  ('PU-SOL-THERM-001', 1, 'Plutonium nitrate, 30 g/l', 1965, 1966, NULL, 1, NULL, 0.08, 0.19, 298.0, 298.0, 1.25, 1.0000, 4, 0.0050, 4, 298.0),
  ('PU-SOL-THERM-001', 2, 'Plutonium nitrate with gadolinium, 30 g/l', 1966, NULL, NULL, 1, NULL, 0.09, 0.20, 298.0, 298.0, 1.24, 1.0000, 4, 0.0050, 4, 298.0)
);

-- Subcases (fuel regions); pitch is 14 (square) or 1031 (triangular).
CREATE TABLE IF NOT EXISTS icbsubcases (
  eval_id VARCHAR2(40),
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
  PRIMARY KEY (eval_id, case_id, subcase_id)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, '@', NULL, NULL, NULL, NULL, 8.7407, NULL, NULL, NULL, NULL, 17.60, NULL, NULL, NULL, 162),
  ('HEU-MET-FAST-001', 2, '@', NULL, NULL, NULL, NULL, 8.7200, NULL, NULL, NULL, NULL, 17.60, NULL, NULL, NULL, 162),
  ('LEU-COMP-THERM-001', 1, '@', 14, 2.032, 0.6325, 0.7075, 0.6325, NULL, 0.075, 251, 112.0, NULL, NULL, 1.60, 375.0, 161),
  ('LEU-COMP-THERM-001', 2, '@', 14, 2.032, 0.6325, 0.7075, 0.6325, NULL, 0.075, 251, 112.0, NULL, NULL, 1.60, 375.0, 161),
  ('LEU-COMP-THERM-001', 2, 'b', 1031, 1.900, 0.6325, 0.7075, 0.6325, NULL, 0.075, 252, 1.40, NULL, NULL, 1.40, 610.0, 161),
  ('MIX-COMP-THERM-001', 3, '@', 14, 1.778, 0.4750, 0.5360, 0.4750, NULL, 0.061, 252, 1.10, NULL, 0.0418, 1.10, 95.0, 161),
  ('PU-SOL-THERM-001', 1, '@', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 251, 890.0, 30.0, NULL, NULL, NULL, 162),
  ('PU-SOL-THERM-001', 2, '@', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 251, 890.0, 30.0, NULL, NULL, NULL, 162)
);

-- Fuel compositions; fissions and captures are fractions with at most 3 decimals.
-- exp_key is the subcase id (as CritSubcaseId writes it) that the script of CompositionImporter names
-- the rows by; no primary key, as its INSERTs give exp_key and not the key columns.
CREATE TABLE IF NOT EXISTS icbcomps (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  isotope VARCHAR2(12),
  percent NUMBER(30,12),
  fissions NUMBER(10,3),
  captures NUMBER(10,3),
  weightpc NUMBER(30,12),
  exp_key VARCHAR2(45)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, '@', 'U234', 0.0103, 0.004, 0.030, 0.0102, 'HEU-MET-FAST-001-001'),
  ('HEU-MET-FAST-001', 1, '@', 'U235', 0.9381, 0.950, 0.700, 0.9371, 'HEU-MET-FAST-001-001'),
  ('HEU-MET-FAST-001', 1, '@', 'U238', 0.0516, 0.046, 0.270, 0.0527, 'HEU-MET-FAST-001-001'),
  ('HEU-MET-FAST-001', 2, '@', 'U234', 0.0103, 0.004, 0.030, 0.0102, 'HEU-MET-FAST-001-002'),
  ('HEU-MET-FAST-001', 2, '@', 'U235', 0.9381, 0.950, 0.700, 0.9371, 'HEU-MET-FAST-001-002'),
  ('HEU-MET-FAST-001', 2, '@', 'U238', 0.0516, 0.046, 0.270, 0.0527, 'HEU-MET-FAST-001-002'),
  ('LEU-COMP-THERM-001', 1, '@', 'U235', 0.0144, 0.930, 0.200, 0.0380, 'LEU-COMP-THERM-001-001'),
  ('LEU-COMP-THERM-001', 1, '@', 'U238', 0.3189, 0.070, 0.790, 0.8435, 'LEU-COMP-THERM-001-001'),
  ('LEU-COMP-THERM-001', 1, '@', 'O0', 0.6667, NULL, 0.010, 0.1185, 'LEU-COMP-THERM-001-001'),
  ('LEU-COMP-THERM-001', 2, '@', 'U235', 0.0144, 0.930, 0.200, 0.0380, 'LEU-COMP-THERM-001-002'),
  ('LEU-COMP-THERM-001', 2, '@', 'U238', 0.3189, 0.070, 0.790, 0.8435, 'LEU-COMP-THERM-001-002'),
  ('LEU-COMP-THERM-001', 2, '@', 'O0', 0.6667, NULL, 0.010, 0.1185, 'LEU-COMP-THERM-001-002'),
  ('LEU-COMP-THERM-001', 2, 'b', 'U235', 0.0079, 0.890, 0.130, 0.0207, 'LEU-COMP-THERM-001-002b'),
  ('LEU-COMP-THERM-001', 2, 'b', 'U238', 0.3254, 0.110, 0.860, 0.8608, 'LEU-COMP-THERM-001-002b'),
  ('LEU-COMP-THERM-001', 2, 'b', 'O0', 0.6667, NULL, 0.010, 0.1185, 'LEU-COMP-THERM-001-002b'),
  ('MIX-COMP-THERM-001', 3, '@', 'U235', 0.0021, 0.150, 0.020, 0.0050, 'MIX-COMP-THERM-001-003'),
  ('MIX-COMP-THERM-001', 3, '@', 'U238', 0.3150, 0.100, 0.600, 0.8300, 'MIX-COMP-THERM-001-003'),
  ('MIX-COMP-THERM-001', 3, '@', 'Pu239', 0.0113, 0.720, 0.330, 0.0300, 'MIX-COMP-THERM-001-003'),
  ('MIX-COMP-THERM-001', 3, '@', 'Pu240', 0.0019, 0.030, 0.040, 0.0050, 'MIX-COMP-THERM-001-003'),
  ('MIX-COMP-THERM-001', 3, '@', 'O0', 0.6697, NULL, 0.010, 0.1300, 'MIX-COMP-THERM-001-003'),
  ('PU-SOL-THERM-001', 1, '@', 'Pu239', 0.0003, 0.980, 0.450, 0.0300, 'PU-SOL-THERM-001-001'),
  ('PU-SOL-THERM-001', 1, '@', 'Pu240', 0.0000, 0.020, 0.050, 0.0015, 'PU-SOL-THERM-001-001'),
  ('PU-SOL-THERM-001', 1, '@', 'H1', 0.6560, NULL, 0.450, 0.0950, 'PU-SOL-THERM-001-001'),
  ('PU-SOL-THERM-001', 1, '@', 'N0', 0.0220, NULL, 0.050, 0.0450, 'PU-SOL-THERM-001-001'),
  ('PU-SOL-THERM-001', 1, '@', 'O0', 0.3217, NULL, NULL, 0.8285, 'PU-SOL-THERM-001-001'),
  ('PU-SOL-THERM-001', 2, '@', 'Pu239', 0.0003, 0.980, 0.450, 0.0300, 'PU-SOL-THERM-001-002'),
  ('PU-SOL-THERM-001', 2, '@', 'Pu240', 0.0000, 0.020, 0.050, 0.0015, 'PU-SOL-THERM-001-002'),
  ('PU-SOL-THERM-001', 2, '@', 'H1', 0.6560, NULL, 0.450, 0.0950, 'PU-SOL-THERM-001-002'),
  ('PU-SOL-THERM-001', 2, '@', 'N0', 0.0220, NULL, 0.050, 0.0450, 'PU-SOL-THERM-001-002'),
  ('PU-SOL-THERM-001', 2, '@', 'O0', 0.3217, NULL, NULL, 0.8285, 'PU-SOL-THERM-001-002')
);

CREATE TABLE IF NOT EXISTS icbcladmat (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  cladding NUMBER(10),
  PRIMARY KEY (eval_id, case_id, subcase_id, cladding)
) AS SELECT * FROM (VALUES
  ('LEU-COMP-THERM-001', 1, '@', 231),
  ('LEU-COMP-THERM-001', 2, '@', 231),
  ('LEU-COMP-THERM-001', 2, 'b', 231),
  ('MIX-COMP-THERM-001', 3, '@', 232)
);

CREATE TABLE IF NOT EXISTS icbmodmat (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  moderator NUMBER(10),
  PRIMARY KEY (eval_id, case_id, subcase_id, moderator)
) AS SELECT * FROM (VALUES
  ('LEU-COMP-THERM-001', 1, '@', 241),
  ('LEU-COMP-THERM-001', 2, '@', 241),
  ('LEU-COMP-THERM-001', 2, 'b', 241),
  ('MIX-COMP-THERM-001', 3, '@', 241),
  ('PU-SOL-THERM-001', 1, '@', 241),
  ('PU-SOL-THERM-001', 2, '@', 241)
);

CREATE TABLE IF NOT EXISTS icbnabs_sol (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  nabs_sol NUMBER(10),
  PRIMARY KEY (eval_id, case_id, subcase_id, nabs_sol)
) AS SELECT * FROM (VALUES
  ('LEU-COMP-THERM-001', 2, '@', 181)
);

CREATE TABLE IF NOT EXISTS icbfiss_mat (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  fiss_mat NUMBER(10),
  PRIMARY KEY (eval_id, case_id, subcase_id, fiss_mat)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, '@', 152),
  ('HEU-MET-FAST-001', 2, '@', 152),
  ('LEU-COMP-THERM-001', 1, '@', 153),
  ('LEU-COMP-THERM-001', 2, '@', 153),
  ('LEU-COMP-THERM-001', 2, 'b', 153),
  ('MIX-COMP-THERM-001', 3, '@', 156),
  ('PU-SOL-THERM-001', 1, '@', 155),
  ('PU-SOL-THERM-001', 2, '@', 155)
);

CREATE TABLE IF NOT EXISTS icbnabs_liq (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  nabs_liq NUMBER(10),
  nabs_liq_conc NUMBER(30,12),
  PRIMARY KEY (eval_id, case_id, subcase_id, nabs_liq)
) AS SELECT * FROM (VALUES
  ('PU-SOL-THERM-001', 2, '@', 172, 0.50)
);

CREATE TABLE IF NOT EXISTS icbrefmat (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  subcase_id VARCHAR2(1),
  reflector NUMBER(10),
  ref_thick NUMBER(30,12),
  PRIMARY KEY (eval_id, case_id, subcase_id, reflector)
) AS SELECT * FROM (VALUES
  ('LEU-COMP-THERM-001', 1, '@', 191, 30.0),
  ('LEU-COMP-THERM-001', 2, '@', 191, 30.0),
  ('LEU-COMP-THERM-001', 2, 'b', 191, 30.0),
  ('MIX-COMP-THERM-001', 3, '@', 191, 30.0),
  ('PU-SOL-THERM-001', 1, '@', 191, 15.0),
  ('PU-SOL-THERM-001', 2, '@', 191, 15.0)
);

CREATE TABLE IF NOT EXISTS icbsepmat (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  separator NUMBER(10),
  sep_thick NUMBER(30,12),
  PRIMARY KEY (eval_id, case_id, separator)
) AS SELECT * FROM (VALUES
  ('LEU-COMP-THERM-001', 2, 201, 0.635)
);

-- 3-group spectra as fractions: g31 fast (> 100 keV), g32 intermediate, g33 thermal (< 0.625 eV).
CREATE TABLE IF NOT EXISTS icbg3 (
  eval_id VARCHAR2(40),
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
  PRIMARY KEY (eval_id, case_id)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 0.7500, 0.2500, 0.0000, 0.8500, 0.1500, 0.0000, 0.6500, 0.3500, 0.0000),
  ('HEU-MET-FAST-001', 2, 0.7500, 0.2500, 0.0000, 0.8500, 0.1500, 0.0000, 0.6500, 0.3500, 0.0000),
  ('LEU-COMP-THERM-001', 1, 0.2000, 0.3400, 0.4600, 0.0500, 0.1200, 0.8300, 0.0300, 0.3700, 0.6000),
  ('LEU-COMP-THERM-001', 2, 0.2000, 0.3400, 0.4600, 0.0500, 0.1200, 0.8300, 0.0300, 0.3700, 0.6000),
  ('MIX-COMP-THERM-001', 3, 0.2000, 0.3400, 0.4600, 0.0500, 0.1200, 0.8300, 0.0300, 0.3700, 0.6000),
  ('PU-SOL-THERM-001', 1, 0.1500, 0.3100, 0.5400, 0.0300, 0.0700, 0.9000, 0.0200, 0.2800, 0.7000),
  ('PU-SOL-THERM-001', 2, 0.1500, 0.3100, 0.5400, 0.0300, 0.0700, 0.9000, 0.0200, 0.2800, 0.7000)
);

-- Benchmark models ('-' = no model label) and their keff.
CREATE TABLE IF NOT EXISTS icbmodels (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  model_id VARCHAR2(40),
  keff_scale NUMBER(10),
  keff NUMBER(30,12),
  dkeff_scale NUMBER(10),
  dkeff NUMBER(30,12),
  PRIMARY KEY (eval_id, case_id, model_id)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, '-', 4, 1.0000, 4, 0.0010),
  ('HEU-MET-FAST-001', 2, '-', 4, 0.9980, 4, 0.0012),
  ('LEU-COMP-THERM-001', 1, '-', 4, 0.9998, 4, 0.0031),
  ('LEU-COMP-THERM-001', 2, '-', 4, 0.9998, 4, 0.0031),
  ('MIX-COMP-THERM-001', 3, '-', 4, 1.0000, 4, 0.0040),
  ('PU-SOL-THERM-001', 1, '-', 4, 1.0000, 4, 0.0050),
  ('PU-SOL-THERM-001', 2, '-', 4, 1.0000, 4, 0.0050)
);

-- Calculated keff (codes KENO and MCNP, libraries ABBN-93 and ENDF/B-VII.1); free_text '-' = none.
-- The primary key must be named pk_icbcalcs: the personal database drops it when it converts the table.
CREATE TABLE IF NOT EXISTS icbcalcs (
  eval_id VARCHAR2(40),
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
  CONSTRAINT pk_icbcalcs PRIMARY KEY (eval_id, case_id, model_id, codename, library, free_text)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, '-', 102, 111, '-', 5, 0.99650, 5, 0.00010, 0.9965000000),
  ('HEU-MET-FAST-001', 1, '-', 102, 112, '-', 5, 0.99980, 5, 0.00010, 0.9998000000),
  ('HEU-MET-FAST-001', 1, '-', 103, 111, '-', 5, 0.99710, 5, 0.00010, 0.9971000000),
  ('HEU-MET-FAST-001', 1, '-', 103, 112, '-', 5, 1.00010, 5, 0.00010, 1.0001000000),
  ('HEU-MET-FAST-001', 2, '-', 102, 111, '-', 5, 0.99420, 5, 0.00010, 0.9961923848),
  ('HEU-MET-FAST-001', 2, '-', 102, 112, '-', 5, 0.99760, 5, 0.00010, 0.9995991984),
  ('HEU-MET-FAST-001', 2, '-', 103, 111, '-', 5, 0.99500, 5, 0.00010, 0.9969939880),
  ('HEU-MET-FAST-001', 2, '-', 103, 112, '-', 5, 0.99810, 5, 0.00010, 1.0001002004),
  ('LEU-COMP-THERM-001', 1, '-', 102, 111, '-', 5, 0.99710, 5, 0.00010, 0.9972994599),
  ('LEU-COMP-THERM-001', 1, '-', 102, 112, '-', 5, 0.99850, 5, 0.00010, 0.9986997399),
  ('LEU-COMP-THERM-001', 1, '-', 103, 111, '-', 5, 0.99770, 5, 0.00010, 0.9978995799),
  ('LEU-COMP-THERM-001', 1, '-', 103, 112, '-', 5, 0.99900, 5, 0.00010, 0.9991998400),
  ('LEU-COMP-THERM-001', 2, '-', 102, 111, '-', 5, 0.99590, 5, 0.00010, 0.9960992198),
  ('LEU-COMP-THERM-001', 2, '-', 102, 112, '-', 5, 0.99800, 5, 0.00010, 0.9981996399),
  ('LEU-COMP-THERM-001', 2, '-', 103, 111, '-', 5, 0.99650, 5, 0.00010, 0.9966993399),
  ('LEU-COMP-THERM-001', 2, '-', 103, 112, '-', 5, 0.99870, 5, 0.00010, 0.9988997800),
  ('MIX-COMP-THERM-001', 3, '-', 102, 111, '-', 5, 0.99880, 5, 0.00010, 0.9988000000),
  ('MIX-COMP-THERM-001', 3, '-', 102, 112, '-', 5, 1.00120, 5, 0.00010, 1.0012000000),
  ('MIX-COMP-THERM-001', 3, '-', 103, 111, '-', 5, 0.99920, 5, 0.00010, 0.9992000000),
  ('MIX-COMP-THERM-001', 3, '-', 103, 112, '-', 5, 1.00150, 5, 0.00010, 1.0015000000),
  ('PU-SOL-THERM-001', 1, '-', 102, 111, '-', 5, 1.00410, 5, 0.00010, 1.0041000000),
  ('PU-SOL-THERM-001', 1, '-', 102, 112, '-', 5, 1.00620, 5, 0.00010, 1.0062000000),
  ('PU-SOL-THERM-001', 1, '-', 103, 111, '-', 5, 1.00480, 5, 0.00010, 1.0048000000),
  ('PU-SOL-THERM-001', 1, '-', 103, 112, '-', 5, 1.00700, 5, 0.00010, 1.0070000000),
  ('PU-SOL-THERM-001', 2, '-', 102, 111, '-', 5, 1.00350, 5, 0.00010, 1.0035000000),
  ('PU-SOL-THERM-001', 2, '-', 102, 112, '-', 5, 1.00590, 5, 0.00010, 1.0059000000),
  ('PU-SOL-THERM-001', 2, '-', 103, 111, '-', 5, 1.00400, 5, 0.00010, 1.0040000000),
  ('PU-SOL-THERM-001', 2, '-', 103, 112, '-', 5, 1.00640, 5, 0.00010, 1.0064000000)
);

-- 3-group sensitivities, collapsed from the sensitivity files of the dataroot.
CREATE TABLE IF NOT EXISTS icbsens_g3 (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  codename NUMBER(10),
  library NUMBER(10),
  isotope VARCHAR2(12),
  reaction NUMBER(10),
  ther NUMBER(30,12),
  inter NUMBER(30,12),
  fast NUMBER(30,12),
  total NUMBER(30,12),
  PRIMARY KEY (eval_id, case_id, codename, library, isotope, reaction)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 102, 111, 'U235', 262, 0.0000, 0.1321, 0.7486, 0.8807),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U235', 264, 0.0000, 0.1468, 0.8317, 0.9785),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U235', 263, 0.0000, -0.0757, -0.1406, -0.2163),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U235', 265, 0.0000, 0.0085, 0.0255, 0.0340),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U235', 261, 0.0000, 0.0649, 0.6334, 0.6983),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U238', 262, 0.0000, 0.0064, 0.0362, 0.0426),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U238', 264, 0.0000, 0.0071, 0.0403, 0.0474),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U238', 263, 0.0000, -0.0292, -0.0542, -0.0834),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U238', 265, 0.0000, 0.0016, 0.0049, 0.0065),
  ('HEU-MET-FAST-001', 1, 102, 111, 'U238', 261, 0.0000, -0.0212, -0.0131, -0.0343),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U235', 262, 0.0000, 0.1284, 0.6781, 0.8065),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U235', 264, 0.0000, 0.1426, 0.7535, 0.8961),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U235', 263, 0.0000, -0.0740, -0.1282, -0.2022),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U235', 265, 0.0000, 0.0083, 0.0231, 0.0314),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U235', 261, 0.0000, 0.0626, 0.5730, 0.6356),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U238', 262, 0.0000, 0.0062, 0.0328, 0.0390),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U238', 264, 0.0000, 0.0069, 0.0365, 0.0434),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U238', 263, 0.0000, -0.0286, -0.0495, -0.0781),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U238', 265, 0.0000, 0.0016, 0.0044, 0.0060),
  ('HEU-MET-FAST-001', 2, 102, 111, 'U238', 261, 0.0000, -0.0208, -0.0122, -0.0330),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U235', 262, 0.7572, 0.1095, 0.0456, 0.9123),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U235', 264, 0.8414, 0.1216, 0.0507, 1.0137),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U235', 263, -0.0392, -0.0242, -0.0020, -0.0654),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U235', 265, 0.0113, 0.0084, 0.0049, 0.0246),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U235', 261, 0.7293, 0.0937, 0.0486, 0.8716),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U238', 262, 0.0570, 0.0082, 0.0034, 0.0686),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U238', 264, 0.0633, 0.0092, 0.0038, 0.0763),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U238', 263, -0.0883, -0.0544, -0.0044, -0.1471),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U238', 265, 0.0052, 0.0039, 0.0023, 0.0114),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'U238', 261, -0.0261, -0.0424, 0.0013, -0.0672),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'H1', 263, -0.0392, -0.0242, -0.0020, -0.0654),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'H1', 265, 0.0436, 0.1853, 0.0109, 0.2398),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'H1', 261, 0.0044, 0.1611, 0.0089, 0.1744),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu239', 262, 0.8414, 0.0654, 0.0280, 0.9348),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu239', 264, 0.9349, 0.0727, 0.0312, 1.0388),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu239', 263, -0.1002, -0.0401, -0.0029, -0.1432),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu239', 265, 0.0164, 0.0094, 0.0045, 0.0303),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu239', 261, 0.7576, 0.0348, 0.0297, 0.8221),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu240', 262, 0.0172, 0.0013, 0.0006, 0.0191),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu240', 264, 0.0191, 0.0015, 0.0006, 0.0212),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu240', 263, -0.0111, -0.0045, -0.0003, -0.0159),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu240', 265, 0.0008, 0.0005, 0.0002, 0.0015),
  ('PU-SOL-THERM-001', 1, 102, 111, 'Pu240', 261, 0.0068, -0.0027, 0.0005, 0.0046),
  ('PU-SOL-THERM-001', 1, 102, 111, 'H1', 263, -0.1002, -0.0401, -0.0029, -0.1432),
  ('PU-SOL-THERM-001', 1, 102, 111, 'H1', 265, 0.0424, 0.1802, 0.0106, 0.2332),
  ('PU-SOL-THERM-001', 1, 102, 111, 'H1', 261, -0.0578, 0.1401, 0.0077, 0.0900)
);

-- Calculation files, paths relative to the dataroot.
CREATE TABLE IF NOT EXISTS icbinputs (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  codename NUMBER(10),
  library NUMBER(10),
  filepath VARCHAR2(400),
  PRIMARY KEY (eval_id, case_id, codename, library)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 102, 111, 'input/HEU-MET-FAST-001-001_KENO_ABBN93.inp'),
  ('HEU-MET-FAST-001', 1, 103, 112, 'input/HEU-MET-FAST-001-001_MCNP_ENDFB71.inp'),
  ('HEU-MET-FAST-001', 2, 102, 111, 'input/HEU-MET-FAST-001-002_KENO_ABBN93.inp'),
  ('HEU-MET-FAST-001', 2, 103, 112, 'input/HEU-MET-FAST-001-002_MCNP_ENDFB71.inp'),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'input/LEU-COMP-THERM-001-001_KENO_ABBN93.inp'),
  ('PU-SOL-THERM-001', 1, 102, 111, 'input/PU-SOL-THERM-001-001_KENO_ABBN93.inp')
);

CREATE TABLE IF NOT EXISTS icbbalances (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  codename NUMBER(10),
  library NUMBER(10),
  filepath VARCHAR2(400),
  PRIMARY KEY (eval_id, case_id, codename, library)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 102, 111, 'balance/HEU-MET-FAST-001-001_KENO_ABBN93.bal'),
  ('HEU-MET-FAST-001', 2, 102, 111, 'balance/HEU-MET-FAST-001-002_KENO_ABBN93.bal'),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'balance/LEU-COMP-THERM-001-001_KENO_ABBN93.bal'),
  ('PU-SOL-THERM-001', 1, 102, 111, 'balance/PU-SOL-THERM-001-001_KENO_ABBN93.bal')
);

CREATE TABLE IF NOT EXISTS icbsens (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  codename NUMBER(10),
  library NUMBER(10),
  filepath VARCHAR2(400),
  PRIMARY KEY (eval_id, case_id, codename, library)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 102, 111, 'sensitivity/HEU-MET-FAST-001-001_KENO_ABBN93.sdf'),
  ('HEU-MET-FAST-001', 2, 102, 111, 'sensitivity/HEU-MET-FAST-001-002_KENO_ABBN93.sdf'),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'sensitivity/LEU-COMP-THERM-001-001_KENO_ABBN93.sdf'),
  ('PU-SOL-THERM-001', 1, 102, 111, 'sensitivity/PU-SOL-THERM-001-001_KENO_ABBN93.sdf')
);

CREATE TABLE IF NOT EXISTS icbsens_binary (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  codename NUMBER(10),
  library NUMBER(10),
  filepath VARCHAR2(400),
  PRIMARY KEY (eval_id, case_id, codename, library)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 102, 111, 'sensitivity_binary/HEU-MET-FAST-001-001_KENO_ABBN93.senb'),
  ('HEU-MET-FAST-001', 2, 102, 111, 'sensitivity_binary/HEU-MET-FAST-001-002_KENO_ABBN93.senb'),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'sensitivity_binary/LEU-COMP-THERM-001-001_KENO_ABBN93.senb'),
  ('PU-SOL-THERM-001', 1, 102, 111, 'sensitivity_binary/PU-SOL-THERM-001-001_KENO_ABBN93.senb')
);

CREATE TABLE IF NOT EXISTS icbspectra (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  codename NUMBER(10),
  library NUMBER(10),
  filepath VARCHAR2(400),
  PRIMARY KEY (eval_id, case_id, codename, library)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 102, 111, 'spectra/HEU-MET-FAST-001-001_KENO_ABBN93.spc'),
  ('HEU-MET-FAST-001', 2, 102, 111, 'spectra/HEU-MET-FAST-001-002_KENO_ABBN93.spc'),
  ('LEU-COMP-THERM-001', 1, 102, 111, 'spectra/LEU-COMP-THERM-001-001_KENO_ABBN93.spc'),
  ('PU-SOL-THERM-001', 1, 102, 111, 'spectra/PU-SOL-THERM-001-001_KENO_ABBN93.spc')
);

-- Pictures (dataroot/pictures/<eval id><index as a, b, ...>.<png|jpg>).
CREATE TABLE IF NOT EXISTS icbpics (
  eval_id VARCHAR2(40),
  idx NUMBER(10),
  fmt VARCHAR2(10),
  PRIMARY KEY (eval_id, idx)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 0, 'PNG'),
  ('LEU-COMP-THERM-001', 0, 'PNG'),
  ('LEU-COMP-THERM-001', 1, 'JPG')
);

-- ---------------------------------------------------------------- shared by the crit, alarm and fund evaluations

CREATE TABLE IF NOT EXISTS icbevaluators (
  eval_id VARCHAR2(40),
  evaluator NUMBER(10),
  PRIMARY KEY (eval_id, evaluator)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 121),
  ('LEU-COMP-THERM-001', 122),
  ('LEU-COMP-THERM-001', 124),
  ('MIX-COMP-THERM-001', 124),
  ('PU-SOL-THERM-001', 123),
  ('ALARM-CF-PB-SHIELD-001', 121),
  ('ALARM-CRIT-CONC-SHIELD-001', 122),
  ('FUND-IPPE-CF-U235-FISS-001', 124),
  ('FUND-LLNL-DT-BE-NTOF-001', 123)
);

CREATE TABLE IF NOT EXISTS icbinternal_reviewers (
  eval_id VARCHAR2(40),
  reviewer NUMBER(10),
  PRIMARY KEY (eval_id, reviewer)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 122),
  ('LEU-COMP-THERM-001', 121),
  ('MIX-COMP-THERM-001', 121),
  ('PU-SOL-THERM-001', 124),
  ('ALARM-CF-PB-SHIELD-001', 123),
  ('ALARM-CRIT-CONC-SHIELD-001', 121),
  ('FUND-IPPE-CF-U235-FISS-001', 122),
  ('FUND-LLNL-DT-BE-NTOF-001', 124)
);

CREATE TABLE IF NOT EXISTS icbindependent_reviewers (
  eval_id VARCHAR2(40),
  reviewer NUMBER(10),
  PRIMARY KEY (eval_id, reviewer)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 123),
  ('LEU-COMP-THERM-001', 123),
  ('MIX-COMP-THERM-001', 122),
  ('PU-SOL-THERM-001', 121),
  ('ALARM-CF-PB-SHIELD-001', 124),
  ('FUND-IPPE-CF-U235-FISS-001', 121),
  ('FUND-LLNL-DT-BE-NTOF-001', 122)
);

CREATE TABLE IF NOT EXISTS icbpurposes (
  eval_id VARCHAR2(40),
  purpose NUMBER(10),
  PRIMARY KEY (eval_id, purpose)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 211),
  ('HEU-MET-FAST-001', 212),
  ('LEU-COMP-THERM-001', 211),
  ('MIX-COMP-THERM-001', 211),
  ('PU-SOL-THERM-001', 211)
);

CREATE TABLE IF NOT EXISTS icbmain_diff (
  eval_id VARCHAR2(40),
  main_diff NUMBER(10),
  PRIMARY KEY (eval_id, main_diff)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 223),
  ('LEU-COMP-THERM-001', 221),
  ('PU-SOL-THERM-001', 222),
  ('ALARM-CF-PB-SHIELD-001', 281),
  ('ALARM-CRIT-CONC-SHIELD-001', 282)
);

CREATE TABLE IF NOT EXISTS icbreferences (
  eval_id VARCHAR2(40),
  ref_no NUMBER(10),
  reference VARCHAR2(2000),
  PRIMARY KEY (eval_id, ref_no)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 1, 'Sample reference: critical mass measurements of a bare uranium sphere, 1959.'),
  ('HEU-MET-FAST-001', 2, 'Sample reference: revised evaluation report, 2013.'),
  ('LEU-COMP-THERM-001', 1, 'Sample reference: critical experiments with low enriched UO2 rod lattices.'),
  ('MIX-COMP-THERM-001', 1, 'Sample reference: MOX rod substitution experiments.'),
  ('PU-SOL-THERM-001', 1, 'Sample reference: plutonium solution criticality experiments.'),
  ('ALARM-CF-PB-SHIELD-001', 1, 'Sample reference: neutron detector response behind lead.'),
  ('ALARM-CRIT-CONC-SHIELD-001', 1, 'Sample reference: dose measurements behind concrete.'),
  ('FUND-IPPE-CF-U235-FISS-001', 1, 'Sample reference: fission chamber measurements in a Cf-252 field.'),
  ('FUND-LLNL-DT-BE-NTOF-001', 1, 'Sample reference: pulsed sphere time-of-flight measurements.')
);

CREATE TABLE IF NOT EXISTS icbkeywords (
  eval_id VARCHAR2(40),
  keyword VARCHAR2(200),
  PRIMARY KEY (eval_id, keyword)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 'bare'),
  ('HEU-MET-FAST-001', 'metal'),
  ('HEU-MET-FAST-001', 'sphere'),
  ('LEU-COMP-THERM-001', 'lattice'),
  ('LEU-COMP-THERM-001', 'UO2'),
  ('LEU-COMP-THERM-001', 'water'),
  ('MIX-COMP-THERM-001', 'MOX'),
  ('MIX-COMP-THERM-001', 'lattice'),
  ('PU-SOL-THERM-001', 'solution'),
  ('PU-SOL-THERM-001', 'plutonium'),
  ('PU-SOL-THERM-001', 'water'),
  ('ALARM-CF-PB-SHIELD-001', 'lead'),
  ('ALARM-CF-PB-SHIELD-001', 'californium'),
  ('ALARM-CRIT-CONC-SHIELD-001', 'concrete'),
  ('ALARM-CRIT-CONC-SHIELD-001', 'pulse'),
  ('FUND-IPPE-CF-U235-FISS-001', 'fission chamber'),
  ('FUND-IPPE-CF-U235-FISS-001', 'californium'),
  ('FUND-LLNL-DT-BE-NTOF-001', 'beryllium'),
  ('FUND-LLNL-DT-BE-NTOF-001', 'time of flight')
);

-- Cross-references: the cases of a main evaluation and the evaluation that holds each of them.
CREATE TABLE IF NOT EXISTS icbxrefs (
  case_id NUMBER(10),
  main_eval_id VARCHAR2(40),
  xref_eval_id VARCHAR2(40),
  PRIMARY KEY (main_eval_id, case_id)
) AS SELECT * FROM (VALUES
  (1, 'LEU-COMP-THERM-001', 'LEU-COMP-THERM-001'),
  (2, 'LEU-COMP-THERM-001', 'LEU-COMP-THERM-001'),
  (3, 'LEU-COMP-THERM-001', 'MIX-COMP-THERM-001')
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
CREATE TABLE IF NOT EXISTS icbmatrix_cases (
  eval_id_r VARCHAR2(40),
  case_id_r NUMBER(10),
  eval_id_c VARCHAR2(40),
  case_id_c NUMBER(10),
  value NUMBER(12,8),
  PRIMARY KEY (eval_id_r, case_id_r, eval_id_c, case_id_c)
) AS SELECT * FROM (VALUES
  ('HEU-MET-FAST-001', 2, 'HEU-MET-FAST-001', 1, 0.85),
  ('LEU-COMP-THERM-001', 2, 'LEU-COMP-THERM-001', 1, 0.70),
  ('PU-SOL-THERM-001', 1, 'LEU-COMP-THERM-001', 1, 0.30),
  ('PU-SOL-THERM-001', 2, 'LEU-COMP-THERM-001', 1, 0.25),
  ('PU-SOL-THERM-001', 2, 'PU-SOL-THERM-001', 1, 0.90)
);

CREATE SEQUENCE IF NOT EXISTS icbcorr_evals_seq START WITH 3;

-- Search view of the evaluation-level correlations (ICBMATRIX_EVALS in crit.xml): one row per pair of
-- evaluations of a group; cases_available is 1 when icbmatrix_cases holds a case-level value for the pair.
CREATE VIEW IF NOT EXISTS icbmatrix_evals AS
SELECT c1.main_eval_id eval_id, c2.main_eval_id eval_id_r,
  CASE WHEN EXISTS (SELECT 1 FROM icbmatrix_cases mc
    WHERE (mc.eval_id_r = c1.main_eval_id AND mc.eval_id_c = c2.main_eval_id)
       OR (mc.eval_id_r = c2.main_eval_id AND mc.eval_id_c = c1.main_eval_id)) THEN 1 ELSE 0 END cases_available
FROM icbcorr_evals c1
  INNER JOIN icbcorr_evals c2 ON c2.gid = c1.gid;

-- ---------------------------------------------------------------- alarm (ICBEVALS_ALARM ...)

CREATE TABLE IF NOT EXISTS icbevals_alarm (
  eval_id VARCHAR2(40),
  acceptable NUMBER(1),
  complete VARCHAR2(1),
  number_cases NUMBER(10),
  facility NUMBER(10),
  title VARCHAR2(400),
  alarms_purpose NUMBER(10),
  date_approved DATE,
  date_revised DATE,
  rev_no NUMBER(10),
  PRIMARY KEY (eval_id)
) AS SELECT * FROM (VALUES
  ('ALARM-CF-PB-SHIELD-001', 1, 'Y', 2, 133, 'Californium-252 source behind lead shields', 271, DATE '2012-09-30', NULL, 0),
  ('ALARM-CRIT-CONC-SHIELD-001', 0, NULL, 1, 132, 'Pulsed critical assembly behind a concrete wall', 272, DATE '2014-03-31', DATE '2016-03-31', 1)
);

CREATE TABLE IF NOT EXISTS icbcases_alarm (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  case_label VARCHAR2(400),
  exp_years NUMBER(10),
  exp_years_end NUMBER(10),
  commt VARCHAR2(2000),
  PRIMARY KEY (eval_id, case_id)
) AS SELECT * FROM (VALUES
  ('ALARM-CF-PB-SHIELD-001', 1, 'Lead shield 5 cm', 2009, 2009, NULL),
  ('ALARM-CF-PB-SHIELD-001', 2, 'Lead shield 10 cm', 2009, 2010, NULL),
  ('ALARM-CRIT-CONC-SHIELD-001', 1, 'Detector 2 m behind the wall', 2011, NULL, 'Sample comment: pulse yield from the assembly log book.')
);

CREATE TABLE IF NOT EXISTS icbxrefs_alarm (
  case_id NUMBER(10),
  main_eval_id VARCHAR2(40),
  xref_eval_id VARCHAR2(40),
  PRIMARY KEY (main_eval_id, case_id)
);

-- ---------------------------------------------------------------- fund (ICBEVALS_FUND ...)

CREATE TABLE IF NOT EXISTS icbevals_fund (
  eval_id VARCHAR2(40),
  acceptable NUMBER(1),
  complete VARCHAR2(1),
  number_cases NUMBER(10),
  title VARCHAR2(400),
  measurements_purpose NUMBER(10),
  date_approved DATE,
  date_revised DATE,
  rev_no NUMBER(10),
  PRIMARY KEY (eval_id)
) AS SELECT * FROM (VALUES
  ('FUND-IPPE-CF-U235-FISS-001', 1, 'Y', 2, 'U-235 fission rate in a californium-252 neutron field', 341, DATE '2018-09-30', NULL, 0),
  ('FUND-LLNL-DT-BE-NTOF-001', 1, NULL, 1, 'Time-of-flight spectra of D-T neutrons through beryllium', 342, DATE '2019-03-31', NULL, 0)
);

CREATE TABLE IF NOT EXISTS icbcases_fund (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  case_label VARCHAR2(400),
  exp_years NUMBER(10),
  exp_years_end NUMBER(10),
  commt VARCHAR2(2000),
  PRIMARY KEY (eval_id, case_id)
) AS SELECT * FROM (VALUES
  ('FUND-IPPE-CF-U235-FISS-001', 1, 'Chamber at 10 cm', 2015, 2015, NULL),
  ('FUND-IPPE-CF-U235-FISS-001', 2, 'Chamber at 20 cm', 2015, 2016, NULL),
  ('FUND-LLNL-DT-BE-NTOF-001', 1, 'Beryllium sphere, 0.8 mean free path', 1986, 1986, NULL)
);

CREATE TABLE IF NOT EXISTS icbxrefs_fund (
  case_id NUMBER(10),
  main_eval_id VARCHAR2(40),
  xref_eval_id VARCHAR2(40),
  PRIMARY KEY (main_eval_id, case_id)
);

CREATE TABLE IF NOT EXISTS icbtrgtmat (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  target NUMBER(10),
  PRIMARY KEY (eval_id, case_id, target)
) AS SELECT * FROM (VALUES
  ('FUND-IPPE-CF-U235-FISS-001', 1, 351),
  ('FUND-IPPE-CF-U235-FISS-001', 2, 351),
  ('FUND-LLNL-DT-BE-NTOF-001', 1, 352)
);

-- ---------------------------------------------------------------- detectors and sources (alarm and fund)

CREATE TABLE IF NOT EXISTS icbdetectors (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  det_no NUMBER(10),
  det_type NUMBER(10),
  det_size NUMBER(30,12),
  det_efficiency NUMBER(30,12),
  PRIMARY KEY (eval_id, case_id, det_no)
) AS SELECT * FROM (VALUES
  ('ALARM-CF-PB-SHIELD-001', 1, 1, 291, 2.54, 0.12),
  ('ALARM-CF-PB-SHIELD-001', 1, 2, 292, 5.08, 0.08),
  ('ALARM-CF-PB-SHIELD-001', 2, 1, 291, 2.54, 0.12),
  ('ALARM-CRIT-CONC-SHIELD-001', 1, 1, 294, 5.00, 0.30),
  ('FUND-IPPE-CF-U235-FISS-001', 1, 1, 293, 1.00, 0.95),
  ('FUND-IPPE-CF-U235-FISS-001', 2, 1, 293, 1.00, 0.95),
  ('FUND-LLNL-DT-BE-NTOF-001', 1, 1, 294, 5.08, 0.20)
);

-- Exactly one source (src_no 0) per case.
CREATE TABLE IF NOT EXISTS icbsources (
  eval_id VARCHAR2(40),
  case_id NUMBER(10),
  src_no NUMBER(10),
  src_type NUMBER(10),
  src_particle NUMBER(10),
  src_time_dep NUMBER(10),
  src_frequency NUMBER(30,12),
  src_strength_n NUMBER(30,12),
  src_strength_g NUMBER(30,12),
  src_geometry NUMBER(10),
  PRIMARY KEY (eval_id, case_id, src_no)
) AS SELECT * FROM (VALUES
  ('ALARM-CF-PB-SHIELD-001', 1, 0, 302, 311, 321, NULL, 230000000, NULL, 331),
  ('ALARM-CF-PB-SHIELD-001', 2, 0, 302, 311, 321, NULL, 230000000, NULL, 331),
  ('ALARM-CRIT-CONC-SHIELD-001', 1, 0, 301, 313, 322, 0.5, 1000000000000000, 2000000000000000, 332),
  ('FUND-IPPE-CF-U235-FISS-001', 1, 0, 302, 311, 321, NULL, 50000000, NULL, 331),
  ('FUND-IPPE-CF-U235-FISS-001', 2, 0, 302, 311, 321, NULL, 50000000, NULL, 331),
  ('FUND-LLNL-DT-BE-NTOF-001', 1, 0, 303, 311, 322, 1000000, 10000000000, NULL, 331)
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

