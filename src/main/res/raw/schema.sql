CREATE TABLE dbo_nom_users (
    IdNomUser INTEGER PRIMARY KEY,
    Username TEXT,
    Password TEXT,
    IdStatus INTEGER
);
CREATE TABLE dbo_d_attendance (
    IdUser INTEGER,
    IdType INTEGER,
    Added TEXT,
    Modified TEXT,
    ClockDatetime TEXT,
    ExtraInfo TEXT
);
