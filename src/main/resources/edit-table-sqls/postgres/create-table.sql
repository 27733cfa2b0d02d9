CREATE TABLE "public"."{tableName}" (
	"id" serial PRIMARY KEY,
	"{fields}" bit,
	"createtime" TIMESTAMP (6) NOT NULL DEFAULT now(),
	"updatetime" TIMESTAMP (6)
);
