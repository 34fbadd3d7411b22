/*
 * Builds an in-memory model of value types, dictionaries and tables from an XML document and
 * answers lookups on it. parseXML walks the root's children in document order. Type elements
 * register a DiceFactory. Dict elements become Dict objects whose constraint is parsed from their
 * id. Table elements become Table objects with nested joined tables. All of these go into three
 * maps keyed by id or type name. Inside dicts, tables and pk elements, a child counts as a column
 * only when its element name is a built-in or already registered type, so type and dict elements
 * must come before the elements whose columns use them.
 */
package org.brametro.dice.schema;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * schema def:
 * - list of tables (Table)
 *   - list of columns
 *   - list of joined tables
 * - list of dicts (Dict)
 *   - list of columns
 * - list of factories
 *   - for dict
 *   - for column type (default)
 * 
 */
public class Schema {
	private static final Logger logger = Logger.getLogger(Schema.class);

	/**
	 * Keyed by the full dict id, such as t.kind='x', which findDict rebuilds in order to match.
	 */
	private Map<String, Dict> dictsMap = new HashMap<>();
	/**
	 * Holds every parsed table, joined ones included, because parseTable adds each table before
	 * reading its children; a later table with the same id replaces the earlier one.
	 */
	private Map<String, Table> tablesMap = new HashMap<>();
	/**
	 * Maps a type name to its factory instance; dicts register under their type, so two dicts of
	 * one type share a single entry and the later one wins.
	 */
	private Map<String, DiceFactory> factoriesMap = new HashMap<>();

	/**
	 * Starts empty; loadXML fills it through parseXML.
	 */
	public Schema() {
	}

	/**
	 * Loads the schema from an XML resource, found relative to the class of this schema: for
	 * "crit.xml" read by CritSchema, org/brametro/dice/schema/crit.xml. A missing or unreadable
	 * resource throws IllegalStateException.
	 * @param xmlResourceName name of the XML resource, in the format read by loadXML
	 */
	protected Schema(String xmlResourceName) {
		InputStream xmlStream = getClass().getResourceAsStream(xmlResourceName);
		if (xmlStream == null) {
			throw new IllegalStateException("Schema resource not found ["+xmlResourceName+"]");
		}
		// Any failure while parsing, including a class that is not a factory or a bad numeric dict
		// constraint, reaches the caller as IllegalStateException carrying the resource name.
		try {
			parseXML(this, xmlStream);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load schema ["+xmlResourceName+"]", e);
		} finally {
			// Closing runs whether or not parsing succeeded, and a close failure is only logged so
			// it cannot replace the load result.
			try {
				xmlStream.close();
			} catch (IOException e) {
				logger.error("Cannot close schema ["+xmlResourceName+"]", e);
			}
		}
	}
	
	/**
	 * A factory class that cannot be found or built is only logged, which leaves the type unknown
	 * to isKnownType.
	 */
	public void addType(Type type) {
		registerFactory(type.getId(), type.getFactoryClassName());
	}
	
	/**
	 * The dict is stored even when its factory fails to register.
	 */
	public void addDict(Dict dict) {
		dictsMap.put(dict.getId(), dict);
		registerFactory(dict.getType(), dict.getFactoryClassName());
	}

	/**
	 * Instantiates the class through its public no-argument constructor. Reflection failures are
	 * logged and register nothing. The ClassCastException for a class that is not a DiceFactory is
	 * not caught, so it propagates to the caller.
	 */
	private void registerFactory(String type, String factoryClassname) {
		try {
			final Class<?> factoryClass = Class.forName(factoryClassname);
			final Constructor cstr = factoryClass.getConstructor();
			final Object inst = cstr.newInstance();
			if (!(inst instanceof DiceFactory)) {
				throw new ClassCastException("factory must be a "+DiceFactory.class.getName()+" instance");
			}
			factoriesMap.put(type, (DiceFactory)inst);
		} catch (SecurityException e) {
			logger.error("Cannot register factory ["+factoryClassname+"]", e);
		} catch (IllegalArgumentException e) {
			logger.error("Cannot register factory ["+factoryClassname+"]", e);
		} catch (ClassNotFoundException e) {
			logger.error("Cannot register factory ["+factoryClassname+"]", e);
		} catch (NoSuchMethodException e) {
			logger.error("Cannot register factory ["+factoryClassname+"]", e);
		} catch (InstantiationException e) {
			logger.error("Cannot register factory ["+factoryClassname+"]", e);
		} catch (IllegalAccessException e) {
			logger.error("Cannot register factory ["+factoryClassname+"]", e);
		} catch (InvocationTargetException e) {
			logger.error("Cannot register factory ["+factoryClassname+"]", e);
		}
	}
	
	public void addTable(Table table) {
		tablesMap.put(table.getId(), table);
	}
	
	/**
	 * Decides which child elements the parse methods treat as columns: names with a registered
	 * factory, plus the five built-in names.
	 */
	public boolean isKnownType(String typeName) {
		if (factoriesMap.containsKey(typeName)) return true;
		return "int".equals(typeName) || "string".equals(typeName) || "bigdecimal".equals(typeName) || "boolean".equals(typeName) || "date".equals(typeName);
	}

	/**
	 * Built-in types such as int have no factory, so they throw here even though isKnownType
	 * accepts them.
	 */
	public DiceFactory getFactory(String type) {
		if (!factoriesMap.containsKey(type)) throw new IllegalArgumentException("No factory registered for ["+type+"]");
		return factoriesMap.get(type);
	}

	/**
	 * A registered factory takes precedence, so a type declared with id int would report that
	 * factory's column class; unknown names throw IllegalStateException rather than
	 * IllegalArgumentException.
	 */
	public Class<?> getColumnClass(String typeName) {
		if (factoriesMap.containsKey(typeName)) return factoriesMap.get(typeName).getColumnClass();
		if ("int".equals(typeName)) return Integer.class;
		if ("string".equals(typeName)) return String.class;
		if ("bigdecimal".equals(typeName)) return BigDecimal.class;
		if ("boolean".equals(typeName)) return Boolean.class;
		if ("date".equals(typeName)) return Date.class;
		throw new IllegalStateException("No factory registered for ["+typeName+"]");
	}

	public Table getTable(String tableId) {
		if (!tablesMap.containsKey(tableId)) throw new IllegalArgumentException("Unknown table ["+tableId+"]");
		return tablesMap.get(tableId);
	}
	
	/**
	 * Rebuilds the dict id format and compares it with each dict id. For table "t", path "kind"
	 * and value "x" the key is t.kind='x'; for value 3 it is t.kind=3. The path may also be the
	 * whole "t.kind", e.g. "ICBDICS.DICNAME". Only String and Number values are accepted.
	 */
	public Dict getDict(String constraintColumnPath, Object constraintValue) {
		final Dict dict = findDict(constraintColumnPath, constraintValue);
		if (dict == null) throw new IllegalArgumentException("Dict not found constraintColumnPath="+constraintColumnPath+", constraintValue="+constraintValue);
		return dict;
	}

	/**
	 * Same lookup as getDict, answering false where getDict throws for a missing dict.
	 */
	public boolean hasDict(String constraintColumnPath, Object constraintValue) {
		return findDict(constraintColumnPath, constraintValue) != null;
	}

	/**
	 * The candidate key is rebuilt for each dict because, when the path has no dot, its prefix is
	 * that dict's own table name: path kind with value 3, against a dict of table t, gives
	 * t.kind=3. The value type is checked inside the loop, so with no dicts a Boolean value
	 * returns null instead of throwing. A Double 3.0 appends 3.0 and never equals an id ending in
	 * =3.
	 */
	private Dict findDict(String constraintColumnPath, Object constraintValue) {
		for (Dict dict : dictsMap.values()) {
			final StringBuilder dictId = new StringBuilder();
			if (constraintColumnPath.indexOf('.') < 0) dictId.append(dict.getTableName()).append('.');
			dictId.append(constraintColumnPath).append('=');
			if (constraintValue instanceof String) dictId.append('\'').append(constraintValue).append('\'');
			else if (constraintValue instanceof Number) dictId.append(constraintValue);
			else throw new IllegalArgumentException("unknown constraint value type");
			if (dictId.toString().equals(dict.getId())) return dict;
		}
		return null;
	}

	/**
	 * Scans tablesMap, which also holds joined tables, so a joined table using the type is
	 * returned on its own; a known type that no column uses gives an empty set.
	 */
	public Set<Table> getTablesUsingType(String typeName) {
		if (!isKnownType(typeName)) throw new IllegalArgumentException("Unknown type ["+typeName+"]");
		Set<Table> result = new HashSet<>();
		for (Table table : tablesMap.values()) {
			for (Column column : table.getColumns()) {
				if (column.getType().equals(typeName)) result.add(table);
			}
		}
		return result;
	}
	
	/**
	 * Columns of every table, joined tables included, whose type is the given one, e.g. the
	 * columns holding entries of one dictionary.
	 */
	public Set<Column> getColumnsUsingType(String typeName) {
		if (!isKnownType(typeName)) throw new IllegalArgumentException("Unknown type ["+typeName+"]");
		Set<Column> result = new HashSet<>();
		for (Table table : tablesMap.values()) {
			for (Column column : table.getColumns()) {
				if (column.getType().equals(typeName)) result.add(column);
			}
		}
		return result;
	}

	/**
	 * The path must split into exactly two parts, so t and t.a.b are rejected; an unknown table
	 * throws through getTable.
	 */
	public Column getColumn(String columnPath) {
		final String[] tokens = columnPath.split("\\.");
		if (tokens.length!=2) throw new IllegalArgumentException("Bad columnPath ["+columnPath+"]");
		final Table table = getTable(tokens[0]);
		return table.getColumn(tokens[1]);
	}
	
	/**
	 * Initializes a Schema instance from an InputStream containing the XML.
	 * @param xmlStream InputStream containing the XML.
	 */
	public static Schema loadXML(InputStream xmlStream) throws Exception {
		// Exceptions pass through unwrapped, and the stream stays open for the caller to close.
		Schema result = new Schema();
		parseXML(result, xmlStream);
		return result;
	}

	private static void parseXML(Schema result, InputStream xmlStream) throws Exception {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // no external entities
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

        // parse the stream
        Document doc = docBuilder.parse(xmlStream);
        Node node;
        String nodeName;
        Node rootNode = doc.getDocumentElement();
        node = rootNode.getFirstChild();
        // Only direct children of the root are read. Comments and text nodes are skipped silently,
        // and any other unrecognized element is logged and ignored rather than failing the load.
        while (node!=null) {
            if (node.getNodeType()==Node.COMMENT_NODE) {
            	node = node.getNextSibling();
            	continue;
            }
            nodeName = node.getNodeName();
            if ("type".equals(nodeName)) result.parseType(result, node);
            else if ("dict".equals(nodeName)) result.parseDict(result, node);
            else if ("table".equals(nodeName)) result.parseTable(result, node);
            else if (node.getNodeType()!=Node.TEXT_NODE) logger.error("Unknown node ["+nodeName+"]");
            node = node.getNextSibling();
        }
	}

	/**
	 * A missing id or factory attribute makes getNamedItem return null, so the following
	 * getNodeValue throws NullPointerException.
	 */
	private Type parseType(Schema schema, Node typeNode) {
		final NamedNodeMap attrs = typeNode.getAttributes();
		final String id = attrs.getNamedItem("id").getNodeValue();
		final String factoryClass = attrs.getNamedItem("factory").getNodeValue();
		Type result = new Type(id, factoryClass);
		schema.addType(result);
		return result;
	}
	
	/**
	 * Takes the column from after the last dot up to the first equals sign and strips single
	 * quotes from the value: t.kind='x' adds constraint kind with "x", and t.kind=3 adds kind with
	 * the int 3. An id with no equals sign, or with one at position 0, adds no constraint. An
	 * unquoted value that is not an int throws IllegalArgumentException, and an empty value after
	 * the equals sign throws StringIndexOutOfBoundsException at charAt(0).
	 */
	private void parseDictConstraint(Dict dict, String id) {
		final int equalsPos = id.indexOf('=');
		if (equalsPos>0) {
			final String constraintColumnPath = id.substring(id.lastIndexOf('.')+1, equalsPos);
			final String constraintValueStr = id.substring(equalsPos+1, id.length());
			if ((constraintValueStr.charAt(0)=='\'') && (constraintValueStr.charAt(constraintValueStr.length()-1)=='\'')) {
				dict.addConstraint(constraintColumnPath, constraintValueStr.substring(1, constraintValueStr.length()-1));
			} else {
				try {
					final int constraintValue = Integer.parseInt(constraintValueStr);
					dict.addConstraint(constraintColumnPath, constraintValue);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("invalid numeric constraint ["+constraintValueStr+"]");
				}
			}
		}
	}
	
	private Dict parseDict(Schema schema, Node dictNode) {
		final NamedNodeMap attrs = dictNode.getAttributes();
		final String id = attrs.getNamedItem("id").getNodeValue();
		final String type = attrs.getNamedItem("type").getNodeValue();
		final String factoryClass = attrs.getNamedItem("factory").getNodeValue();
		Dict result = new Dict(id, type, factoryClass);
		parseDictConstraint(result, id);
		// Registering before the children are read makes the dict's type, when its factory loads,
		// known to every element parsed after this point.
		schema.addDict(result);
		if (attrs.getNamedItem("alias")!=null) {
			result.setPreferredAlias(attrs.getNamedItem("alias").getNodeValue());
		}
		Node node = dictNode.getFirstChild();
		String nodeName;
        while (node!=null) {
            if (node.getNodeType()==Node.COMMENT_NODE) {
            	node = node.getNextSibling();
            	continue;
            }
            nodeName = node.getNodeName();
            if ("pk".equals(nodeName)) parsePk(schema, result, node);
            else if (schema.isKnownType(nodeName)) {
				result.addColumn(parseColumn(schema, node));
            } else if (node.getNodeType()!=Node.TEXT_NODE) logger.error("Unknown node ["+nodeName+"]");
            node = node.getNextSibling();
        }
		return result;
	}
	
	/**
	 * Called again for each nested table element, so joined tables can nest to any depth; each one
	 * is added both to the schema and to its parent's joined map.
	 */
	private Table parseTable(Schema schema, Node tableNode) {
		final NamedNodeMap attrs = tableNode.getAttributes();
		final String id = attrs.getNamedItem("id").getNodeValue();
		Table result = new Table(id);
		schema.addTable(result);
		if (attrs.getNamedItem("alias")!=null) {
			result.setPreferredAlias(attrs.getNamedItem("alias").getNodeValue());
		}
		if (attrs.getNamedItem("join")!=null) {
			// The join value must match a JoinType constant name exactly, or valueOf throws
			// IllegalArgumentException.
			result.setJoinType(AbstractTable.JoinType.valueOf(attrs.getNamedItem("join").getNodeValue()));
		}
		Node node = tableNode.getFirstChild();
		String nodeName;
        while (node!=null) {
            if (node.getNodeType()==Node.COMMENT_NODE) {
            	node = node.getNextSibling();
            	continue;
            }
            nodeName = node.getNodeName();
            if ("pk".equals(nodeName)) parsePk(schema, result, node);
            else if (schema.isKnownType(nodeName)) {
				result.addColumn(parseColumn(schema, node));
            } else if ("table".equals(nodeName)) result.addJoinedTable(parseTable(schema, node));
			else if (node.getNodeType()!=Node.TEXT_NODE) logger.error("Unknown node ["+nodeName+"]");
            node = node.getNextSibling();
        }
		return result;
	}
	
	/**
	 * Shared by dicts and tables through AbstractTable. Every known-type child becomes a
	 * primary-key column; other elements are logged and skipped.
	 */
	private void parsePk(Schema schema, AbstractTable abstractTable, Node pkNode) {
		Node node = pkNode.getFirstChild();
		String nodeName;
        while (node!=null) {
            if (node.getNodeType()==Node.COMMENT_NODE) {
            	node = node.getNextSibling();
            	continue;
            }
            nodeName = node.getNodeName();
            if (schema.isKnownType(nodeName)) {
				abstractTable.addPkColumn(parseColumn(schema, node));
            } else if (node.getNodeType()!=Node.TEXT_NODE) logger.error("Unknown node ["+nodeName+"]");
            node = node.getNextSibling();
        }
	}

	/**
	 * The element name is the type and its text is the column id, taken as is, so whitespace
	 * around the text becomes part of the id: <string>NAME</string> gives column NAME of class
	 * String. The optional scale attribute is kept as a column id string, and is null when absent.
	 */
	private Column parseColumn(Schema schema, Node columnNode) {
		final NamedNodeMap attrs = columnNode.getAttributes();
		final String type = columnNode.getNodeName();
		final String id = columnNode.getTextContent();
		final Class<?> columnClass = getColumnClass(type);
		String scaleColumnId = null;
		if (attrs.getNamedItem("scale")!=null) {
			scaleColumnId = attrs.getNamedItem("scale").getNodeValue();
		}
		Column result = new Column(id, type, scaleColumnId, columnClass);
		return result;
	}
}
