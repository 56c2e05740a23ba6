-- Seed for the stand-in database: a few tables, users and saved settings, sorts and filters.
insert into mill_tables values (1, 'Basic Data', 'name'), (2, 'Addresses', 'address'), (3, 'Gifts', 'gifts'),
  (4, 'Dues', 'dues'), (5, 'Education', 'education'), (6, 'Death', 'death'), (7, 'Attributes', 'attributes'),
  (8, 'Employment', 'employment'), (44, 'Gift Tree', 'gift_tree');
insert into mill_fields values
  (1, 1, 'nametitle', 'varchar', 1, 'titles', '', 'Title'),
  (1, 2, 'namelast', 'varchar', 0, '', '', 'Last Name'),
  (1, 3, 'nameborn', 'datetime', 1, '', '', 'Birth Date'),
  (1, 4, 'namesex', 'char', 0, '', 'S', 'Sex'),
  (1, 5, 'nameflag', 'char', 0, '', 'F', 'Match Flag'),
  (1, 6, 'nameinfo', 'char', 0, '', 'I', 'Info Status'),
  (2, 1, 'addrcity', 'varchar', 1, '', '', 'City'),
  (2, 2, 'addrzip', 'varchar', 1, '', '', 'Zip Code'),
  (3, 1, 'giftamount', 'numeric', 0, '', '', 'Gift Amount'),
  (3, 2, 'giftdate', 'datetime', 1, '', '', 'Gift Date'),
  (3, 3, 'gifttype', 'varchar', 0, 'gift_type', '', 'Gift Type'),
  (3, 4, 'giftnote', 'varchar', 1, '', '', 'Gift Note'),
  (3, 5, 'giftanon', 'char', 0, '', 'C', 'Anonymous'),
  (3, 6, 'giftreceipt', 'char', 0, '', 'R', 'Receipt Status'),
  (3, 7, 'giftrest', 'varchar', 0, 'chart_of_accounts', '', 'Restriction'),
  (3, 8, 'giftsolic', 'varchar', 0, 'solicitations', '', 'Solicitation'),
  (3, 9, 'giftbatch', 'varchar', 0, 'gift_batch_number', '', 'Batch Number'),
  (3, 10, 'giftyear', 'int', 0, '', 'Y', 'Fiscal Year'),
  (3, 11, 'giftmemo', 'text', 1, '', 'T', 'Memo'),
  (4, 1, 'duesamount', 'numeric', 0, '', '', 'Dues Amount'),
  (5, 1, 'schlinstit', 'varchar', 0, 'institutions', '', 'Institution'),
  (7, 1, 'attrtype', 'varchar', 0, 'attribute_types', '', 'Attribute Type'),
  (8, 1, 'emplname', 'varchar', 1, '', '', 'Employer');
insert into userlist values ('bob', 0), ('carol', 0), ('dave', 0), ('admin1', 1);
insert into user_settings (user_name, snap_defdisplay, headers, separators, popup_menus, linked_data,
  snap_sort03, snap_filter03) values ('bob', '010398', '0001' || repeat('0', 96), repeat('0', 100), '1', '0', 1, 2);
insert into user_settings (user_name, snap_defdisplay, headers, separators, popup_menus, linked_data)
  values ('dave', '0398', repeat('0', 100), repeat('0', 100), '0', '1'),
  ('millennium_admin', '0302', repeat('0', 100), '0001' || repeat('0', 96), '0', '0');
insert into sorts (userid, sort_name, filenum, snapshot_active, sort_fields) values
  ('bob', 'By Amount', '03', 'Y', 'giftamount'), ('bob', 'By Date', '03', 'N', 'giftdate,giftamount'),
  ('dave', 'System Default', '03', 'N', 'giftdate'), ('carol', 'System Default', '03', 'N', 'giftdate'), ('MILLENNIUM_ADMIN', 'Admin Sort', '03', 'N', 'giftamount');
insert into filters (user_name, filter_name, file_number, line_number, criteria, profile_flag, snapshot_flag, snapshot_active)
  values ('bob', 'Recent', '03', 1, rpad(rpad('Select all Gifts where Gift Date is greater than ''January 01, 2020''', 149)
    || rpad('giftdate', 30) || '02' || rpad('20200101', 100) || ' D' || rpad('', 30) || '0', 349), 'N', 'Y', 'N'),
  ('bob', 'Big Gifts', '03', 1, rpad(rpad('Select all Gifts where Gift Amount is greater than ''100''', 149)
    || rpad('giftamount', 30) || '02' || rpad('100', 132), 349), 'N', 'Y', 'Y'),
  ('MILLENNIUM_ADMIN', 'Admin Filter', '03', 1, rpad(rpad('Select all Gifts where Gift Type is equal to ''Cash''', 149)
    || rpad('gifttype', 30) || '01' || rpad('Cash', 50) || rpad('CASH', 82), 349), 'N', 'Y', 'N');
insert into lookup_numbers values ('gifttype', 10), ('table_type', 60);
insert into lookup_values values (10, 'CASH', 'Cash'), (10, 'CHECK', 'Check'), (10, 'STOCK', 'Stock'),
  (60, 'ALUM', 'Alumni'), (60, 'DONR', 'Donors'), (999, 'DR', 'Dr.'), (999, 'MR', 'Mr.'), (999, 'MS', 'Ms.');
insert into tlookup values (98, 'General Fund', 'GEN', '4000'), (98, 'Scholarship Fund', 'SCH', '4100'), (98, 'General Reserve', 'GRS', '4200'),
  (99, 'Spring Appeal', 'SPR', '5000'), (99, 'Phonathon', 'PHON', '5100'), (95, 'B1001', 'B1001', ''),
  (95, 'B1002', 'B1002', ''), (97, 'Volunteer', 'VOL', ''), (97, 'Board Member', 'BRD', ''),
  (96, 'State University', 'SU', ''), (93, 'President''s Circle', 'PC', ''), (92, 'Annual Fund', 'AF', '');
