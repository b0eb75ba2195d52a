/*
 * Decides from a search field's type and operator whether its condition is a negated one: five
 * negative operators on three field info types, and ISEMPTY on the asset type property.
 */
package com.sysavio.metadatamanager.searchimpl.util;

import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.FieldInfo;
import com.sysavio.metadatamanager.search.ListFieldInfo;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.metadatamanager.search.MetadataValueFieldInfo;
import com.sysavio.metadatamanager.search.PropertyValueField;
import com.sysavio.metadatamanager.search.RangeFieldInfo;
import com.sysavio.metadatamanager.search.SearchField;

public class SQLQueryOperatorHelper
{
	public boolean invertOperator ( SearchField field )
	{
		LogicalOperator operator = null;
		// Only the three FieldInfo subtypes below expose an operator here; any other FieldInfo
		// leaves operator null and gets false.
		if ( field instanceof FieldInfo )
		{
			if (field instanceof ListFieldInfo) 
			{
				operator = ((ListFieldInfo) field).getOperator();
			}
			else if (field instanceof RangeFieldInfo) 
			{
				operator = ((RangeFieldInfo) field).getOperator();
			}
			else if (field instanceof MetadataValueFieldInfo) 
			{
				operator = ((MetadataValueFieldInfo) field).getOperator();
			}
	
			// Catch all
			if ( operator == null ) return false;
	
			// Exactly five operators count as negative; for example, a ListFieldInfo with
			// DOESNOTSTARTWITH returns true, while one with any other operator returns false.
			return (operator.equals( LogicalOperator.DOESNOTCONTAIN ) || operator.equals( LogicalOperator.DOESNOTCONTAINUNPARSABLE ) || operator.equals( LogicalOperator.DOESNOTENDWITH ) || operator.equals( LogicalOperator.DOESNOTSTARTWITH ) || operator.equals( LogicalOperator.ISEMPTY ));		
		}
		else if ( field instanceof PropertyValueField )
		{
			// ASSET_TYPE is inverted only for ISEMPTY
			if ( ((PropertyValueField) field).getName().equals( AssetSearchKey.ASSET_TYPE.toString() ) )
			{
				if ( ((PropertyValueField) field).getOperator() == LogicalOperator.ISEMPTY )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else
		{
			// Fields that are neither FieldInfo nor PropertyValueField are never inverted.
			return false;
		}
				
	}
}
