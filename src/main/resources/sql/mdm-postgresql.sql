-- Metadata Manager schema for PostgreSQL. Load it once into an empty database:
--   psql -U mdm -d mdm -f src/main/resources/sql/mdm-postgresql.sql

-- Asset ids, taken by AssetIdGen; ids of the mapped entities.
create sequence mdm_asset_seq;
create sequence hibernate_sequence;

-- One ECMF document per root asset: originals, copies, and the older revisions of both.
create table mdm_metadata (
    document_id numeric(19,0) primary key,
    document xml not null
);

create table mdm_metadata_site (
    document_id numeric(19,0) primary key,
    document xml not null
);

create table mdm_metadata_revision (
    document_id numeric(19,0) not null,
    revision numeric(19,0) not null,
    document xml not null
);
create index mdm_metadata_revision_idx on mdm_metadata_revision (document_id, revision);

create table mdm_rootassetrevision (
    id bigint primary key,
    asset_id numeric(19,0) not null,
    revisionnumber integer not null,
    revisionsource varchar(255),
    revisioncomment varchar(2000),
    revisiontime timestamp,
    externalrevision varchar(255),
    draft boolean not null default false
);
create index mdm_rootassetrevision_idx on mdm_rootassetrevision (asset_id, revisionnumber);

-- The identifier keys of each asset, as json; one unique index per spec is added at run time.
create table mdm_asset_identifier (
    document_id numeric(19,0) not null,
    asset_id numeric(19,0) not null,
    keys json
);
create index mdm_asset_identifier_document_idx on mdm_asset_identifier (document_id);
create index mdm_asset_identifier_asset_idx on mdm_asset_identifier (asset_id);

-- Titles of the product that manages them; read here to tell copies from originals.
create table pmm_title (
    id_ numeric(19,0) primary key,
    mdmdocid numeric(19,0),
    originaltitle_id numeric(19,0)
);

create table mdm_custom_field_group (
    group_id bigint primary key,
    uuid varchar(36),
    name varchar(255),
    display_name varchar(255),
    asset_path varchar(255)
);

create table mdm_custom_field (
    custom_field_id bigint primary key,
    group_id bigint references mdm_custom_field_group (group_id) on delete cascade,
    name varchar(255),
    display_name varchar(255),
    data_type varchar(50),
    field_type integer not null default 0,
    multi_value varchar(10),
    job_parameter varchar(10),
    job_schedule_parameter varchar(10)
);

create table mdm_rule_set (
    id bigint primary key,
    name varchar(255) not null,
    spec varchar(255) not null
);

create table mdm_rule (
    id bigint primary key,
    rule_set_id bigint references mdm_rule_set (id) on delete cascade,
    xpath varchar(2000) not null,
    is_required boolean
);

-- Failures of FUNC_CREATE_MDM_AI_IDX.
create schema wfs;
create table wfs.install_table (
    logged_at timestamp not null default now(),
    message text
);

-- Creates the unique index index_name (unquoted, so folded to lower case) on mdm_asset_identifier over the given expressions.
-- Returns 0 when it is made, 1 when it fails; the failure is noted in wfs.install_table.
create function FUNC_CREATE_MDM_AI_IDX(index_name text, expressions text) returns integer as $$
begin
    execute 'create unique index ' || index_name || ' on mdm_asset_identifier (' || expressions || ')';
    return 0;
exception when others then
    insert into wfs.install_table (message) values (index_name || ': ' || sqlerrm);
    return 1;
end;
$$ language plpgsql;
