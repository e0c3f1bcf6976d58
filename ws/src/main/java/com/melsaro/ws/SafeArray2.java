/*
 * Wraps a native SAFEARRAY handle held in ptr; every instance method forwards ptr to a static
 * native call. An instance either creates a new native array through its public constructors or
 * wraps an existing handle through AttachArray. Reads return VARIANT elements as Variant2
 * temporaries or BSTR elements as Strings; the bulk readers turn each Variant2 into a Java object
 * and dispose it right away. All reads must happen before dispose, which releases the handle and
 * sets ptr to 0.
 */
package com.melsaro.ws;

/**
*  Wrapper over a native SAFEARRAY whose elements are VARIANT or BSTR values.
*/
public class SafeArray2
{

	
	/**
	 * Native handle of the array; 0 means no array, both after the private constructor and after
	 * dispose.
	 */
	int ptr;
	
	private static native int  CreateArray0(int cols);
	
	private static native int CreateArray1(int rows, int cols);

	private static native int getElement0(int ptrThis, int vt, int index);
	private static native int getElement1(int ptrThis, int vt, int row, int col);
	private static native int getElement2(int ptrThis, int vt, int[] indices);
	
	private static native int getDim0(int ptrThis);
	
	private static native int getLBound0(int ptrThis, int dim);
	private static native int getUBound0(int ptrThis, int dim);
	
	static private native void dispose0(int ptrThis); 
	
	private static native void  setElement0(int ptrThis, int vt, int index); 
	private static native void  setElement1(int ptrThis, int vt, int row, int col); 
	private static native void  setElement2(int ptrThis, int vt, int[] indices); 
	
	private static native int rows0(int ptrThis);
	private static native int cols0(int ptrThis);
	
	private static native short getVartype(int ptrThis);
	private static native String getBSTR(int ptrThis, int index);
	
	private static native void setBool(int ptrThis, boolean varBool, int i);
	private static native void setBool2(int ptrThis, boolean varBool, int i, int j);
	
	/**
	 * Wraps an existing native handle without allocating; the wrapper's owner releases it with
	 * dispose once done, as ReplayData does right after reading the contents.
	 */
	static SafeArray2 AttachArray(int ptr)
	{
		SafeArray2 sa = new SafeArray2();
		sa.ptr = ptr;
		return sa;
	}
	
	
	private SafeArray2()
	{
		ptr = 0;
	}
	
	
	public SafeArray2(int cols)
	{
		ptr = CreateArray0(cols);
	}
	
	public SafeArray2(int rows, int cols)
	{
		ptr = CreateArray1(rows, cols);
	}

	public void getElement(Variant2 vt, int index)
	{
		getElement0(ptr, vt.ptr, index);
	}


	/**
     * Returns the element at a speciffic position. For now we support VARIANT and 
     * BSTR types of elements.
     * @param index The index of the item in the array we are interested in.
     * @return The needed element
     */
	public Object getElementAt(int index)
	{
		// The element type comes from the array itself, so it is the same for every index; any
		// type other than VARIANT or BSTR throws.
		short type = getVartype(ptr);
    	switch(type)
    	{
    		case Variant2.VT_VARIANT:
				// The Variant2 returned here must be disposed by the caller; if the native read
				// throws, it is disposed before rethrowing so its handle is not leaked.
				Variant2 vt = new Variant2();
				try {
				    getElement0(ptr, vt.ptr, index);
				    return vt;
				}
				catch(RuntimeException e) {
					vt.dispose();
					throw e;
				}
    		case Variant2.VT_BSTR:
    		    return getBSTR(ptr, index);
    	}
        throw new RuntimeException("Unknown Safearray element type: " + type);
	}


	
	public void getElement(Variant2 vt, int index1, int index2)
	{
		getElement1(ptr, vt.ptr, index1, index2);
	}

 	/**
 	 * Returns a new Variant2 that the caller must dispose; a failed read disposes it before
 	 * rethrowing.
 	 */
 	public Variant2 getElement(int index1, int  index2)
	{
		Variant2 vt = new Variant2();
		try {
		    getElement1(ptr, vt.ptr, index1, index2);
		    return vt;
		}
		catch(RuntimeException e) {
			vt.dispose();
			throw e;
		}
	}

	
	
	public void getElement(Variant2 vt, int[] indices)
	{
		getElement2(ptr, vt.ptr, indices);
	}
	

	public Variant2 getElement(int indices[])
	{
		Variant2 vt = new Variant2();
		try {
		    getElement2(ptr, vt.ptr, indices);
		    return vt;
		}
		catch(RuntimeException e) {
			vt.dispose();
			throw e;
		}
	}

	public void copyBoolArray(boolean[] var)
	{
		for (int i = 0; i < var.length; i++)
		{
			setBool(ptr, var[i], i);
		}
	}
	
	public void copyBoolArray2(boolean[][] var)
	{
		// Copies only columns 0 and 1 of each row, so every row must hold at least two values or
		// indexing throws.
		for (int i = 0; i < var.length; i++)
		{
			setBool2(ptr, var[i][0], i, 0);
			setBool2(ptr, var[i][1], i, 1);
		}
	}

	public Object[] getAsArray()
	{
	    // Stays null when no native array is held.
	    Object[] res = null;
		if (ptr != 0)
		{
		    // The count comes from dimension 1 bounds, for example lower 0 and upper 2 give 3;
		    // getElementAt then receives the loop index 0 to count-1 as given.
		    int iCount = getUBound(1) - getLBound(1) + 1;
			res = new Object[iCount];
			for (int i = 0; i < iCount; i++ )
			{
		        Object o = getElementAt(i);
		        
		        if (o instanceof Variant2)
		        {
		            // Converting and then disposing each Variant2 frees its native memory as the
		            // loop goes, so the result holds only Java objects.
		            res[i] = ((Variant2)o).toObject();
		            ((Variant2)o).dispose();
		        }
		        else
		        	res[i] = o;
			}
		}
		
		return res;
	}

	public void setElement(Variant2 var, int index)
	{
		setElement0(ptr, var.ptr, index);
	}

	public void setElement(Variant2 var, int row, int col)
	{
		setElement1(ptr, var.ptr, row, col);
	}

	public void setElement(Variant2 var, int[] indices)
	{
		setElement2(ptr, var.ptr, indices);
	}
	
	public Object[] toArray()
	{
		Object element;

		int dim = getDim();
		switch(dim)
		{
			case 1:
		    {
				// Indices are offset by the lower bound: lower 1, upper 3 gives size 3, and
				// indices 1, 2, 3 go into slots 0, 1, 2.
				int lBound = getLBound(1);
				int size = getUBound(1) - lBound + 1;

				Object[] array = new Object[size];
				for (int i = 0; i < size; i++)
				{
					element = getElementAt(lBound + i);
					
					if (element instanceof Variant2)
					{
						array[i] = ((Variant2)element).toObject();
						((Variant2)element).dispose();
					}
					else
						array[i] = element;
				}
				return array;
		    }
			case 2:
		    {
				int lBound1 = getLBound(1);
				int size1 = getUBound(1) - lBound1 + 1;
				int lBound2 = getLBound(2);
				int size2 = getUBound(2) - lBound2 + 1;

				Object[][] array = new Object[size1][size2];
				for (int i = 0; i < size1; i++)
		    	{
					Object[] array2 = array[i];
					for (int j = 0; j < size2; j++)
					{
						// The native read receives the dimension 2 index first and the dimension 1
						// index second, while the result is indexed [dim1][dim2].
						Variant2 vtElement = getElement(lBound2+j, lBound1+i);
						array2[j] = vtElement.toObject();
						vtElement.dispose();
					}
		    	}
				return array;
		    }
			default:
		        // Only one- and two-dimensional arrays are converted.
		        throw new RuntimeException("Unsupported Dimension for SafeArray2: " + 
		            dim);
		}
	}
	
	public int getDim()
	{
		return getDim0(ptr);
	}

	public int getLBound(int dim) 
	{
		return getLBound0(ptr, dim);
	}
	
	public int getUBound(int dim)
	{	
		return getUBound0(ptr, dim);
	}
	
	public int rows()
	{
		return rows0(ptr);
	}	
	
	public int cols()
	{
		return cols0(ptr);
	}	
	
	public void dispose()
	{
		// Setting ptr to 0 makes a second dispose a no-op.
		if (ptr != 0)
		{
			dispose0(ptr);
			ptr = 0;
		}
	}
	
	
	
}
