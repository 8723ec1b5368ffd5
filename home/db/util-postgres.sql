-- Tables of the util layer (net.syralia.util) on PostgreSQL, server.dbmgr.type=2.
-- Column lists follow the *DB classes (PropertyDB, LogEntryDB, LogClassDB, StatMessageDB),
-- DB.checkDB, PersistentClassesMgr and Cleanup.  It can be run again on a filled database.
--   psql -h localhost -U dms -d dms -f home/db/util-postgres.sql

-- schema version read by DB.checkDB (compared with db.version.major / db.version.minor)
CREATE TABLE IF NOT EXISTS Version (
    ID int PRIMARY KEY,
    major int,
    minor int
);
INSERT INTO Version (ID, major, minor) SELECT 1, 1, 0
    WHERE NOT EXISTS (SELECT 1 FROM Version);

-- database persisted properties (PropertiesManager); Table2.add(obj, true) needs the key
CREATE TABLE IF NOT EXISTS Property (
    name varchar(255) PRIMARY KEY,
    displayName varchar(255),
    description varchar(1023),
    propertyType int,
    valueType int,
    propValue varchar(255),
    defValue varchar(255),
    restart int
);

-- log archive (LogEntryDB, LogClassDB)
CREATE SEQUENCE IF NOT EXISTS LogEntrySeq;
CREATE TABLE IF NOT EXISTS LogEntry (
    ID int PRIMARY KEY,
    thread varchar(100),
    callerName varchar(100),
    callerInstance varchar(100),
    callerString varchar(722),
    message varchar(7000),
    severity smallint,
    keywords int,
    time timestamp,
    tag varchar(100),
    clusterId varchar(50),
    serverId varchar(50)
);
CREATE TABLE IF NOT EXISTS LogClass (
    name varchar(100) PRIMARY KEY
);

-- statistics messages (StatMessageDB)
CREATE SEQUENCE IF NOT EXISTS StatMessageSeq;
CREATE TABLE IF NOT EXISTS StatMessage (
    ID int PRIMARY KEY,
    time timestamp,
    evtId varchar(255),
    type int,
    subtype int,
    valueStr varchar(255),
    valueStr2 varchar(255),
    valueStr3 varchar(255),
    valueStr4 varchar(255),
    valueStr5 varchar(255),
    valueStr6 varchar(255),
    valueStr7 varchar(255),
    valueStr8 varchar(255),
    valueStr9 varchar(255),
    valueInt int,
    valueInt2 int,
    valueInt3 int,
    valueInt4 int,
    valueInt5 int,
    valueInt6 int,
    valueInt7 int,
    valueInt8 int,
    valueInt9 int,
    valueFloat double precision,
    valueDate timestamp,
    valueLong bigint,
    classFactory varchar(255),
    clusterId varchar(50),
    serverId varchar(50)
);

-- persistent class catalog (PersistentClassesMgr); rtype 4 holds the next free class id
CREATE TABLE IF NOT EXISTS PersistentClasses (
    rtype int,
    classId int,
    class varchar(255),
    parent varchar(255),
    version int,
    tableName varchar(255),
    elemType varchar(255),
    elemOrd int,
    properties int,
    expiration timestamp
);
INSERT INTO PersistentClasses (rtype, classId) SELECT 4, 1
    WHERE NOT EXISTS (SELECT 1 FROM PersistentClasses WHERE rtype = 4);

-- custom attribute catalog (Cleanup)
CREATE TABLE IF NOT EXISTS CustomAttr (
    ism varchar(255),
    entity varchar(255),
    name varchar(255),
    type varchar(255),
    reptype int
);
