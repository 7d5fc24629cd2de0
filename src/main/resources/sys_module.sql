-- The module tree that TreeUtil.main and the tree tools read: each row's fid is its parent's id.
CREATE TABLE IF NOT EXISTS sys_module (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  fid VARCHAR(32),
  text VARCHAR(100)
);
