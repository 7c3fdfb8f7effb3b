/*
 * Converts find queries between three forms: a list of typed query conditions, a simple query text
 * with one tab-separated condition per line, and an advanced query string.
 * convertConditionListToQueryString resolves each condition's field through the
 * FieldDefinitionProvider and joins the text of each typed sub-condition with " && ".
 * convertSimpleQueryToConditionList works the other way. It reads each line's field, operator
 * token and operand, then picks the typed sub-condition from the field type and value
 * interpretation. convertAdvancedQueryToConditionList clears the target list and passes the query
 * to PlatformUtils.getQueryAsPack. It flattens the result into groups of SimpleQuery conditions
 * and merges each group into one query condition. All methods are static and keep nothing between
 * calls except the logger and two compiled split patterns.
 */
package com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils;

import com.norridex.common.utils.generic.CumulusUtils;
import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.SimpleQuery.Condition;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.SimpleQuery.Condition.FindOperation;
import com.norridex.cumulus.ejp.queryeditor.findwindow.panels.utils.SimpleQuery.Condition.Type;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.prefs.Query;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.prefs.QueryConditionAssetXRef;
import com.norridex.cumulus.prefs.QueryConditionBoolean;
import com.norridex.cumulus.prefs.QueryConditionCategories;
import com.norridex.cumulus.prefs.QueryConditionDataSize;
import com.norridex.cumulus.prefs.QueryConditionDataSizeLong;
import com.norridex.cumulus.prefs.QueryConditionDate;
import com.norridex.cumulus.prefs.QueryConditionDate.CustomRangeUnit;
import com.norridex.cumulus.prefs.QueryConditionDate.StaticRange;
import com.norridex.cumulus.prefs.QueryConditionDateOnly;
import com.norridex.cumulus.prefs.QueryConditionDouble;
import com.norridex.cumulus.prefs.QueryConditionInteger;
import com.norridex.cumulus.prefs.QueryConditionLabel;
import com.norridex.cumulus.prefs.QueryConditionLengthInInch;
import com.norridex.cumulus.prefs.QueryConditionList;
import com.norridex.cumulus.prefs.QueryConditionLong;
import com.norridex.cumulus.prefs.QueryConditionRating;
import com.norridex.cumulus.prefs.QueryConditionResolution;
import com.norridex.cumulus.prefs.QueryConditionString;
import com.norridex.cumulus.prefs.QueryConditionStringEnum;
import com.norridex.cumulus.prefs.QueryConditionTimeOnly;
import com.norridex.cumulus.utils.Configuration;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.PlatformUtils;
import com.norridex.cumulus.utils.Str;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * All members are static, and the three fields are final and set once at class initialisation, so
 * calls do not share any mutable state held here.
 */
public class QueryConverter {
	
	/**
	 * Used only to report an advanced query that could not be read, and only when debug logging is
	 * enabled.
	 */
	private static final Logger log = Logging.getLogger(QueryConverter.class);

	/**
	 * Splits the simple query text into one condition per line; it is compiled once and reused for
	 * every conversion.
	 */
	private static final Pattern PATTERN_LINE_BREAK = Pattern.compile("\n");
	
	/**
	 * Splits one condition line into its tab-separated columns: field in the second, operator
	 * token in the third, operand in the fourth.
	 */
	private static final Pattern PATTERN_TAB = Pattern.compile("\t");
	
	/**
	 * Builds a query string from the typed conditions in list order. Each condition's field is
	 * looked up by table name and field UID. The field type, and for integer, real, enum and long
	 * fields also the value interpretation, selects which typed sub-condition renders itself
	 * through toQueryString. Conditions with an unknown field, a binary field other than the
	 * related-asset ones, or a field type without a case add no text.
	 */
	public static String convertConditionListToQueryString(QueryConditionList queryConditionList, FieldDefinitionProvider fieldDefinitionProvider) {
		final StringBuilder sb = new StringBuilder();

		// The format locale is read once and passed to every toQueryString call, so all parts of
		// one query are rendered with the same number and date conventions.
		Locale currentLocale			= PlatformUtils.getFormatLocale();
		List<QueryCondition> conditions	= queryConditionList.getQueryConditions();

		for( QueryCondition condition : conditions ) {	
			GUID fieldUID				= condition.getFieldUID();
			FieldDefinition fieldDef	= fieldDefinitionProvider.getFieldDefinition(condition.getTableName(), fieldUID);

			// A condition whose field the provider cannot resolve is dropped without text or
			// separator, so the remaining parts still join cleanly.
			if( fieldDef == null ) continue;
			
			switch( fieldDef.getFieldType() ) {
				case Cumulus.FieldTypeString: { // string
					// The categories field is stored with the string field type, so its UID is
					// tested first to route it to the categories condition instead of the plain
					// string condition.
					if( fieldDef.getFieldUID().equals( GUID.UID_REC_CATEGORIES )) {
						// A separator is written only once text is already present: conditions A,
						// B and C give "A && B && C" with no leading or trailing joiner.
						if( sb.length() > 0 ) sb.append(" && ");
						sb.append( condition.getQueryConditionCategories().toQueryString(currentLocale, fieldDef) );
					}
					else {					
						if( sb.length() > 0 ) sb.append(" && ");
						sb.append( condition.getQueryConditionString().toQueryString(currentLocale, fieldDef) );
					}
				}
				break;
				case Cumulus.FieldTypeBool: { // boolean
					if( sb.length() > 0 ) sb.append(" && ");
					sb.append( condition.getQueryConditionBoolean().toQueryString(currentLocale, fieldDef) );	
				}
				break;
				case Cumulus.FieldTypeInteger: { // integer
					// Integer fields share one storage type. The value interpretation picks the
					// specialised data size, date-only or time-only condition named in the case
					// comments, and any other interpretation falls back to the plain integer
					// condition.
					switch( fieldDef.getValueInterpretation() ) {
						case 4: { // data size
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionDataSize().toQueryString(currentLocale, fieldDef) );
						}
						break;
						case 5: { // date only
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionDateOnly().toQueryString(currentLocale, fieldDef) );
						}
						break;
						case 6: { // time only
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionTimeOnly().toQueryString(currentLocale, fieldDef) );
						}
						break;
						default: {
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionInteger().toQueryString(currentLocale, fieldDef) );
						}
					}
				}
				break;
				case Cumulus.FieldTypeDouble: { // real
					// Real fields split the same way: interpretations 2 and 3 get the resolution
					// and length conditions, and every other interpretation gets the plain double
					// condition.
					switch( fieldDef.getValueInterpretation() ) {
						case 2: { // resolution
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionResolution().toQueryString(currentLocale, fieldDef) );
						}
						break;
						case 3: { // length in inch
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionLengthInInch().toQueryString(currentLocale, fieldDef) );
						}
						break;
						default: {
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionDouble().toQueryString(currentLocale, fieldDef) );
						}
					}
				}
				break;
				case Cumulus.FieldTypeDate: { // date and time
					if( sb.length() > 0 ) sb.append(" && ");
					sb.append( condition.getQueryConditionDate().toQueryString(currentLocale, fieldDef) );
				}
				break;
				case Cumulus.FieldTypeBinary: { // joined string
					// Binary fields are written out only for the related master and sub asset
					// fields. A condition on any other binary field contributes no text and no
					// separator.
					if( fieldDef.getFieldUID().equals( GUID.UID_REC_RELATED_MASTER_ASSETS ) || fieldDef.getFieldUID().equals( GUID.UID_REC_RELATED_SUB_ASSETS ) ) {
						if( sb.length() > 0 ) sb.append(" && ");
						sb.append( condition.getQueryConditionAssetXRef().toQueryString(currentLocale, fieldDef) );	
					}
				}
				break;
				case Cumulus.FieldTypeEnum: { // string enum
					// Enum fields use interpretation 8 for labels and 9 for ratings, as the case
					// comments say. All remaining enums go through the string enum condition.
					switch( fieldDef.getValueInterpretation() ) {
					case 8: { // label
						if( sb.length() > 0 ) sb.append(" && ");
						sb.append( condition.getQueryConditionLabel().toQueryString(currentLocale, fieldDef) );
					}
					break;
					case 9: { // rating
						if( sb.length() > 0 ) sb.append(" && ");
						sb.append( condition.getQueryConditionRating().toQueryString(currentLocale, fieldDef) );
					}
					break;
					default: {
						if( sb.length() > 0 ) sb.append(" && ");
						sb.append( condition.getQueryConditionStringEnum().toQueryString(currentLocale, fieldDef) );						
					}
					}
				}
				
				break;
				case Cumulus.FieldTypeLong: { // long integer
					// Long fields have their own data size condition for interpretation 4,
					// separate from the int-based one used for integer fields.
					switch( fieldDef.getValueInterpretation() ) {
						case 4: { // data size
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionDataSizeLong().toQueryString(currentLocale, fieldDef) );
						}
						break;
						default: {
							if( sb.length() > 0 ) sb.append(" && ");
							sb.append( condition.getQueryConditionLong().toQueryString(currentLocale, fieldDef) );
						}
					}	
				}
				break;
			}
		}
		
		// An empty condition list, or one where no condition produced text, yields the empty
		// string.
		return sb.toString();
	}
	
	/**
	 * @return true if all fields could be resolved, false otherwise
	 */
	public static boolean convertSimpleQueryToConditionList(Query queryToRead, Query queryToWrite, FieldDefinitionProvider fieldDefinitionProvider, MultiItemCollection multiItemCollection) {
		// Set to false as soon as one line names a field that cannot be resolved. The other lines
		// are still converted, so a false result can come with a partly filled list.
		boolean foundAllFields = true;
		
		// New conditions are appended to whatever the target list already holds. Unlike the
		// advanced conversion, this method does not clear the list first.
		QueryConditionList conditionList	= queryToWrite.getQueryConditionList();
		String q							= queryToRead.getQuery();
		
		// When Str.isEmpty reports the query as empty, no lines are read and the method returns
		// true without touching the list.
		String[] conditions					= Str.isEmpty(q) ? new String[0] : PATTERN_LINE_BREAK.split(q);
		
		for(String condition : conditions) {
			// Pattern.split drops trailing empty strings. A line ending in a tab right after the
			// operator therefore yields three columns, and the operand below becomes null. The
			// first column is not read by this method.
			String[] conditionData			= PATTERN_TAB.split(condition);
			String fieldUIDString			= conditionData.length > 1 ? conditionData[1] : null;

			// A line with fewer than two columns, such as a blank line, is skipped without
			// changing the returned flag.
			if( fieldUIDString != null ) {
				QueryCondition queryCondition = null;
				FieldDefinition fieldDef	= null;		
				
				// Without a slash, the column holds either a field UID or a field name. With a
				// slash, it is a table path resolved as a whole.
				if( fieldUIDString.indexOf('/') == -1 ) {
					// only field UID
					GUID fieldUID = null;
					
					try {
						// The GUID constructor is tried first. Any exception falls back to a
						// lookup by field name, whose result can still fail to resolve below.
						fieldUID = new GUID(fieldUIDString);
					} 
					catch( Exception ex ) {
						// not a valid field UID, look the field up by its name
						fieldUID = fieldDefinitionProvider.getFieldUIDByName(fieldUIDString);
					}
					
					// A null table name is passed, so the provider chooses the table for a bare
					// UID or name.
					fieldDef = fieldDefinitionProvider.getFieldDefinition(null, fieldUID);
				}
				else {
					// resolve table/UID or table/field name to fieldDef
					String patchedTableFieldUID = null;
					try {
						// CumulusUtils normalises the table part of the path. If that throws, the
						// raw column text is used unchanged.
						patchedTableFieldUID = CumulusUtils.getNormalizedTableName(fieldUIDString); 
					}
					catch( Exception ex ) {
						patchedTableFieldUID = fieldUIDString;
					}
					
					// prefix the table name if it is missing
					boolean isCategories = fieldDefinitionProvider.isCategories();
					// The path is forced under the provider's table. With isCategories false,
					// "X/Y" becomes "AssetRecords/X/Y", while a path already starting with
					// "AssetRecords" is kept as it is.
					if( isCategories && !patchedTableFieldUID.startsWith("Categories") ) {
						patchedTableFieldUID = "Categories/" + patchedTableFieldUID;
					}
					else if( !isCategories && !patchedTableFieldUID.startsWith("AssetRecords") ) {
						patchedTableFieldUID = "AssetRecords/" + patchedTableFieldUID;							
					}
					
					// This overload resolves the complete table and field path in one call.
					fieldDef = fieldDefinitionProvider.getFieldDefinition(patchedTableFieldUID);
				}
				
				if( fieldDef != null ) {
					// The condition is appended only after the field has resolved. It takes the
					// canonical UID and the layout's table name, so it refers to the field in one
					// form however the line named it.
					queryCondition = conditionList.appendQueryCondition();	
					queryCondition.setFieldUID( fieldDef.getCanonicalFieldUID() );
					queryCondition.setTableName( fieldDef.getLayout().getTableName() );
				}
				else {
					// An unresolved field adds nothing to the list. The flag records the loss and
					// the loop moves on to the next line.
					foundAllFields = false;
					continue;
				}
				
				// Operator token IDs: 0 contains, 1 starts with, 2 equal, 3 not equal, 4 doesn't contain,
				// 5 less than, 6 less or equal, 7 greater or equal, 8 greater than, 13 has no value, 14 has value.
				// For dates 9 is handled like 5 and 10 like 8.
				String operatorToken			= conditionData.length > 2 ? conditionData[2] : null;
				// The token is null when a line has only two columns. Whatever ID getTokenID
				// returns then selects the branch, and an ID that no case below handles leaves the
				// appended condition without a match mode set here.
				int	operatorID					= Cumulus.getTokenID( operatorToken );
				// The operand is null for lines with fewer than four columns. The parsers below
				// test it with Str.isEmpty and keep their default values.
				String operandString			= conditionData.length > 3 ? conditionData[3] : null;
				
				switch( fieldDef.getFieldType() ) {
					case Cumulus.FieldTypeString: { // string
						if( fieldDef.getFieldUID().equals( GUID.UID_REC_CATEGORIES )) {
							// Category conditions resolve the operand as a category name in every
							// catalog of the collection.
							QueryConditionCategories _querySimpleCategories = queryCondition.getQueryConditionCategories();	
							
							switch( operatorID ) {
								// Operators 0, 2, 3 and 4 all produce the same CONTAINS match on
								// the categories found for the operand.
								case 0:
								case 2:
								case 3:
								case 4:
									_querySimpleCategories.setMatchMode( QueryConditionCategories.MatchMode.CONTAINS );
									// When no category carries that name, the identifier list is
									// empty and the condition holds no categories.
									_querySimpleCategories.setCategories( findCategoryID(multiItemCollection, operandString) );
								break;
								case 13:
									_querySimpleCategories.setMatchMode( QueryConditionCategories.MatchMode.HAS_NO_VALUE );
								break;
								case 14:
									_querySimpleCategories.setMatchMode( QueryConditionCategories.MatchMode.HAS_VALUE );									
								break;
							}
						}
						else {
							QueryConditionString _querySimpleString = queryCondition.getQueryConditionString();	
							// Each string operator maps to a match mode plus a comparison mode. 0
							// is contains phrase, 1 is starts with and 2 is identical; 3 and 4 are
							// the DOESNT_MATCH forms of identical and contains phrase.
							switch( operatorID ) {
							case 0:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.MATCHES );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.CONTAINS_PHRASE );
								_querySimpleString.setOperandString( operandString );
								break;
							case 4:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.DOESNT_MATCH );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.CONTAINS_PHRASE );
								_querySimpleString.setOperandString( operandString );
								break;
							case 2:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.MATCHES );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.IS_IDENTICAL );
								_querySimpleString.setOperandString( operandString );
								break;
							case 1:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.MATCHES );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.STARTS_WITH );
								_querySimpleString.setOperandString( operandString );
								break;
							case 3: 
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.DOESNT_MATCH );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.IS_IDENTICAL );
								_querySimpleString.setOperandString( operandString );
								break;
							// The value tests need no operand, so the operand string is left as it
							// is.
							case 13:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.HAS_NO_VALUE );
								break;
							case 14:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.HAS_VALUE );							
								break;
							}
							
						}
					}
					break;
					case Cumulus.FieldTypeBool: { // boolean
						// Boolean conditions encode the wanted value in the match mode itself, not
						// in an operand.
						QueryConditionBoolean _querySimpleBoolean = queryCondition.getQueryConditionBoolean();	
						switch( operatorID ) {
							case 2:
								// Boolean.parseBoolean returns true only for "true" in any letter
								// case and false for null. So the operand "yes" with operator 2
								// gives IS_FALSE.
								_querySimpleBoolean.setMatchMode( Boolean.parseBoolean( operandString ) ? QueryConditionBoolean.MatchMode.IS_TRUE : QueryConditionBoolean.MatchMode.IS_FALSE );
							break;
							case 13:
								_querySimpleBoolean.setMatchMode( QueryConditionBoolean.MatchMode.HAS_NO_VALUE );								
							break;
							case 14:
								_querySimpleBoolean.setMatchMode( QueryConditionBoolean.MatchMode.HAS_VALUE );									
							break;
							default:
								// Every operator other than 2, 13 and 14 inverts the operand, so
								// "true" with operator 3 gives IS_FALSE.
								_querySimpleBoolean.setMatchMode( Boolean.parseBoolean( operandString ) ? QueryConditionBoolean.MatchMode.IS_FALSE : QueryConditionBoolean.MatchMode.IS_TRUE );					
							break;
						}
						
					}
					break;
					case Cumulus.FieldTypeInteger: { // integer
						switch( fieldDef.getValueInterpretation() ) {
							case 4: { // data size
								// The data size condition expresses every comparison as a RANGE,
								// matched or negated. Greater than becomes DOESNT_MATCH on a range
								// ending at the value, less than becomes DOESNT_MATCH on a range
								// starting at it, and equal sets both ends to the value.
								QueryConditionDataSize _querySimpleDataSize = queryCondition.getQueryConditionDataSize();
								int value = 0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										// The operand goes through the data size display-string
										// parser, so the condition stores the field's core value
										// rather than the typed text.
										DataSizeFieldValue dsfv = new DataSizeFieldValue();
										dsfv.setFromDisplayString(operandString);
										
										// The core value is narrowed to int for the int-based data
										// size condition. The long-integer branch below keeps
										// the full long.
										value = (int) dsfv.getCoreValue();
									}
									catch(Exception ex) {
										// On a parse failure the stack trace is printed and the
										// value stays 0, so the comparison below runs against 0.
										ex.printStackTrace();
									}
								}
								
								switch( operatorID ) {
									// With value 100, operator 8 (greater than) negates the range
									// up to 100, so only values above 100 remain as matches.
									case 8:
										_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.DOESNT_MATCH );
										_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
										_querySimpleDataSize.setComparisonRangeToValue( value );
									break;
									// Operator 5 (less than) negates the range from the value
									// upward, so with value 100 only values below 100 remain.
									case 5:
										_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.DOESNT_MATCH );
										_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
										_querySimpleDataSize.setComparisonRangeFromValue( value );										
									break;
									// Greater-or-equal and less-or-equal are plain MATCHES on a
									// one-sided range: 7 sets only the lower end and 6 only the
									// upper end.
									case 7:
										_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.MATCHES );
										_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
										_querySimpleDataSize.setComparisonRangeFromValue( value );										
									break;						
									case 6:	
										_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.MATCHES );
										_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
										_querySimpleDataSize.setComparisonRangeToValue( value );	
									break;
									// Equality is a range whose two ends hold the same value, and
									// operator 3 negates that same range.
									case 2:
										_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.MATCHES );
										_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
										_querySimpleDataSize.setComparisonRangeFromValue( value ); 										
										_querySimpleDataSize.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.DOESNT_MATCH );
										_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
										_querySimpleDataSize.setComparisonRangeFromValue( value ); 										
										_querySimpleDataSize.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.HAS_VALUE );									
									break;
								}
							}
							break;
							case 5: { // date only
								// Date-only operands go through the date-only display parser and
								// are stored as their int core value. The range mapping is the one
								// used for data size.
								QueryConditionDateOnly _querySimpleDateOnly = queryCondition.getQueryConditionDateOnly();
								int value = 0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										DateOnlyFieldValue dsfv = new DateOnlyFieldValue();
										dsfv.setFromDisplayString(operandString);
										
										value = dsfv.getCoreValue();
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								switch( operatorID ) {
									case 8:
									case 10:	
										_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.DOESNT_MATCH );
										_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
										_querySimpleDateOnly.setComparisonRangeToValue( value );
									break;
									case 5:
									case 9:
										_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.DOESNT_MATCH );
										_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
										_querySimpleDateOnly.setComparisonRangeFromValue( value );										
									break;
									case 7:
										_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.MATCHES );
										_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
										_querySimpleDateOnly.setComparisonRangeFromValue( value );										
									break;						
									case 6:	
										_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.MATCHES );
										_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
										_querySimpleDateOnly.setComparisonRangeToValue( value );	
									break;
									case 2:
										_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.MATCHES );
										_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
										_querySimpleDateOnly.setComparisonRangeFromValue( value ); 										
										_querySimpleDateOnly.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.DOESNT_MATCH );
										_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
										_querySimpleDateOnly.setComparisonRangeFromValue( value ); 										
										_querySimpleDateOnly.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.HAS_VALUE );									
									break;
								}
							}
							break;
							case 6: { // time only
								QueryConditionTimeOnly _querySimpleTimeOnly = queryCondition.getQueryConditionTimeOnly();
								// Time-only operands are parsed with the explicit format locale
								// and stored as int core values. No case here handles 9 or 10,
								// unlike the date-only block.
								int value = 0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										TimeOnlyFieldValue dsfv = new TimeOnlyFieldValue();
										// Time parsing follows the platform format locale, as does
										// the resolution parse below.
										dsfv.setFromDisplayString(PlatformUtils.getFormatLocale(), operandString);
										
										value = dsfv.getCoreValue();
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								switch( operatorID ) {
									case 8:	
										_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.DOESNT_MATCH );
										_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
										_querySimpleTimeOnly.setComparisonRangeToValue( value );
									break;
									case 5:
										_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.DOESNT_MATCH );
										_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
										_querySimpleTimeOnly.setComparisonRangeFromValue( value );									
									break;
									case 7:
										_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.MATCHES );
										_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
										_querySimpleTimeOnly.setComparisonRangeFromValue( value );									
									break;						
									case 6:	
										_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.MATCHES );
										_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
										_querySimpleTimeOnly.setComparisonRangeToValue( value );	
									break;
									case 2:
										_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.MATCHES );
										_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
										_querySimpleTimeOnly.setComparisonRangeFromValue( value ); 										
										_querySimpleTimeOnly.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.DOESNT_MATCH );
										_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
										_querySimpleTimeOnly.setComparisonRangeFromValue( value ); 										
										_querySimpleTimeOnly.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.HAS_VALUE );									
									break;
								}
								
							}
							break;
							default: {
								QueryConditionInteger _querySimpleInteger = queryCondition.getQueryConditionInteger();
								// Plain integers are parsed after every comma and dot is removed,
								// so "1,234" gives 1234 and "12.5" gives 125. Text that still
								// fails to parse leaves 0.
								int value = 0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										value = Integer.parseInt( operandString.replaceAll("[,.]", ""));
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								// The comparison mapping is the same negated or matched RANGE
								// scheme as in the data size block.
								switch( operatorID ) {
									case 8:	
										_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.DOESNT_MATCH );
										_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
										_querySimpleInteger.setComparisonRangeToValue( value );
									break;
									case 5:	
										_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.DOESNT_MATCH );
										_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
										_querySimpleInteger.setComparisonRangeFromValue( value );									
									break;
									case 7:
										_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.MATCHES );
										_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
										_querySimpleInteger.setComparisonRangeFromValue( value );									
									break;						
									case 6:	
										_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.MATCHES );
										_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
										_querySimpleInteger.setComparisonRangeToValue( value );	
									break;									
									case 2:
										_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.MATCHES );
										_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
										_querySimpleInteger.setComparisonRangeFromValue( value ); 										
										_querySimpleInteger.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.DOESNT_MATCH );
										_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
										_querySimpleInteger.setComparisonRangeFromValue( value ); 										
										_querySimpleInteger.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.HAS_VALUE );									
									break;
								}
							}
						}
					}
					break;
					case Cumulus.FieldTypeDouble: { // real
						switch( fieldDef.getValueInterpretation() ) {
							case 2: { // resolution
								// Resolution operands are parsed with the format locale into a
								// double core value, and any failure leaves 0.0.
								QueryConditionResolution _querySimpleResolution = queryCondition.getQueryConditionResolution();
								double value = 0.0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										ResolutionFieldValue dsfv = new ResolutionFieldValue();
										dsfv.setFromDisplayString(PlatformUtils.getFormatLocale(), operandString);
										
										value = dsfv.getCoreValue();
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								switch( operatorID ) {
									case 8:	
										_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.DOESNT_MATCH );
										_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
										_querySimpleResolution.setComparisonRangeToValue( value );
									break;
									case 5:
										_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.DOESNT_MATCH );
										_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
										_querySimpleResolution.setComparisonRangeFromValue( value );										
									break;
									case 7:
										_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.MATCHES );
										_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
										_querySimpleResolution.setComparisonRangeFromValue( value );										
									break;						
									case 6:	
										_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.MATCHES );
										_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
										_querySimpleResolution.setComparisonRangeToValue( value );	
									break;
									case 2:
										_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.MATCHES );
										_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
										_querySimpleResolution.setComparisonRangeFromValue( value ); 										
										_querySimpleResolution.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.DOESNT_MATCH );
										_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
										_querySimpleResolution.setComparisonRangeFromValue( value ); 										
										_querySimpleResolution.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.HAS_VALUE );									
									break;
								}
							}
							break;
							case 3: { // length in inch
								QueryConditionLengthInInch _querySimpleLengthInchInch = queryCondition.getQueryConditionLengthInInch();
								double value = 0.0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										// The length parser is built with the session of
										// multiItemCollection. Any exception from building it or
										// from the parse is caught here and leaves 0.0.
										LengthInInchFieldValue dsfv = new LengthInInchFieldValue(multiItemCollection.getCumulusSession());
										dsfv.setFromDisplayString(operandString);
										
										value = dsfv.getCoreValue();
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								switch( operatorID ) {
									case 8:	
										_querySimpleLengthInchInch.setMatchMode( QueryConditionLengthInInch.MatchMode.DOESNT_MATCH );
										_querySimpleLengthInchInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
										_querySimpleLengthInchInch.setComparisonRangeToValue( value );
									break;
									case 5:
										_querySimpleLengthInchInch.setMatchMode( QueryConditionLengthInInch.MatchMode.DOESNT_MATCH );
										_querySimpleLengthInchInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
										_querySimpleLengthInchInch.setComparisonRangeFromValue( value );										
									break;
									case 7:
										_querySimpleLengthInchInch.setMatchMode( QueryConditionLengthInInch.MatchMode.MATCHES );
										_querySimpleLengthInchInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
										_querySimpleLengthInchInch.setComparisonRangeFromValue( value );										
									break;						
									case 6:	
										_querySimpleLengthInchInch.setMatchMode( QueryConditionLengthInInch.MatchMode.MATCHES );
										_querySimpleLengthInchInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
										_querySimpleLengthInchInch.setComparisonRangeToValue( value );	
									break;
									case 2:
										_querySimpleLengthInchInch.setMatchMode( QueryConditionLengthInInch.MatchMode.MATCHES );
										_querySimpleLengthInchInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
										_querySimpleLengthInchInch.setComparisonRangeFromValue( value ); 										
										_querySimpleLengthInchInch.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleLengthInchInch.setMatchMode( QueryConditionLengthInInch.MatchMode.DOESNT_MATCH );
										_querySimpleLengthInchInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
										_querySimpleLengthInchInch.setComparisonRangeFromValue( value ); 										
										_querySimpleLengthInchInch.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleLengthInchInch.setMatchMode( QueryConditionLengthInInch.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleLengthInchInch.setMatchMode( QueryConditionLengthInInch.MatchMode.HAS_VALUE );									
									break;
								}								
							}
							break;							
							default: {
								QueryConditionDouble _querySimpleDouble = queryCondition.getQueryConditionDouble();
								double value = 0.0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										// NumberFormat.parse reads the leading number in the
										// locale's format, so in an English locale "1,234.5 dpi"
										// gives 1234.5. Text with no leading number throws and
										// leaves 0.0.
										value = NumberFormat.getNumberInstance(PlatformUtils.getFormatLocale()).parse(operandString).doubleValue();
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								switch( operatorID ) {
									case 8:	
										_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.DOESNT_MATCH );
										_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
										_querySimpleDouble.setComparisonRangeToValue( value );
									break;
									case 5:
										_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.DOESNT_MATCH );
										_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
										_querySimpleDouble.setComparisonRangeFromValue( value );										
									break;
									case 7:
										_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.MATCHES );
										_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
										_querySimpleDouble.setComparisonRangeFromValue( value );										
									break;						
									case 6:	
										_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.MATCHES );
										_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
										_querySimpleDouble.setComparisonRangeToValue( value );	
									break;
									case 2:
										_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.MATCHES );
										_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
										_querySimpleDouble.setComparisonRangeFromValue( value ); 										
										_querySimpleDouble.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.DOESNT_MATCH );
										_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
										_querySimpleDouble.setComparisonRangeFromValue( value ); 										
										_querySimpleDouble.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.HAS_VALUE );									
									break;
								}
							}
						}
					}
					break;
					case Cumulus.FieldTypeDate: { // date and time
						QueryConditionDate _querySimpleDate = queryCondition.getQueryConditionDate();

						// parseDate tries the locale's date-time formats first and two fixed
						// patterns after. When none fits, or the operand is empty, it returns the
						// current time instead of null.
						Date value = parseDate(operandString);
						
						switch( operatorID ) {
							case 8:
							case 10:
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.DOESNT_MATCH );
								// Date conditions use the DATE_TIME comparison with the same
								// negated-range scheme: 8 and 10 negate the range up to the value,
								// and 5 and 9 negate the range from it.
								_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
								_querySimpleDate.setComparisonModeDateTimeToValue( value );
							break;
							case 5:
							case 9:
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.DOESNT_MATCH );
								_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
								_querySimpleDate.setComparisonModeDateTimeFromValue( value );										
							break;
							case 7:
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.MATCHES );
								_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
								_querySimpleDate.setComparisonModeDateTimeFromValue( value );
							break;						
							case 6:	
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.MATCHES );
								_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
								_querySimpleDate.setComparisonModeDateTimeToValue( value );	
							break;
							case 2:
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.MATCHES );
								_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
								_querySimpleDate.setComparisonModeDateTimeFromValue( value );
								_querySimpleDate.setComparisonModeDateTimeToValue( value );
							break;
							case 3:
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.DOESNT_MATCH );
								_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
								_querySimpleDate.setComparisonModeDateTimeFromValue( value );
								_querySimpleDate.setComparisonModeDateTimeToValue( value );
							break;
							case 13:
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.HAS_NO_VALUE );
							break;
							case 14:
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.HAS_VALUE );									
							break;							
						}
					}
					break;
					
					case Cumulus.FieldTypeBinary: { // joined string
						QueryConditionAssetXRef _querySimpleAssetXRef = queryCondition.getQueryConditionAssetXRef();
						
						// At most one related asset is taken from the operand. An operand that is
						// not a GUID leaves the set empty.
						Set<GUID> relationDataAsset = new HashSet<GUID>();
						
						if( !Str.isEmpty(operandString) ) {
							try {
								relationDataAsset.add( new GUID(operandString) );
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
						}
						
						// Operator 0 becomes CONTAINS. Every operator other than 0, 13 and 14
						// falls to DOESNT_CONTAIN with the same set.
						switch( operatorID ) {
							case 0:
								_querySimpleAssetXRef.setMatchMode( QueryConditionAssetXRef.MatchMode.CONTAINS );
								_querySimpleAssetXRef.setRelationIDValues( relationDataAsset );
							break;
							case 13:
								_querySimpleAssetXRef.setMatchMode( QueryConditionAssetXRef.MatchMode.HAS_NO_VALUE );
							break;
							case 14:
								_querySimpleAssetXRef.setMatchMode( QueryConditionAssetXRef.MatchMode.HAS_VALUE );									
							break;	
							default:
								_querySimpleAssetXRef.setMatchMode( QueryConditionAssetXRef.MatchMode.DOESNT_CONTAIN );		
								_querySimpleAssetXRef.setRelationIDValues( relationDataAsset );
							break;							
						}
					}
					break;
					
					case Cumulus.FieldTypeEnum: { // string enum
						switch( fieldDef.getValueInterpretation() ) {
							case 8: { // label
								QueryConditionLabel _querySimpleLabel = queryCondition.getQueryConditionLabel();
								// Labels are matched by enum ID, so the operand colour is turned
								// into the label's ID through a LabelFieldValue of this field.
								List<Integer> wantedLabelsInt = new ArrayList<Integer>(1);
								
								if( !Str.isEmpty(operandString) ) {
									try {
										LabelFieldValue label = new LabelFieldValue(fieldDef);
										int radix = 10;
										// The operand is trimmed, then a lowercase "0x" prefix
										// switches to hexadecimal: "0x10" and "16" set the same
										// colour. An uppercase "0X" is not stripped, so it fails
										// the decimal parse and leaves the list empty.
										operandString = operandString.trim();
										if( operandString.startsWith("0x") ) {
											radix = 16;
											operandString = operandString.substring(2);
										}
										// Parsing as long before the int cast accepts hexadecimal
										// values above Integer.MAX_VALUE; the cast keeps their low
										// 32 bits.
										label.setColor( (int) Long.parseLong(operandString, radix) );
										wantedLabelsInt.add( label.getID() );
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								// Labels map only equality: 2 and 3 become CONTAINS and
								// DOESNT_CONTAIN on the single ID, and apart from 13 and 14 other
								// operators set nothing.
								switch( operatorID ) {
									case 2:
										_querySimpleLabel.setMatchMode( QueryConditionLabel.MatchMode.CONTAINS );
										_querySimpleLabel.setEnumIDListValues( wantedLabelsInt );
									break;
									case 3:
										_querySimpleLabel.setMatchMode( QueryConditionLabel.MatchMode.DOESNT_CONTAIN );
										_querySimpleLabel.setEnumIDListValues( wantedLabelsInt );
									break;
									case 13:
										_querySimpleLabel.setMatchMode( QueryConditionLabel.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleLabel.setMatchMode( QueryConditionLabel.MatchMode.HAS_VALUE );									
									break;
								}								
							}
							break;
							case 9: { // rating
								QueryConditionRating _querySimpleRating = queryCondition.getQueryConditionRating();
								List<Integer> wantedLabelsInt = new ArrayList<Integer>(1);
								// The rating value stays -1 when the operand is empty or not an
								// integer, and the equality list then stays empty.
								int value = -1;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										RatingFieldValue label = new RatingFieldValue(fieldDef);
										label.setRating( Integer.parseInt(operandString.trim()) );
										value = label.getCoreValue();
										wantedLabelsInt.add( value );
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								// The range operators filter the field's full list of enum IDs
								// against the rating's core value, instead of storing a numeric
								// range.
								List<Integer> inRangeRatings = fieldDef.getStringEnumIDs();
								
								
								switch( operatorID ) {
									case 2:
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
										_querySimpleRating.setEnumIDListValues( wantedLabelsInt );										
									break;
									case 3:
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.DOESNT_CONTAIN );
										_querySimpleRating.setEnumIDListValues( wantedLabelsInt );											
									break;
									
									// Less than keeps IDs below the value, so IDs 1 to 5 with
									// value 3 keep 1 and 2. If nothing is left, the condition
									// becomes HAS_NO_VALUE instead of an empty CONTAINS list.
									case 5:
										Iterator<Integer> iter = inRangeRatings.iterator();
										while( iter.hasNext() ) {
											Integer i = iter.next();
											if( i >= value ) {
												iter.remove();
											}
										}
										if( inRangeRatings.isEmpty() ) {
											_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.HAS_NO_VALUE );	
										} else {
											_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
											_querySimpleRating.setEnumIDListValues( inRangeRatings ); 
										}
									break;
									// Less-or-equal keeps IDs up to the value, so IDs 1 to 5 with
									// value 3 leave 1, 2 and 3. An empty result is still stored as
									// an empty CONTAINS list.
									case 6:
										Iterator<Integer> iter2 = inRangeRatings.iterator();										
										while( iter2.hasNext() ) {
											Integer i = iter2.next();											
											if( i > value ) {
												iter2.remove();
											}
										}
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
										_querySimpleRating.setEnumIDListValues( inRangeRatings );
									break;
									// Greater-or-equal keeps IDs from the value upward. With the
									// value -1 left by a failed parse, every ID at or above -1 is
									// kept.
									case 7:
										Iterator<Integer> iter3 = inRangeRatings.iterator();
										while( iter3.hasNext() ) {
											Integer i = iter3.next();
											if( i < value ) {
												iter3.remove();
											}
										}
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
										_querySimpleRating.setEnumIDListValues( inRangeRatings );										
									break;	
									// Greater than keeps IDs above the value, so IDs 1 to 5 with
									// value 3 leave 4 and 5.
									case 8:
										Iterator<Integer> iter4 = inRangeRatings.iterator();
										while( iter4.hasNext() ) {
											Integer i = iter4.next();
											if( i <= value ) {
												iter4.remove();
											}
										}
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
										_querySimpleRating.setEnumIDListValues( inRangeRatings );										
									break;														
									case 13:
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.HAS_VALUE );									
									break;									
								}								
							}
							break;							
							default: {
								// Other enums resolve the operand text to an enum ID through a
								// StringEnumFieldValue of the field. Any exception from that
								// lookup leaves the list empty.
								QueryConditionStringEnum _querySimpleStringEnum = queryCondition.getQueryConditionStringEnum();
								List<Integer> wantedLabelsInt = new ArrayList<Integer>(1);
								
								if( !Str.isEmpty(operandString) ) {
									try {
										StringEnumFieldValue see = new StringEnumFieldValue(fieldDef);
										see.setFromDisplayString(operandString);
										wantedLabelsInt.add( see.getID() );
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								// As with labels, only equality, inequality and the two value
								// tests are mapped for these enums.
								switch( operatorID ) {
									case 2:
										_querySimpleStringEnum.setMatchMode( QueryConditionStringEnum.MatchMode.CONTAINS );
										_querySimpleStringEnum.setEnumIDListValues( wantedLabelsInt );										
									break;		
									case 3:
										_querySimpleStringEnum.setMatchMode( QueryConditionStringEnum.MatchMode.DOESNT_CONTAIN );
										_querySimpleStringEnum.setEnumIDListValues( wantedLabelsInt );	
									break;
									case 13:
										_querySimpleStringEnum.setMatchMode( QueryConditionStringEnum.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleStringEnum.setMatchMode( QueryConditionStringEnum.MatchMode.HAS_VALUE );									
									break;				
								}
							}
						}
					}
					break;
					case Cumulus.FieldTypeLong: { // long integer
						switch( fieldDef.getValueInterpretation() ) {
							case 4: { // data size
								// Long data sizes keep the full long core value. The operator
								// mapping is the same as in the int data size block.
								QueryConditionDataSizeLong _querySimpleDataSizeLong = queryCondition.getQueryConditionDataSizeLong();
								long value = 0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										DataSizeFieldValue dsfv = new DataSizeFieldValue();
										dsfv.setFromDisplayString(operandString);
										
										value = dsfv.getCoreValue();
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								switch( operatorID ) {
									case 8:	
										_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH );
										_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
										_querySimpleDataSizeLong.setComparisonRangeToValue( value );
									break;
									case 5:
										_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH );
										_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
										_querySimpleDataSizeLong.setComparisonRangeFromValue( value );										
									break;
									case 7:
										_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.MATCHES );
										_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
										_querySimpleDataSizeLong.setComparisonRangeFromValue( value );										
									break;						
									case 6:	
										_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.MATCHES );
										_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
										_querySimpleDataSizeLong.setComparisonRangeToValue( value );	
									break;
									case 2:
										_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.MATCHES );
										_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
										_querySimpleDataSizeLong.setComparisonRangeFromValue( value ); 										
										_querySimpleDataSizeLong.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH );
										_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
										_querySimpleDataSizeLong.setComparisonRangeFromValue( value ); 										
										_querySimpleDataSizeLong.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.HAS_VALUE );									
									break;	
								}								
							}
							break;
							default: {
								QueryConditionLong _querySimpleLong = queryCondition.getQueryConditionLong();
								long value = 0;
								
								if( !Str.isEmpty(operandString) ) {
									try {
										// The same comma and dot stripping as in the integer
										// block, but parsed as long, so "5,000,000,000" gives
										// 5000000000.
										value = Long.parseLong( operandString.replaceAll("[,.]", ""));
									}
									catch(Exception ex) {
										ex.printStackTrace();
									}
								}
								
								switch( operatorID ) {
									case 8:	
										_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.DOESNT_MATCH );
										_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
										_querySimpleLong.setComparisonRangeToValue( value );
									break;
									case 5:	
										_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.DOESNT_MATCH );
										_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
										_querySimpleLong.setComparisonRangeFromValue( value );									
									break;
									case 7:
										_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.MATCHES );
										_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
										_querySimpleLong.setComparisonRangeFromValue( value );									
									break;						
									case 6:	
										_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.MATCHES );
										_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
										_querySimpleLong.setComparisonRangeToValue( value );	
									break;									
									case 2:
										_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.MATCHES );
										_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
										_querySimpleLong.setComparisonRangeFromValue( value ); 										
										_querySimpleLong.setComparisonRangeToValue( value ); 	
									break;
									case 3:
										_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.DOESNT_MATCH );
										_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
										_querySimpleLong.setComparisonRangeFromValue( value ); 										
										_querySimpleLong.setComparisonRangeToValue( value ); 	
									break;
									case 13:
										_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.HAS_NO_VALUE );
									break;
									case 14:
										_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.HAS_VALUE );									
									break;		
								}
							}
						}	
					}
					break;
				}
				
			}			
		}
		
		// True when every line that named a field resolved to a definition, which includes the
		// case of no lines at all.
		return foundAllFields;
	}
	
	/**
	 * Tries each format in list order and keeps the first successful parse, so earlier formats win
	 * when several accept the text. DateFormat.parse may stop before the end of the text, so an
	 * earlier, shorter format can match a longer string.
	 */
	private static Date parseDate(String operand, List<DateFormat> formats) {
		Date value = null;
		
		if( !Str.isEmpty(operand) ) {
			for( DateFormat df : formats ) {
				try {
					value = df.parse(operand);
					break;
				}
				catch(ParseException ex) {
					// try the next format
				}
			}					
		}
		
		// An empty operand, or one that no format accepts, yields the current time, so callers
		// receive a Date and never null.
		if( value == null ) {
			value = new Date();
		}
		
		return value;
	}
	
	/**
	 * The formats are built fresh on each call, so no DateFormat instance is shared between calls
	 * or threads.
	 */
	private static Date parseDate(String operand) {
		List<DateFormat> formats	= new ArrayList<DateFormat>();
		Locale locale				= PlatformUtils.getFormatLocale();
		
		// The four locale-dependent styles come first: short date with short and then medium time,
		// followed by medium date with medium and then short time.
		formats.add( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, locale ) );
		formats.add( DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM, locale ) );
		formats.add( DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM, locale ) );
		formats.add( DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, locale ) );
		// The two fixed patterns use the default locale and accept a year-month-day date with
		// hours, minutes and seconds, or the date alone.
		formats.add( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") );
		formats.add( new SimpleDateFormat("yyyy-MM-dd") );
	
		return parseDate( operand, formats);
	}
	
	/**
	 * Collects every category whose name findCategoryIDs matches, across every catalog of the
	 * collection, as pairs of catalog ID and category ID. Several matches in one catalog give
	 * several entries, and no match gives an empty list.
	 */
	private static List<ItemIdentifier> findCategoryID(MultiItemCollection mainItemCollection, String categoryName) {
		List<ItemIdentifier> categoryIdentifiers	= new ArrayList<ItemIdentifier>();
		List<Integer> catalogIDs					= mainItemCollection.getCatalogIDs();
		
		for(int catalogID : catalogIDs) {
			// Each catalog's own all-categories collection is searched, so a category ID is
			// meaningful only together with its catalog ID.
			AllCategoriesItemCollection allCategoriesItemCollection	= mainItemCollection.getItemCollection(catalogID).getCatalog().getAllCategoriesItemCollection();
			Set<Integer> categoryIDs								= allCategoriesItemCollection.findCategoryIDs(categoryName);
			
			for(int categoryID : categoryIDs)
				categoryIdentifiers.add( new ItemIdentifier(catalogID, categoryID) );
		}
		
		return categoryIdentifiers;
	}
	
	/**
	 * Replaces the conditions of queryToWrite with those read from an advanced query string. The
	 * string is parsed into a JPack, each top-level package becomes an IQuery and is flattened
	 * into groups of SimpleQuery conditions, and each group becomes one query condition. Any
	 * exception, including the InvalidArgumentException thrown for query shapes these conditions
	 * cannot hold, makes the method return false.
	 */
	public static boolean convertAdvancedQueryToConditionList(String query, Query queryToWrite, FieldDefinitionProvider fieldDefinitionProvider, MultiItemCollection multiItemCollection) {
		JPack queryAsPack = null;
		
		try {
			// Reset the query conditions
			QueryConditionList queryConditionList = queryToWrite.getQueryConditionList();
			// Deleting index 0 until the count is zero empties the list in place, so the same list
			// object is refilled below.
			while(queryConditionList.countQueryConditions() > 0)
				queryConditionList.deleteQueryCondition(0);
			
			// Obtain the list of conditions (i.e. the JPack must be parsed first)
			queryAsPack = PlatformUtils.getQueryAsPack(query, multiItemCollection, null);
			
			// Debug output of the parsed query
			if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
				// The parsed pack is printed to standard output only when the
				// PrefsUseAdvancedFieldView setting is on.
				System.out.println(queryAsPack.toString());
			}

			int cc							= queryAsPack.countItems();
			List<List<SimpleQuery.Condition>> conditions	= new ArrayList<List<SimpleQuery.Condition>>();		// The List to hold the Lists of conditions
		
			// Every top-level package starts at level 0, so getIQueryConditions accepts a
			// SimpleQuery at top level or one ComplexQuery level below it.
			for(int x=0; x<cc; x++)
				getIQueryConditions( ComplexQuery.createIQuery( queryAsPack.getPackageAt(x) ), conditions, 0 );
			
			// Convert these conditions to query conditions
			for( List<SimpleQuery.Condition> condition : conditions ) {
				// Each group becomes at most one query condition, and a group on an unknown field
				// adds none.
				convertSingleCondition(condition, queryConditionList, fieldDefinitionProvider);
			}
		}
		catch(Exception ex) {
			// The failure is logged only when debug logging is enabled. The IQuery tree is dumped
			// only when the pack was already parsed and the PrefsUseAdvancedFieldView setting is
			// on.
			if( log.isDebugEnabled() ) {
				log.debug("Unable to parse query: " + ex.getMessage());
				if (Configuration.getBooleanValue("PrefsUseAdvancedFieldView")) {
					if( queryAsPack != null ) {
						int cc = queryAsPack.countItems();
						for(int x=0; x<cc; x++)
							dumpIQuery( ComplexQuery.createIQuery( queryAsPack.getPackageAt(x) ), 0 );		
					}
				}
			}
			
			// By this point the list has already been cleared and may hold conditions converted
			// before the failure. A false result does not bring back the earlier conditions.
			return false;
		}

		// We were able to read and convert the query
		return true;
	}
	
	/**
	 * Merges one SimpleQuery's conditions into a single query condition. All conditions must name
	 * the same field and table, and each one adjusts the same typed sub-condition. Several
	 * conditions can therefore build a combined operand, a list of values or both ends of a range.
	 * Date conditions with string boundaries also consume the next condition through the shared
	 * iterator.
	 */
	private static void convertSingleCondition(List<SimpleQuery.Condition> conditions, QueryConditionList queryConditionList, FieldDefinitionProvider fieldDefinitionProvider) {
		// -1 marks that no condition has been read yet. The first condition fixes the short ID and
		// table name that all later ones must match.
		int shortID						= -1;
		String tableName				= null;
		GUID fieldUID					= null;
		FieldDefinition fieldDef		= null;
		QueryCondition queryCondition	= null;
		
		// An explicit iterator is needed because parseDateStringCondition advances it to read a
		// range's end boundary, so this loop does not process that condition again.
		for(Iterator<SimpleQuery.Condition> iter = conditions.iterator(); iter.hasNext();) {
			SimpleQuery.Condition condition	= iter.next();
		
			// A later condition on a different short ID or table throws, which makes the whole
			// advanced conversion return false.
			if( shortID == -1 ) {
				shortID		= condition.getFieldShortID();
				tableName	= condition.getTableName();
			}
			else if( shortID != condition.getFieldShortID() || !tableName.equals( condition.getTableName()) ) {
				// Cannot handle conditions on different fields on one condition 
				throw new InvalidArgumentException("Query cannot be parsed: Simple Query contains different fields");
			}
			
			// The field is looked up from the first condition. If that lookup fails, it is
			// repeated for each later condition with the same IDs, and each of them is skipped
			// too.
			if( fieldDef == null ) {
				fieldUID	= fieldDefinitionProvider.getFieldUIDByShortID(tableName, shortID);
				fieldDef	= fieldDefinitionProvider.getFieldDefinition(tableName, fieldUID);
			}
		
			if( fieldDef == null ) {
				// Conditions on unknown fields are skipped
				continue;
			}
			else if( queryCondition == null ) {
				// The query condition is appended for the first condition with a known field and
				// reused for the rest of the group.
				queryCondition = queryConditionList.appendQueryCondition();					
			}
			
			// These setters run for every condition of the group, each time with the same UID and
			// table.
			queryCondition.setFieldUID( fieldUID );
			queryCondition.setTableName( tableName );	

			// The type check below comes after the condition was appended and its field set, so a
			// non-PLAIN type leaves that entry in the list when the conversion returns false.
			FindOperation operation	= condition.getFindOperation();
			Type type				= condition.getType();
		
			// Unsupported query types throw, so that no part of the query is silently dropped
			if( type != Type.PLAIN ) {
				throw new InvalidArgumentException("Categories and Thumbnail Similarity Queries not supported");
			}
			
			switch( fieldDef.getFieldType() ) {
				case Cumulus.FieldTypeString: { // string
					// A categories field is appended with its UID and table but gets no match
					// settings.
					if( fieldDef.getFieldUID().equals( GUID.UID_REC_CATEGORIES )) {
						// Categories conditions are not converted
					}
					else {
						QueryConditionString _querySimpleString = queryCondition.getQueryConditionString();
						// String values are merged across the group. EQUAL, NOT_EQUAL and the
						// CONTAINS forms append the new value to the existing operand with a
						// space, while the STARTS_WITH forms replace it.
						String value = condition.getStringValue();
						
						switch( operation ) {
							case HAS_VALUE:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.HAS_VALUE );
								break;
							case HAS_NO_VALUE:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.HAS_NO_VALUE );
								break;
							case EQUAL:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.MATCHES );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.IS_IDENTICAL );
								// Two EQUAL conditions "red" and "blue" give the identical-match
								// operand "red blue".
								_querySimpleString.setOperandString( combineStringValues(_querySimpleString.getOperandString(), value) );
								break;
							case NOT_EQUAL:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.DOESNT_MATCH );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.IS_IDENTICAL );
								_querySimpleString.setOperandString( combineStringValues(_querySimpleString.getOperandString(), value) );
								break;
							case STARTS_WITH: 
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.MATCHES );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.STARTS_WITH );
								// The starts-with forms overwrite the operand, so when several of
								// them are in one group only the last value remains.
								_querySimpleString.setOperandString( value );
								break;
							case DOES_NOT_START_WITH:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.DOESNT_MATCH );
								_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.STARTS_WITH );
								_querySimpleString.setOperandString( value );
								break;
							case CONTAINS:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.MATCHES );
								// The first CONTAINS finds an empty operand and sets
								// CONTAINS_PHRASE. A later one finds text already there and
								// switches to all words when it is AND-joined, or any word
								// otherwise. So "a" followed by AND "b" gives CONTAINS_ALL_WORDS
								// with the operand "a b".
								if( !Str.isEmpty( _querySimpleString.getOperandString() )) {
									_querySimpleString.setComparisonMode( condition.isAND() ? QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS : QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD );
								}
								else {
									_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.CONTAINS_PHRASE );										
								}
								_querySimpleString.setOperandString( combineStringValues(_querySimpleString.getOperandString(), value) );
								break;
							case DOES_NOT_CONTAIN:
								_querySimpleString.setMatchMode( QueryConditionString.MatchMode.DOESNT_MATCH );
								// Same rule as CONTAINS, with the match negated and so the joiners
								// swapped: "!? a && !? b" lacks every word, i.e. not any word.
								if( !Str.isEmpty( _querySimpleString.getOperandString() )) {
									_querySimpleString.setComparisonMode( condition.isAND() ? QueryConditionString.ComparisonMode.CONTAINS_ANY_WORD : QueryConditionString.ComparisonMode.CONTAINS_ALL_WORDS );
								}
								else {
									_querySimpleString.setComparisonMode( QueryConditionString.ComparisonMode.CONTAINS_PHRASE );										
								}
								_querySimpleString.setOperandString( combineStringValues(_querySimpleString.getOperandString(), value) );
								break;
						}
					}
				}
				break;
				case Cumulus.FieldTypeBool: { // boolean
					// Booleans do not merge: each condition sets the match mode again, so the last
					// condition of the group decides.
					QueryConditionBoolean _querySimpleBoolean = queryCondition.getQueryConditionBoolean();
					
					switch( operation ) {
						case HAS_VALUE:
							_querySimpleBoolean.setMatchMode( QueryConditionBoolean.MatchMode.HAS_VALUE );
							break;
						case HAS_NO_VALUE:
							_querySimpleBoolean.setMatchMode( QueryConditionBoolean.MatchMode.HAS_NO_VALUE );
							break;
						case EQUAL:
							_querySimpleBoolean.setMatchMode( condition.getBooleanValue() ? QueryConditionBoolean.MatchMode.IS_TRUE : QueryConditionBoolean.MatchMode.IS_FALSE );
							break;
						default:
							// Any operation other than the value tests and EQUAL inverts the
							// value, so NOT_EQUAL with false gives IS_TRUE.
							_querySimpleBoolean.setMatchMode( condition.getBooleanValue() ? QueryConditionBoolean.MatchMode.IS_FALSE : QueryConditionBoolean.MatchMode.IS_TRUE );
							break;
					}
				}
				break;
				case Cumulus.FieldTypeInteger: { // integer
					switch( fieldDef.getValueInterpretation() ) {
						case 4: { // data size
							QueryConditionDataSize _querySimpleDataSize = queryCondition.getQueryConditionDataSize();
							// The int value is applied as in the simple conversion, except that
							// EQUAL and NOT_EQUAL build a LIST comparison instead of a one-value
							// range.
							int value = condition.getIntValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									// EQUAL and NOT_EQUAL add to the list read back from the
									// condition, so "= 10" and "= 20" in one group give the list
									// 10, 20. The last of them decides the match mode.
									_querySimpleDataSize.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionDataSize.MatchMode.MATCHES : QueryConditionDataSize.MatchMode.DOESNT_MATCH );
									_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.LIST );
									List<DataSizeFieldValue> dsArr = _querySimpleDataSize.getComparisonListValues();
									dsArr.add( new DataSizeFieldValue(value) );
									_querySimpleDataSize.setComparisonListValues( dsArr );
									break;
						        // Range operations each set one end, so ">= 10" and "<= 20" in one
						        // group give MATCHES on the range 10 to 20.
						        case GREATER_EQUAL:
						        	_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.MATCHES );
									_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
									_querySimpleDataSize.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	// Greater than is the negated range up to the value and less
						        	// than the negated range from the value, as in the simple
						        	// conversion.
						        	_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.DOESNT_MATCH );
									_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
									_querySimpleDataSize.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.MATCHES );
									_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
									_querySimpleDataSize.setComparisonRangeToValue( value ); 
						            break;    
						        case LESS_THAN:
						        	_querySimpleDataSize.setMatchMode( QueryConditionDataSize.MatchMode.DOESNT_MATCH );
									_querySimpleDataSize.setComparisonMode( QueryConditionDataSize.ComparisonMode.RANGE );
									_querySimpleDataSize.setComparisonRangeFromValue( value ); 
						            break;
							}
						}
						break;
						case 5: { // date only
							QueryConditionDateOnly _querySimpleDateOnly = queryCondition.getQueryConditionDateOnly();
							// Date-only values arrive as the condition's int value and use the
							// same LIST and RANGE mapping as data size.
							int value = condition.getIntValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleDateOnly.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionDateOnly.MatchMode.MATCHES : QueryConditionDateOnly.MatchMode.DOESNT_MATCH );
									_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.LIST );
									List<DateOnlyFieldValue> dsArr = _querySimpleDateOnly.getComparisonListValues();
									dsArr.add( new DateOnlyFieldValue(value) );
									_querySimpleDateOnly.setComparisonListValues( dsArr );
									break;
						        case GREATER_EQUAL:
						        	_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.MATCHES );
									_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
									_querySimpleDateOnly.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.DOESNT_MATCH );
									_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
									_querySimpleDateOnly.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.MATCHES );
									_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
									_querySimpleDateOnly.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_THAN:
						        	_querySimpleDateOnly.setMatchMode( QueryConditionDateOnly.MatchMode.DOESNT_MATCH );
									_querySimpleDateOnly.setComparisonMode( QueryConditionDateOnly.ComparisonMode.RANGE );
									_querySimpleDateOnly.setComparisonRangeFromValue( value ); 								
						            break;
							}
						}
						break;
						case 6: { // time only
							QueryConditionTimeOnly _querySimpleTimeOnly = queryCondition.getQueryConditionTimeOnly();
							// Time-only values follow the same LIST and RANGE mapping, using the
							// int value.
							int value = condition.getIntValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleTimeOnly.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionTimeOnly.MatchMode.MATCHES : QueryConditionTimeOnly.MatchMode.DOESNT_MATCH );
									_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.LIST );
									List<TimeOnlyFieldValue> dsArr = _querySimpleTimeOnly.getComparisonListValues();
									dsArr.add( new TimeOnlyFieldValue(value) );
									_querySimpleTimeOnly.setComparisonListValues( dsArr );
									break;
						        case GREATER_EQUAL:
						        	_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.MATCHES );
									_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
									_querySimpleTimeOnly.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.DOESNT_MATCH );
									_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
									_querySimpleTimeOnly.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.MATCHES );
									_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
									_querySimpleTimeOnly.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_THAN:
						        	_querySimpleTimeOnly.setMatchMode( QueryConditionTimeOnly.MatchMode.DOESNT_MATCH );
									_querySimpleTimeOnly.setComparisonMode( QueryConditionTimeOnly.ComparisonMode.RANGE );
									_querySimpleTimeOnly.setComparisonRangeFromValue( value ); 								
						            break;
							}
						}
						break;
						default: {
							QueryConditionInteger _querySimpleInteger = queryCondition.getQueryConditionInteger();			
							// Plain integers use the same mapping, with raw Integer values in the
							// comparison list.
							int value = condition.getIntValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleInteger.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionInteger.MatchMode.MATCHES : QueryConditionInteger.MatchMode.DOESNT_MATCH );
									_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.LIST );
									List<Integer> dsArr = _querySimpleInteger.getComparisonListValues();
									dsArr.add( value );
									_querySimpleInteger.setComparisonListValues( dsArr );
									break;
						        case GREATER_EQUAL:
						        	_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.MATCHES );
									_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
									_querySimpleInteger.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.DOESNT_MATCH );
									_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
									_querySimpleInteger.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.MATCHES );
									_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
									_querySimpleInteger.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_THAN:
						        	_querySimpleInteger.setMatchMode( QueryConditionInteger.MatchMode.DOESNT_MATCH );
									_querySimpleInteger.setComparisonMode( QueryConditionInteger.ComparisonMode.RANGE );
									_querySimpleInteger.setComparisonRangeFromValue( value ); 								
						            break;
							}
						}
					}
				}
				break;
				case Cumulus.FieldTypeDouble: { // real
					switch( fieldDef.getValueInterpretation() ) {
						case 2: { // resolution
							QueryConditionResolution _querySimpleResolution = queryCondition.getQueryConditionResolution();
							// Resolution values come from getDoubleValue and are wrapped in
							// ResolutionFieldValue for the comparison list.
							double value = condition.getDoubleValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleResolution.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionResolution.MatchMode.MATCHES : QueryConditionResolution.MatchMode.DOESNT_MATCH );
									_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.LIST );
									List<ResolutionFieldValue> dsArr = _querySimpleResolution.getComparisonListValues();
									dsArr.add( new ResolutionFieldValue(value) );
									_querySimpleResolution.setComparisonListValues( dsArr );
									break;
						        case GREATER_EQUAL:
						        	_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.MATCHES );
									_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
									_querySimpleResolution.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.DOESNT_MATCH );
									_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
									_querySimpleResolution.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.MATCHES );
									_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
									_querySimpleResolution.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_THAN:
						        	_querySimpleResolution.setMatchMode( QueryConditionResolution.MatchMode.DOESNT_MATCH );
									_querySimpleResolution.setComparisonMode( QueryConditionResolution.ComparisonMode.RANGE );
									_querySimpleResolution.setComparisonRangeFromValue( value ); 								
						            break;
							}
						}
						break;
						case 3: { // length in inch
							QueryConditionLengthInInch _querySimpleLengthInInch = queryCondition.getQueryConditionLengthInInch();
							// Length values are wrapped in LengthInInchFieldValue for the list.
							// Unlike the simple conversion, no session is needed to build them.
							double value = condition.getDoubleValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleLengthInInch.setMatchMode( QueryConditionLengthInInch.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleLengthInInch.setMatchMode( QueryConditionLengthInInch.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleLengthInInch.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionLengthInInch.MatchMode.MATCHES : QueryConditionLengthInInch.MatchMode.DOESNT_MATCH );
									_querySimpleLengthInInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.LIST );
									List<LengthInInchFieldValue> dsArr = _querySimpleLengthInInch.getComparisonListValues();
									dsArr.add( new LengthInInchFieldValue(value) );
									_querySimpleLengthInInch.setComparisonListValues( dsArr );
									break;
						        case GREATER_EQUAL:
						        	_querySimpleLengthInInch.setMatchMode( QueryConditionLengthInInch.MatchMode.MATCHES );
									_querySimpleLengthInInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
									_querySimpleLengthInInch.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	_querySimpleLengthInInch.setMatchMode( QueryConditionLengthInInch.MatchMode.DOESNT_MATCH );
									_querySimpleLengthInInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
									_querySimpleLengthInInch.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleLengthInInch.setMatchMode( QueryConditionLengthInInch.MatchMode.MATCHES );
									_querySimpleLengthInInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
									_querySimpleLengthInInch.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_THAN:
						        	_querySimpleLengthInInch.setMatchMode( QueryConditionLengthInInch.MatchMode.DOESNT_MATCH );
									_querySimpleLengthInInch.setComparisonMode( QueryConditionLengthInInch.ComparisonMode.RANGE );
									_querySimpleLengthInInch.setComparisonRangeFromValue( value ); 								
						            break;
							}
						}
						break;
						default: {
							QueryConditionDouble _querySimpleDouble = queryCondition.getQueryConditionDouble();			
							// Plain reals store boxed Double values in the comparison list.
							double value = condition.getDoubleValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleDouble.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionDouble.MatchMode.MATCHES : QueryConditionDouble.MatchMode.DOESNT_MATCH );
									_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.LIST );
									List<Double> dsArr = _querySimpleDouble.getComparisonListValues();
									dsArr.add( Double.valueOf(value) );
									_querySimpleDouble.setComparisonListValues( dsArr );
									break;
						        case GREATER_EQUAL:
						        	_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.MATCHES );
									_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
									_querySimpleDouble.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.DOESNT_MATCH );
									_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
									_querySimpleDouble.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.MATCHES );
									_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
									_querySimpleDouble.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_THAN:
						        	_querySimpleDouble.setMatchMode( QueryConditionDouble.MatchMode.DOESNT_MATCH );
									_querySimpleDouble.setComparisonMode( QueryConditionDouble.ComparisonMode.RANGE );
									_querySimpleDouble.setComparisonRangeFromValue( value ); 								
						            break;
							}
						}					
					}			
				}
				break;
				case Cumulus.FieldTypeDate: { // date and time
					QueryConditionDate _querySimpleDate	= queryCondition.getQueryConditionDate();	
					// The int value counts seconds and is turned into milliseconds for Date, so
					// 86400 gives one day after the epoch.
					int value							= condition.getIntValue();

					// A non-empty string value marks a named or relative range boundary instead of
					// a fixed time.
					String stringValue					= condition.getStringValue();
					
					switch( operation ) {
						case HAS_VALUE:
							_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.HAS_VALUE );
							break;
						case HAS_NO_VALUE:
							_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.HAS_NO_VALUE );
							break;
						case LESS_THAN:
							if( !Str.isEmpty( stringValue ) ) {
								// The string form is the start of a two-condition range. The next
								// condition in the group supplies the end, and this call consumes
								// it from the iterator.
								parseDateStringCondition(iter, _querySimpleDate, stringValue);		
							}
							else {
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.DOESNT_MATCH );
								_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
								// Multiplying by 1000L widens to long first, so a seconds value
								// such as 2,000,000,000 does not overflow int on the way to
								// milliseconds.
								_querySimpleDate.setComparisonModeDateTimeFromValue( new Date( value * 1000L ) );
							}			            
							break;
						// LESS_EQUAL and GREATER_THAN read only the int value; they do not look at
						// a string value.
						case LESS_EQUAL:
				        	_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.MATCHES );
							_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
							_querySimpleDate.setComparisonModeDateTimeToValue( new Date( value * 1000L ) ); 
				            break;
						case GREATER_EQUAL:
							if( !Str.isEmpty( condition.getStringValue() ) ) {
								parseDateStringCondition(iter, _querySimpleDate, stringValue);	
							}
							else {
								_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.MATCHES );
								_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
								_querySimpleDate.setComparisonModeDateTimeFromValue( new Date( value * 1000L ) );																					
							}							
				            break;
						case GREATER_THAN:
				        	_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.DOESNT_MATCH );
							_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.DATE_TIME );
							_querySimpleDate.setComparisonModeDateTimeToValue( new Date( value * 1000L ) ); 
				            break;
					}
					
				}
				break;
				case Cumulus.FieldTypeBinary: { // joined string
					// Only the related master and sub asset fields are converted. Other binary
					// fields are appended with their field and table only.
					if( fieldDef.getFieldUID().equals( GUID.UID_REC_RELATED_MASTER_ASSETS ) || fieldDef.getFieldUID().equals( GUID.UID_REC_RELATED_SUB_ASSETS ) ) {
						
						QueryConditionAssetXRef _querySimpleAssetXRef = queryCondition.getQueryConditionAssetXRef();
						String value = condition.getStringValue();
						
						switch( operation ) {
							case HAS_VALUE:
								_querySimpleAssetXRef.setMatchMode( QueryConditionAssetXRef.MatchMode.HAS_VALUE );
								break;
							case HAS_NO_VALUE:
								_querySimpleAssetXRef.setMatchMode( QueryConditionAssetXRef.MatchMode.HAS_NO_VALUE );
								break;
							case EQUAL:
							case NOT_EQUAL:
								// EQUAL and NOT_EQUAL add the GUID to the relation set read back
								// from the condition, so repeated conditions collect several
								// assets.
								_querySimpleAssetXRef.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionAssetXRef.MatchMode.CONTAINS : QueryConditionAssetXRef.MatchMode.DOESNT_CONTAIN );
								Set<GUID> relationDataAsset = _querySimpleAssetXRef.getRelationIDValues();
								try {
									relationDataAsset.add( new GUID(value) );
								}
								catch(Exception ex) {
									// A value that is not a GUID is reported and skipped, and the
									// unchanged set is written back.
									ex.printStackTrace();
								}					
								_querySimpleAssetXRef.setRelationIDValues( relationDataAsset );
							break;
						}
					}
				}
				break;
				case Cumulus.FieldTypeEnum: { // string enum
					switch( fieldDef.getValueInterpretation() ) {
						case 8: { // label
							QueryConditionLabel _querySimpleLabel = queryCondition.getQueryConditionLabel();
							// Labels, ratings and other enums all take the condition's int value
							// as an enum ID.
							int value							= condition.getIntValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleLabel.setMatchMode( QueryConditionLabel.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleLabel.setMatchMode( QueryConditionLabel.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleLabel.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionLabel.MatchMode.CONTAINS : QueryConditionLabel.MatchMode.DOESNT_CONTAIN );
									List<Integer> labelValsArray = _querySimpleLabel.getEnumIDListValues();
									// Equality conditions add IDs to the existing list, and the
									// last one decides between CONTAINS and DOESNT_CONTAIN.
									labelValsArray.add( value );
									_querySimpleLabel.setEnumIDListValues( labelValsArray );
								break;
							}							
						}
						break;
						case 9: { // rating
							QueryConditionRating _querySimpleRating = queryCondition.getQueryConditionRating();
							// Ratings use the int value as the threshold for the range operations,
							// which filter the field's list of enum IDs.
							int value = condition.getIntValue();
							
					        // Get all possible ratings and adjust them to the current condition
					        List <Integer> inRangeRatings = fieldDef.getStringEnumIDs();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleRating.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionRating.MatchMode.CONTAINS : QueryConditionRating.MatchMode.DOESNT_CONTAIN );
									List<Integer> ratingValsArray = _querySimpleRating.getEnumIDListValues();
									ratingValsArray.add( value );
									_querySimpleRating.setEnumIDListValues( ratingValsArray );
								break;
								case LESS_THAN:
									// Less than keeps IDs below the value. With IDs 1 to 5 and
									// value 1 nothing is left, and that result is stored as
									// HAS_NO_VALUE.
									Iterator<Integer> lessThanIter = inRangeRatings.iterator();
									while( lessThanIter.hasNext() ) {
										Integer curInt = lessThanIter.next();
										if( curInt >= value ) {
											lessThanIter.remove();
										}
									}
									if( inRangeRatings.isEmpty() ) {
										// Special case, no rating is below this value
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.HAS_NO_VALUE );
									} else {
										_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
										_querySimpleRating.setEnumIDListValues( inRangeRatings );										
									}									
								break;
								case LESS_EQUAL:
									// The other three range operations filter the same way,
									// keeping IDs up to, from or above the value. They store even
									// an empty result as CONTAINS.
									Iterator<Integer> lessEqualThanIter = inRangeRatings.iterator();
									while( lessEqualThanIter.hasNext() ) {
										Integer curInt = lessEqualThanIter.next();
										if( curInt.intValue() > value ) {
											lessEqualThanIter.remove();
										}
									}
									_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
									_querySimpleRating.setEnumIDListValues( inRangeRatings );										
								break;
								case GREATER_EQUAL:
									Iterator<Integer> greaterEqualThanIter = inRangeRatings.iterator();
									while( greaterEqualThanIter.hasNext() ) {
										Integer curInt = greaterEqualThanIter.next();
										if( curInt.intValue() < value ) {
											greaterEqualThanIter.remove();
										}
									}
									_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
									_querySimpleRating.setEnumIDListValues( inRangeRatings );										
								break;
								case GREATER_THAN:
									Iterator<Integer> GreaterThanIter = inRangeRatings.iterator();
									while( GreaterThanIter.hasNext() ) {
										Integer curInt = GreaterThanIter.next();
										if( curInt.intValue() <= value ) {
											GreaterThanIter.remove();
										}
									}
									_querySimpleRating.setMatchMode( QueryConditionRating.MatchMode.CONTAINS );
									_querySimpleRating.setEnumIDListValues( inRangeRatings );										
								break;
								
							}
						}			
						
						break;
						default: {
							// All other String Enums
							QueryConditionStringEnum _querySimpleStringEnum = queryCondition.getQueryConditionStringEnum();
							// Other enums store the int value directly as the enum ID. No range
							// operation is mapped for them.
							int value = condition.getIntValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleStringEnum.setMatchMode( QueryConditionStringEnum.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleStringEnum.setMatchMode( QueryConditionStringEnum.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleStringEnum.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionStringEnum.MatchMode.CONTAINS : QueryConditionStringEnum.MatchMode.DOESNT_CONTAIN );
									List<Integer> stringEnumValsArray = _querySimpleStringEnum.getEnumIDListValues();
									stringEnumValsArray.add( value );
									_querySimpleStringEnum.setEnumIDListValues( stringEnumValsArray );
								break;
							}							
						}
					}
				}
				break;
				case Cumulus.FieldTypeLong: { // long integer
					switch( fieldDef.getValueInterpretation() ) {
						case 4: { // data size
							QueryConditionDataSizeLong _querySimpleDataSizeLong = queryCondition.getQueryConditionDataSizeLong();
							// Long data sizes read getLongValue, so values beyond the int range
							// are kept.
							long value = condition.getLongValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleDataSizeLong.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionDataSizeLong.MatchMode.MATCHES : QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH );
									_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.LIST );
									List<DataSizeFieldValue> dsArr = _querySimpleDataSizeLong.getComparisonListValues();
									dsArr.add( new DataSizeFieldValue(value) );
									_querySimpleDataSizeLong.setComparisonListValues( dsArr );
									break;
						        case GREATER_EQUAL:
						        	_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.MATCHES );
									_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
									_querySimpleDataSizeLong.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH );
									_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
									_querySimpleDataSizeLong.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.MATCHES );
									_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
									_querySimpleDataSizeLong.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_THAN:
						        	_querySimpleDataSizeLong.setMatchMode( QueryConditionDataSizeLong.MatchMode.DOESNT_MATCH );
									_querySimpleDataSizeLong.setComparisonMode( QueryConditionDataSizeLong.ComparisonMode.RANGE );
									_querySimpleDataSizeLong.setComparisonRangeFromValue( value ); 								
						            break;
							}
						}
						break;
						default: {
							QueryConditionLong _querySimpleLong = queryCondition.getQueryConditionLong();			
							// Plain longs store boxed Long values in the comparison list.
							long value = condition.getLongValue();
							
							switch( operation ) {
								case HAS_VALUE:
									_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.HAS_VALUE );
									break;
								case HAS_NO_VALUE:
									_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.HAS_NO_VALUE );
									break;
								case EQUAL:
								case NOT_EQUAL:
									_querySimpleLong.setMatchMode( operation == FindOperation.EQUAL ? QueryConditionLong.MatchMode.MATCHES : QueryConditionLong.MatchMode.DOESNT_MATCH );
									_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.LIST );
									List<Long> dsArr = _querySimpleLong.getComparisonListValues();
									dsArr.add( Long.valueOf(value) );
									_querySimpleLong.setComparisonListValues( dsArr );
									break;
						        case GREATER_EQUAL:
						        	_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.MATCHES );
									_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
									_querySimpleLong.setComparisonRangeFromValue( value ); 
						            break;
						        case GREATER_THAN:
						        	_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.DOESNT_MATCH );
									_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
									_querySimpleLong.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_EQUAL:
						        	_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.MATCHES );
									_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
									_querySimpleLong.setComparisonRangeToValue( value ); 
						            break;
						        case LESS_THAN:
						        	_querySimpleLong.setMatchMode( QueryConditionLong.MatchMode.DOESNT_MATCH );
									_querySimpleLong.setComparisonMode( QueryConditionLong.ComparisonMode.RANGE );
									_querySimpleLong.setComparisonRangeFromValue( value ); 								
						            break;
							}
						}					
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Turns a start and an end boundary string into a static or custom date range on the
	 * condition. A static range must match both strings exactly. Otherwise each CustomRangeUnit is
	 * tried in declaration order, forward first and then backward, and the first unit that matches
	 * wins.
	 */
	private static void parseDateStringCondition(Iterator<Condition> iter, QueryConditionDate _querySimpleDate, String stringValue) {
		// A string based date range consists of two conditions, the start and the end of the range;
		// only ranges matching a static or custom range are accepted
		if( !iter.hasNext() ) {
			// A start boundary with no following condition cannot form a range, so it throws.
			throw new InvalidArgumentException("Needs to have upper and lower limit for string based date queries");
		}
		
		// Reading the end condition here advances the caller's iterator past it.
		Condition conditionEndRange		= iter.next();
		String stringValueEndRange		= conditionEndRange.getStringValue();
		
		boolean foundCondition			= false;
		
		// Find if we match a static range
		for( StaticRange sRange : StaticRange.values() ) {
			// Both boundary strings must equal the static range's own start and end strings.
			if( sRange.getStartRange().equals( stringValue ) && sRange.getEndRange().equals( stringValueEndRange ) ) {
				_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.MATCHES );
				_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.STATIC_RANGE );
				_querySimpleDate.setComparisonModeStaticRange( sRange );
				foundCondition = true;
				break;
			}
		}
		
		// Use a second approach if we did not find a matching static range; try to find matching custom range
		if( !foundCondition ) {
			for( CustomRangeUnit cRangeNodes : CustomRangeUnit.values() ) {
				// The code treats Integer.MIN_VALUE from the matchers as no match, so any other
				// result is an amount.
				int cRangeAmount			= cRangeNodes.matchesEndRangeForward(stringValueEndRange);
				if( cRangeNodes.matchesStartRangeForward(stringValue) && cRangeAmount != Integer.MIN_VALUE ) {
					_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.MATCHES );
					_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.CUSTOM_RANGE );
					_querySimpleDate.setComparisonModeCustomRangeDirection( QueryConditionDate.CustomRangeDirection.FORWARD );
					// Forward ranges store one less than the amount matched on the end boundary,
					// so a match of 3 is saved as 2. Backward ranges below store the start
					// amount unchanged.
					_querySimpleDate.setComparisonModeCustomRangeAmount( cRangeAmount - 1 );
					_querySimpleDate.setComparisonModeCustomRangeUnit( cRangeNodes );
					foundCondition = true;
					break;
				} 
				else {
					// The backward test takes its amount from the start boundary and only checks
					// that the end boundary matches.
					cRangeAmount = cRangeNodes.matchesStartRangeBackward(stringValue);
					if( cRangeNodes.matchesEndRangeBackward(stringValueEndRange) && cRangeAmount != Integer.MIN_VALUE ) {
						_querySimpleDate.setMatchMode( QueryConditionDate.MatchMode.MATCHES );
						_querySimpleDate.setComparisonMode( QueryConditionDate.ComparisonMode.CUSTOM_RANGE );
						_querySimpleDate.setComparisonModeCustomRangeDirection( QueryConditionDate.CustomRangeDirection.BACKWARDS );
						_querySimpleDate.setComparisonModeCustomRangeAmount( cRangeAmount );
						_querySimpleDate.setComparisonModeCustomRangeUnit( cRangeNodes );
						foundCondition = true;
						break;					
					}
				}
			}
		}
		
		// We did not find a matching condition
		if( !foundCondition ) {
			// Boundaries that fit no static or custom range throw, which makes the whole advanced
			// conversion return false.
			throw new InvalidArgumentException("Unable to parse string based date query.");
		}
	}
	
	/**
	 * Joins two operand strings with one space and drops an empty side: ("", "b") gives "b", ("a",
	 * "") gives "a", and ("a", "b") gives "a b".
	 */
	private static String combineStringValues(String oldStr, String newStr) {
		if(Str.isEmpty(oldStr)) {
			return newStr;
		}
		if(Str.isEmpty(newStr)) {
			return oldStr;
		}
		StringBuilder stringBuffer = new StringBuilder(oldStr);
		stringBuffer.append(' ');
		stringBuffer.append(newStr);
		return stringBuffer.toString();
	}

	/**
	 * Parses an IQuery retrieving all SimpleQuery Conditions within it. Any
	 * ComplexQuery details are destroyed.
	 * 
	 */
	private static void getIQueryConditions(IQuery complexQuery, List<List<Condition>> conditions, int level) {
		// Only SimpleQuery nodes at level 0 or 1 are collected. One nested under two ComplexQuery
		// levels throws, and any other IQuery kind is passed over.
		if (complexQuery instanceof SimpleQuery) {
			SimpleQuery simpleQuery = (SimpleQuery)complexQuery;
			
			if (level > 1)
				throw new InvalidArgumentException("Invalid Complex Query Hierarchy");

			// The conditions are copied into a new list, so the group can be iterated and consumed
			// without touching the SimpleQuery's own list.
			conditions.add(new ArrayList<Condition>(simpleQuery.getConditions()));
		}
		else if (complexQuery instanceof ComplexQuery) {
			ComplexQuery complexQueryNode = (ComplexQuery)complexQuery;
			// Children are visited in order, so the groups keep the query's left-to-right order.
			for (IQuery iQuery : complexQueryNode.getSubQueries())
				getIQueryConditions(iQuery, conditions, level + 1);
		}
	}
	
	/**
	 * Prints an IQuery tree to standard output for debugging, indenting each condition line by two
	 * spaces per level.
	 */
	private static void dumpIQuery(IQuery complexQuery, int level) {
		StringBuilder stringBuffer = new StringBuilder();
		for (int x = 0; x < level; x++)
			stringBuffer.append("  ");
		
		if (complexQuery instanceof SimpleQuery) {
			SimpleQuery simpleQuery = (SimpleQuery)complexQuery;
			// The brackets are printed without indentation; only the condition lines carry the
			// level's spaces.
			System.out.println("[");
			for (Condition condition : simpleQuery.getConditions()) {
				System.out.print(stringBuffer.toString());
				System.out.println(condition);
			}
			System.out.println("]");
		}
		else if (complexQuery instanceof ComplexQuery) {
			ComplexQuery complexQueryNode = (ComplexQuery)complexQuery;
			// Nested queries print one level deeper, and nodes of any other kind print nothing.
			for (IQuery iQuery : complexQueryNode.getSubQueries())
				dumpIQuery(iQuery, level + 1);
		}
	}
}
