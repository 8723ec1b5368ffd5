-- Tables of the host platform stand-in (stubs/platform) that the device-management plug-in
-- (001_pelviza) reads and writes, on PostgreSQL.  Run after util-postgres.sql, whose
-- PersistentClasses catalog holds the soft-device store the plug-in creates itself.
-- It can be run again on a filled database.
--   psql -h localhost -U dms -d dms -f home/db/dms-postgres.sql

-- administrators (ConfigDB.administrator, AuthenticationManager): password is the hex SHA-256 of
-- the UTF-8 password; adminSpace is the group name prefix the administrator is kept to ('' none)
CREATE TABLE IF NOT EXISTS Administrator (
    userID varchar(100) PRIMARY KEY,
    password varchar(64),
    adminSpace varchar(255)
);

-- device types (DeviceManager)
CREATE TABLE IF NOT EXISTS DeviceType (
    name varchar(100) PRIMARY KEY
);

-- offerings a device can be registered for (RelationshipManager.addNewDevice)
CREATE TABLE IF NOT EXISTS Offering (
    name varchar(100) PRIMARY KEY
);
INSERT INTO Offering (name) SELECT 'DeviceManagement'
    WHERE NOT EXISTS (SELECT 1 FROM Offering WHERE name = 'DeviceManagement');

-- the managed devices (ManagedDeviceOfferingDB); LKA is the last known address
CREATE TABLE IF NOT EXISTS ManagedDeviceOffering (
    deviceID varchar(64) PRIMARY KEY,
    deviceType varchar(100),
    hostName varchar(255),
    restricted int,
    LKA varchar(255),
    lastUsed timestamp,
    offering varchar(100)
);

-- host names in use, one device each (HostNameUtils)
CREATE TABLE IF NOT EXISTS HostName (
    hostName varchar(255) PRIMARY KEY,
    deviceID varchar(64)
);

-- device groups, serialized (GroupManager)
CREATE TABLE IF NOT EXISTS DeviceGroup (
    name varchar(255) PRIMARY KEY,
    groupData bytea
);

-- one row per device connection (DeviceInformationManager, DevDetailActivity)
CREATE TABLE IF NOT EXISTS DeviceSession (
    eventId serial PRIMARY KEY,
    deviceID varchar(64),
    clusterId varchar(50),
    serverId varchar(50),
    connectTime timestamp,
    disconnectTime timestamp,
    method varchar(50),
    source varchar(100),
    connName varchar(50),
    connVers varchar(50),
    connRx varchar(50),
    connTx varchar(50),
    connWait varchar(50),
    protName varchar(50),
    protVers varchar(50),
    netAddress varchar(255),
    via varchar(1000),
    speed varchar(50),
    upload bigint DEFAULT 0,
    download bigint DEFAULT 0
);
CREATE INDEX IF NOT EXISTS IX_DeviceSession_deviceID ON DeviceSession (deviceID);

-- firmware versions recorded per device and target (DeviceManagerImpl.getManagedDevice)
CREATE TABLE IF NOT EXISTS DeviceFirmware (
    deviceID varchar(64),
    target varchar(10),
    version int,
    PRIMARY KEY (deviceID, target)
);

-- firmware images by device type, target and version (FirmwareFromDatabase)
CREATE TABLE IF NOT EXISTS FirmwareImage (
    deviceType varchar(100),
    target int,
    version int,
    image bytea,
    PRIMARY KEY (deviceType, target, version)
);
