-- Invoice operation log (InvoiceLogUtils).
create table t_er_invoicelog (
  fid bigint not null primary key,
  foptype varchar(50),
  fentitynumber varchar(100),
  fdesc varchar(200),
  fcontent varchar,
  fcreatorid bigint,
  fcreatetime timestamp
);
