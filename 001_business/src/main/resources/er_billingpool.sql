-- Billing pool (收票池) tables: head, head extension, relation/voucher rows.
create table t_er_billingpool (
  fid bigint not null primary key,
  finvoiceno varchar(50) default '',
  fisgenvoucher char(1) default '0'
);
create table t_er_billingpool_E (
  fid bigint not null primary key,
  fvoucherno varchar(500) default ''
);
create table t_er_billingpool_voucher (
  fid bigint not null,
  fentryid bigint not null primary key,
  frelbillid bigint default 0,
  frelentryid bigint default 0,
  fentityid varchar(100) default '',
  frelbills varchar(100) default '',
  fissmallreim char(1) default '0',
  fvoucherid bigint default 0,
  fvouchernum varchar(100) default '',
  fvouchercreator varchar(100) default '',
  fperiod timestamp,
  fvouchertype varchar(100) default ''
);
