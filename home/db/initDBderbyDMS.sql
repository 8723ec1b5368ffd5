-- Derby creation script of the embedded database, read by net.syralia.util.db.DerbyManager from
-- ${embrace.application.home}/db/initDBderbyDMS.sql.  When it creates a database it skips the
-- DROP lines at the top; run whole (DerbyManager.queryAnalyzer) it builds the tables anew.
-- Tables of the util layer, as in util-postgres.sql.
DROP TABLE Version;
DROP TABLE Property;
DROP TABLE LogEntry;
DROP TABLE LogClass;
DROP TABLE StatMessage;
DROP TABLE PersistentClasses;
DROP TABLE CustomAttr;
CREATE TABLE Version (
    ID int PRIMARY KEY,
    major int,
    minor int
);
INSERT INTO Version (ID, major, minor) VALUES (1, 1, 0);
CREATE TABLE Property (
    name varchar(255) PRIMARY KEY,
    displayName varchar(255),
    description varchar(1023),
    propertyType int,
    valueType int,
    propValue varchar(255),
    defValue varchar(255),
    restart int
);
CREATE TABLE LogEntry (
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
CREATE TABLE LogClass (
    name varchar(100) PRIMARY KEY
);
CREATE TABLE StatMessage (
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
CREATE TABLE PersistentClasses (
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
INSERT INTO PersistentClasses (rtype, classId) VALUES (4, 1);
CREATE TABLE CustomAttr (
    ism varchar(255),
    entity varchar(255),
    name varchar(255),
    type varchar(255),
    reptype int
);
