SELECT c.column_name AS columnname,
	c.ordinal_position AS colorder,
	CASE WHEN c.is_nullable = 'YES' THEN 1 ELSE 0 END AS cannull,
	c.data_type AS typename,
	replace(regexp_replace(regexp_replace(c.column_default,
		'::"?[a-z][a-z ]*"?(\(\d+(,\d+)?\))?( [a-z ]+)?$', ''), '^''(.*)''$', '\1'), '''''', '''') AS defaultval,
	col_description(format('public.%I', c.table_name)::regclass, c.ordinal_position) AS detext,
	COALESCE(c.character_maximum_length, c.numeric_precision) AS length,
	c.numeric_scale AS scale
FROM information_schema.columns c
WHERE c.table_schema = 'public' AND c.table_name = '{tableName}'
ORDER BY c.ordinal_position
