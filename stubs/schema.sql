-- Stand-in database for the web server's script DLLs (see MillServer.java): the tables that the
-- program's SQL names, and those behind the DLL calls that answer from the server's own data.
create table mill_tables (file_number int primary key, table_name varchar(25), db_table varchar(30));
create table mill_fields (file_number int, seq int, field_name varchar(30), field_type varchar(20),
  nullable int, lookup_table varchar(30), disp_type varchar(1), alias varchar(40));
create table userlist (user_name varchar(30) primary key, user_mill_admin int default 0);
create table user_settings (user_name varchar(30), snap_defdisplay varchar(202), headers varchar(100),
  separators varchar(100), popup_menus char(1), linked_data char(1),
  snap_sort00 int, snap_filter00 int,
  snap_sort01 int, snap_filter01 int,
  snap_sort02 int, snap_filter02 int,
  snap_sort03 int, snap_filter03 int,
  snap_sort04 int, snap_filter04 int,
  snap_sort05 int, snap_filter05 int,
  snap_sort06 int, snap_filter06 int,
  snap_sort07 int, snap_filter07 int,
  snap_sort08 int, snap_filter08 int,
  snap_sort09 int, snap_filter09 int,
  snap_sort10 int, snap_filter10 int,
  snap_sort11 int, snap_filter11 int,
  snap_sort12 int, snap_filter12 int,
  snap_sort13 int, snap_filter13 int,
  snap_sort14 int, snap_filter14 int,
  snap_sort15 int, snap_filter15 int,
  snap_sort16 int, snap_filter16 int,
  snap_sort17 int, snap_filter17 int,
  snap_sort18 int, snap_filter18 int,
  snap_sort19 int, snap_filter19 int,
  snap_sort20 int, snap_filter20 int,
  snap_sort22 int, snap_filter22 int,
  snap_sort24 int, snap_filter24 int,
  snap_sort25 int, snap_filter25 int,
  snap_sort26 int, snap_filter26 int,
  snap_sort27 int, snap_filter27 int,
  snap_sort28 int, snap_filter28 int,
  snap_sort29 int, snap_filter29 int,
  snap_sort30 int, snap_filter30 int,
  snap_sort31 int, snap_filter31 int,
  snap_sort32 int, snap_filter32 int,
  snap_sort33 int, snap_filter33 int,
  snap_sort34 int, snap_filter34 int,
  snap_sort37 int, snap_filter37 int,
  snap_sort38 int, snap_filter38 int,
  snap_sort39 int, snap_filter39 int,
  snap_sort42 int, snap_filter42 int,
  snap_sort69 int, snap_filter69 int,
  snap_sort70 int, snap_filter70 int,
  snap_sort71 int, snap_filter71 int,
  snap_sort79 int, snap_filter79 int,
  snap_sort81 int, snap_filter81 int);
create table sorts (primarykey int auto_increment primary key, userid varchar(30), sort_name varchar(30),
  filenum varchar(2), snapshot_active char(1) default 'N', sort_fields varchar(1000));
create table filters (primarykey int auto_increment primary key, user_name varchar(30), filter_name varchar(30),
  file_number varchar(2), line_number int, criteria varchar(349), profile_flag char(1), snapshot_flag char(1),
  snapshot_active char(1) default 'N', link_file varchar(30));
-- GetLookupNumber: a field's lookup table; WinLookup: that table's codes and descriptions
create table lookup_numbers (field_name varchar(30) primary key, table_number int);
create table lookup_values (table_number int, code varchar(6), description varchar(30));
-- GetTLookup: the tables 92 to 99 of the lookup dialog
create table tlookup (table_number int, tl_value varchar(60), tl_code varchar(20), tl_account varchar(20));
