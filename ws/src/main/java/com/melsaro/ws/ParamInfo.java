package com.melsaro.ws;

import java.util.Vector;

/**
 * This class represents one Web Service parameter/type
 */
public class ParamInfo
{
	
	private String Namespace;
	private String Name;
	private int Type;
	private int Direction;
   	private String TypeName;

	private Vector EnumValues;

	private String EnumTypeName;

	/**
	 * @return The parameter name
	*/
	public String  getName()
	{
		return Name;
	}

	public void  setName(String _Name)
	{
		Name = _Name;
	}

	public int  getType()
	{
		return Type;
	}

	public void  setType(int _Type)
	{
		Type = _Type;
	}

    /**
    * Set the direction of the parameter
    */
	public void  setDirection(int _Direction)
    {
        Direction = _Direction;
    }



	public int  getDirection()
	{
		return Direction;
	}


	/**
	* @return The type name of the param
	*/
	
	public String  getTypeName()
	{
		return TypeName;
	}

	/**
    * Splits the type name on '>' and stores the first non-empty part,
	* or the whole name if there is none.
	*/
	
	public void  setTypeName(String _TypeName)
	{
		String sNameParts[];
		// split takes a regex in which '>' is literal, and trailing empty parts are dropped:
		// "ns>T" gives "ns", ">T" gives "T", and ">>" splits to nothing and is kept whole. A null
		// name throws.
		sNameParts = _TypeName.split(">");
		if (sNameParts.length > 0)
		{
			int i=0;
			do
			{
				if (sNameParts[i].length() != 0)
				{
					TypeName = sNameParts[i];
					return;
				}

				i++;
			} while (i < sNameParts.length);
		}

		// Reached when every part is empty, so the name is stored unchanged.
		TypeName = _TypeName;
	}
	
	
	
	public String  getNamespace()
	{
	    return Namespace;
	}
	
	
	public void  setNamespace(String _namespace)
	{
	    Namespace = _namespace;
	}


	/**
	 * Set the enumeration values (if the param is enum type)
     * @param _EnumValues - vector containing the values
	*/
	
	public void  setEnumValues(Vector _EnumValues)
	{
	   EnumValues = _EnumValues;
	}

	/**
	 * @return The Enumeration values
	*/
	public Vector  getEnumValues()
	{
		return EnumValues;
	}

	/**
	 * @return the enumeration type name
	*/
	public String  getEnumTypeName()
	{
		return EnumTypeName;
	}


	public void  setEnumTypeName(String _EnumTypeName)
	{
		EnumTypeName = _EnumTypeName;
	}

}
