-- 配置库（MySQL）：ExtObjectCopyUtils 与 TableInfoUtils 读写的 tb_* 表

CREATE TABLE tb_table (
	id int NOT NULL AUTO_INCREMENT,
	prodid int,
	tablen varchar(100),
	tabtype varchar(20) DEFAULT '',
	treetab tinyint(1) NOT NULL DEFAULT 0,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_table_field (
	id int NOT NULL AUTO_INCREMENT,
	tableid int,
	fieldname varchar(100),
	ispk int NOT NULL DEFAULT 0,
	fieldlength int,
	orderid int,
	fieldprecision int,
	fieldtype varchar(20),
	isnullable tinyint(1) NOT NULL DEFAULT 1,
	defvalue varchar(255),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_table_index (
	id int NOT NULL AUTO_INCREMENT,
	tableid int,
	indexname varchar(100),
	columns varchar(255),
	isunique tinyint(1) NOT NULL DEFAULT 0,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_object (
	id int NOT NULL AUTO_INCREMENT,
	prodid int,
	objname varchar(100),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_object_sub (
	id int NOT NULL AUTO_INCREMENT,
	objid int,
	subobjname varchar(100),
	tableid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_object_element (
	id int NOT NULL AUTO_INCREMENT,
	subobjid int,
	elementname varchar(100),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_object_listener (
	id int NOT NULL AUTO_INCREMENT,
	subobjid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_object_sub_datatrans (
	id int NOT NULL AUTO_INCREMENT,
	subobjid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_service_addr (
	id int NOT NULL AUTO_INCREMENT,
	prodid int,
	addrrname varchar(100),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_service (
	id int NOT NULL AUTO_INCREMENT,
	addrid int,
	servicename varchar(100),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_message_template (
	id int NOT NULL AUTO_INCREMENT,
	prodid int,
	templatename varchar(100),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_message_template_detail (
	id int NOT NULL AUTO_INCREMENT,
	templateid int,
	parampath varchar(255),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_message_template_trans (
	id int NOT NULL AUTO_INCREMENT,
	srctemplateid int,
	desttemplateid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_message_template_trans_detail (
	id int NOT NULL AUTO_INCREMENT,
	messagetransid int,
	srcparamid int,
	destparamid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window (
	id int NOT NULL AUTO_INCREMENT,
	prodid int,
	windowname varchar(100),
	windowtitle varchar(100),
	objid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_layout (
	id int NOT NULL AUTO_INCREMENT,
	windowid int,
	containername varchar(100),
	parentid int NOT NULL DEFAULT -1,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element (
	id int NOT NULL AUTO_INCREMENT,
	containerid int,
	elementname varchar(100),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_layout_grid (
	id int NOT NULL AUTO_INCREMENT,
	containerid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_layout_field_group (
	id int NOT NULL AUTO_INCREMENT,
	containerid int,
	grouptitle varchar(100),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_inputfields (
	id int NOT NULL AUTO_INCREMENT,
	elementid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_uploadfile (
	id int NOT NULL AUTO_INCREMENT,
	elementid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_selectfields (
	id int NOT NULL AUTO_INCREMENT,
	elementid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_formatsearch (
	id int NOT NULL AUTO_INCREMENT,
	elementid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action (
	id int NOT NULL AUTO_INCREMENT,
	elementid int,
	eventtype varchar(50),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_listener (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	listentime varchar(50),
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action_save (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action_cuobj (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action_popwin (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	popwindowid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action_exesql (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	itemid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action_js (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action_import (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action_service (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	addrid int,
	serviceid int,
	messagetransid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);

CREATE TABLE tb_window_element_action_updownload (
	id int NOT NULL AUTO_INCREMENT,
	actionid int,
	createtime datetime NOT NULL DEFAULT CURRENT_TIMESTAMP,
	updatetime datetime,
	PRIMARY KEY (id)
);
