-- Quota application bills (额度申请单) with their apply-detail rows and quota control rows.
-- Ids, amounts and texts default to 0 / blank and are not null, as the platform creates its columns.
create table t_er_reimctlapplybill (
  fid bigint not null primary key, fbillno varchar(50) default ' ' not null, fbillstatus char(1) default 'A' not null,
  famounttype char(1) default ' ' not null, fformid varchar(50) default ' ' not null, fstdbilltype varchar(50) default ' ' not null,
  fcompanyid bigint default 0 not null, femployee bigint default 0 not null, fexpenseitem bigint default 0 not null,
  fcurrency bigint default 0 not null, fapplierid bigint default 0 not null, forgid bigint default 0 not null,
  freimbursecontrolcomany bigint default 0 not null, fstdcostcenterid bigint default 0 not null,
  fcostcompanyid bigint default 0 not null, fcostdeptid bigint default 0 not null,
  fcreatorid bigint default 0 not null, fmodifierid bigint default 0 not null, fauditorid bigint default 0 not null,
  ftel varchar(50) default ' ' not null, fimagenumber varchar(100) default ' ' not null, fnextauditor varchar(500) default ' ' not null,
  fapplierpositionstr varchar(200) default ' ' not null, fdescription varchar(500) default ' ' not null, funauditmsg varchar(500) default ' ' not null,
  fauditdate timestamp, fmodifytime timestamp, fcreatetime timestamp, fbizdate timestamp, feffectivedate timestamp, fduedate timestamp,
  ftotalamount decimal(23,2) default 0 not null, fapplyamount decimal(23,2) default 0 not null, fapproveamount decimal(23,2) default 0 not null,
  fbalanceamount decimal(23,2) default 0 not null, floanedamount decimal(23,2) default 0 not null,
  fbillcanloanamount decimal(23,2) default 0 not null, fwithholdingamount decimal(23,2) default 0 not null,
  fquarter1 decimal(23,2) default 0 not null, fquarter2 decimal(23,2) default 0 not null,
  fquarter3 decimal(23,2) default 0 not null, fquarter4 decimal(23,2) default 0 not null,
  fjanuaryamount decimal(23,2) default 0 not null, ffebruaryamount decimal(23,2) default 0 not null,
  fmarchamount decimal(23,2) default 0 not null, faprilamount decimal(23,2) default 0 not null,
  fmayamount decimal(23,2) default 0 not null, fjuneamount decimal(23,2) default 0 not null,
  fjulyamount decimal(23,2) default 0 not null, faugustamount decimal(23,2) default 0 not null,
  fseptemberamount decimal(23,2) default 0 not null, foctoberamount decimal(23,2) default 0 not null,
  fnovemberamount decimal(23,2) default 0 not null, fdecemberamount decimal(23,2) default 0 not null
);
create table t_er_applydetail (
  fentryid bigint not null primary key, fid bigint default 0 not null, fseq int default 0 not null,
  fentrycompany bigint default 0 not null, fentryemployee bigint default 0 not null, fentrycostcompany bigint default 0 not null,
  fexpenseitem bigint default 0 not null, fentrycurrency bigint default 0 not null,
  fexpenseamount decimal(23,2) default 0 not null, fcurrexpenseamount decimal(23,2) default 0 not null,
  fexpeapproveamount decimal(23,2) default 0 not null, fexpeapprovecurramount decimal(23,2) default 0 not null,
  fexchangerate decimal(23,10) default 0 not null, fentryeffectivedate timestamp, fentryduedate timestamp,
  fentryremark varchar(500) default ' ' not null, fquotetype char(1) default ' ' not null
);
create index idx_er_applydetail_fid on t_er_applydetail (fid);
create table t_er_reimctldetail (
  fentryid bigint not null primary key, fid bigint default 0 not null, fseq int default 0 not null,
  freimctlcompany bigint default 0 not null, freimctlemployee bigint default 0 not null, freimctlcostcompany bigint default 0 not null,
  freimctlexpenseitem bigint default 0 not null, freimctlcurrency bigint default 0 not null,
  freimctlremark varchar(500) default ' ' not null, freimctldatayear varchar(4) default ' ' not null,
  freimctltotalamount decimal(23,2) default 0 not null,
  freimctlquarter1 decimal(23,2) default 0 not null, freimctlquarter2 decimal(23,2) default 0 not null,
  freimctlquarter3 decimal(23,2) default 0 not null, freimctlquarter4 decimal(23,2) default 0 not null,
  freimctlmonth1 decimal(23,2) default 0 not null, freimctlmonth2 decimal(23,2) default 0 not null,
  freimctlmonth3 decimal(23,2) default 0 not null, freimctlmonth4 decimal(23,2) default 0 not null,
  freimctlmonth5 decimal(23,2) default 0 not null, freimctlmonth6 decimal(23,2) default 0 not null,
  freimctlmonth7 decimal(23,2) default 0 not null, freimctlmonth8 decimal(23,2) default 0 not null,
  freimctlmonth9 decimal(23,2) default 0 not null, freimctlmonth10 decimal(23,2) default 0 not null,
  freimctlmonth11 decimal(23,2) default 0 not null, freimctlmonth12 decimal(23,2) default 0 not null
);
create index idx_er_reimctldetail_fid on t_er_reimctldetail (fid)
