SELECT ic.relname AS indexname,
	i.indisprimary,
	i.indisunique,
	pg_get_indexdef(i.indexrelid) AS indexdef
FROM pg_index i
	INNER JOIN pg_class ic ON ic.oid = i.indexrelid
	INNER JOIN pg_class t ON t.oid = i.indrelid
	INNER JOIN pg_namespace n ON n.oid = t.relnamespace
WHERE n.nspname = 'public' AND t.relname = '{tableName}'
ORDER BY ic.relname
