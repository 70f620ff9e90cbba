-- Stand-in for the app's central SQL Server: the small seed loaded by start.sh after schema.sql.
-- Two projects, one user per access right the code branches on, masters and locations.
-- No work rows (QA/HSE/NC/snag/permits): tests put their own there. tblUpdationList stays empty.

INSERT INTO tblProject (PID, ProjectCode, ProjectName, ProjectDescription, Status) VALUES
    (1, 'GT', 'Green Towers', 'Residential towers A and B', true),
    (2, 'LV', 'Lake View', 'Villas by the lake', true);

-- Company 175 is hard-coded in a chart (QCGraphchklistHBargraph).
INSERT INTO tblCompany (compID, compCode, compName) VALUES
    (1, 'ABC', 'ABC Constructions'),
    (2, 'XYZ', 'XYZ Electricals'),
    (175, 'SCC', 'Site Contractors Co');

INSERT INTO tblPivotCompanyDisc (CompID, DiscID, PID) VALUES
    (1, 1, 1), (2, 2, 1), (175, 1, 1),
    (1, 1, 2), (175, 1, 2);

INSERT INTO tblUsers (uid, LoginName, Password, FirstName, LastName, AccessRights, Designation,
    PAssigned, Active, CompanyID) VALUES
    (1, 'maker', 'maker123', 'Mona', 'Maker', 'Maker', 'Site Engineer', '0', 'Active', 1),
    (2, 'checker', 'checker123', 'Chris', 'Checker', 'Checker', 'QA Engineer', '0', 'Active', 1),
    (3, 'contractor', 'contractor123', 'Sam', 'Contractor', 'Sub Contractor', 'Supervisor', '0', 'Active', 175),
    (4, 'manager', 'manager123', 'Mia', 'Management', 'Management', 'General Manager', '0', 'Active', 1);

INSERT INTO tblUserMapping (UID, PrjID, PrjAccess, QaAccess, HseAccess, SnagAccess, ObsAccess,
    WpAccess, MatAccess) VALUES
    (1, 1, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y'),
    (2, 1, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y'),
    (3, 1, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y'),
    (4, 1, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y'),
    (1, 2, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y'),
    (4, 2, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y');

-- Locations of project 1: two towers, floors, flats, rooms, parts, sides. One tower for project 2.
INSERT INTO tblLevel1 (level1ID, pid, level1Name) VALUES
    (1, 1, 'Tower A'), (2, 1, 'Tower B'), (3, 2, 'Villa Block');
INSERT INTO tblLevel2 (level2ID, level1ID, pid, level2Name) VALUES
    (1, 1, 1, 'Floor 1'), (2, 1, 1, 'Floor 2'), (3, 2, 1, 'Floor 1');
INSERT INTO tblLevel3 (level3ID, level2ID, pid, level3Name) VALUES
    (1, 1, 1, 'Flat A-101'), (2, 1, 1, 'Flat A-102'), (3, 2, 1, 'Flat A-201'), (4, 3, 1, 'Flat B-101');
INSERT INTO tblLevel4 (level4ID, level3ID, pid, level4Name) VALUES
    (1, 1, 1, 'Living Room'), (2, 1, 1, 'Kitchen'), (3, 4, 1, 'Bedroom');
INSERT INTO tblLevel5 (level5ID, level4ID, pid, level5Name) VALUES
    (1, 1, 1, 'Wall'), (2, 1, 1, 'Floor'), (3, 3, 1, 'Ceiling');
INSERT INTO tblLevel6 (level6ID, level5ID, pid, level6Name) VALUES
    (1, 1, 1, 'North Side'), (2, 1, 1, 'South Side'), (3, 3, 1, 'Centre');

-- QA checklists
INSERT INTO tblChkListCategory (CategoryID, CategoryName) VALUES
    (1, 'Civil'), (2, 'Finishing');
INSERT INTO tblChkListGroup (GroupID, CategoryID, GroupName) VALUES
    (1, 1, 'Concrete Pour'), (2, 1, 'Brickwork'), (3, 2, 'Painting');
INSERT INTO tblChkListItem (ItemID, GroupID, ItemName) VALUES
    (1, 1, 'Shuttering checked'), (2, 1, 'Reinforcement checked'), (3, 1, 'Cover blocks placed'),
    (4, 2, 'Line and level'), (5, 2, 'Joints filled'),
    (6, 3, 'Surface prepared'), (7, 3, 'Two coats applied');

-- HSE checklists (exactly one category named 'Work Permit')
INSERT INTO tblHseCategory (CategoryID, CategoryName) VALUES
    (1, 'Safety Inspection'), (2, 'Work Permit');
INSERT INTO tblHseGroup (GroupID, CategoryID, GroupName) VALUES
    (1, 1, 'Scaffolding'), (2, 1, 'Housekeeping'), (3, 2, 'Hot Work Permit'), (4, 2, 'Work at Height Permit');
INSERT INTO tblHseItem (ItemID, GroupID, ItemName) VALUES
    (1, 1, 'Base plates fixed'), (2, 1, 'Guard rails in place'),
    (3, 2, 'Walkways clear'),
    (4, 3, 'Fire extinguisher at hand'), (5, 3, 'Area cleared of combustibles'),
    (6, 4, 'Harness worn'), (7, 4, 'Anchor point checked');

-- Snag libraries
INSERT INTO tblDiscipline (discID, discValue) VALUES
    (1, 'Civil'), (2, 'Electrical'), (3, 'Plumbing');
INSERT INTO tblSubItm (SubItmID, DiscID, SubItmName) VALUES
    (1, 1, 'Wall Plaster'), (2, 1, 'Flooring'), (3, 2, 'Switch Board'), (4, 3, 'Wash Basin');
INSERT INTO tblItmDfcts (DfctID, SubItmID, DfctName) VALUES
    (1, 1, 'Crack'), (2, 1, 'Uneven surface'), (3, 2, 'Broken tile'),
    (4, 3, 'Loose switch'), (5, 4, 'Leakage');

-- Handover state per flat (LevelID = Level3ID). Flat A-101 has no row.
INSERT INTO tblHOStatus (PrjID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, LevelID, LevelNo,
    CRMHandover, KeyHandover) VALUES
    (1, 1, 1, 2, 0, 0, 2, 3, 'Y', 'N'),
    (1, 2, 3, 4, 0, 0, 4, 3, 'Y', 'Y');
