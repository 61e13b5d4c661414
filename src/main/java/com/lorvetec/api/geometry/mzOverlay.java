package com.lorvetec.api.geometry;

/**
 * Geometries go in under integer IDs, Execute runs with a tolerance, and results are read per ID.
 */
public class mzOverlay
{

	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	public mzOverlay()
	{
		m_ptr = mzOverlay_Create();
		m_bDispose = true;
	}

	// Native resources are released by dispose(), not here.
	@Override
	protected void finalize()
	{
	}

	/**
	* <!--该方法主要用于获取该接口对象的指针-->
	* <p>Definition</p>
	* Gets the pointer HANDLE.
	*/
	public final long GetHandle()
	{
		return m_ptr;
	}

	/**
	* <!--该方法主要用于释放对象-->
	* <p>Definition</p>
	* Releases the object.
	*/
	public void dispose()
	{
		dispose(true);
	}
	/**
	* <!--该方法主要用于释放对象资源-->
	* <p>Definition</p>
	* Releases the native object resources.
	*/
	protected void dispose(boolean disposing)
	{
		// Repeat calls do nothing. If SetDispose(false) was called first, the native object is
		// kept and m_ptr stays set.
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzOverlay_Destory(m_ptr);
				m_ptr = 0;
			}

			m_disposed = true;
		}
	}



	/**
	* <!--该方法主要用于设置dispose-->
	* <p>Definition</p>
	* Sets dispose.
	* 
	* bDispose
	* bool.
	*/
	public void SetDispose(boolean bDispose)
	{
		// This has effect only before dispose(). Once disposed, the flag is no longer read.
		m_bDispose = bDispose;
	}

	//***Basic operation***//

	/**
	* <p>Definition</p>
	* Adds overlay geometry.
	* 
	* pGeo
	* Spatial object
	* 
	* nID
	* Object ID.
	*/
	public void AddOverlayGeometry(mzGeometry pGeo, int nID)
	{
		// pGeo must not be null. Its handle is read here, so a null throws NullPointerException.
		mzOverlay_AddOverlayGeometry(m_ptr, pGeo.GetHandle(), nID);
	}

	/**
	* <p>Definition</p>
	* Adds reference geometry.
	* 
	* pGeo
	* Spatial object
	* 
	* nID
	* Object ID.
	*/
	public void AddReferenceGeometry(mzGeometry pGeo, int nID)
	{
		mzOverlay_AddReferenceGeometry(m_ptr, pGeo.GetHandle(), nID);
	}

	/**
	* <p>Definition</p>
	* Begins to overlay.
	* 
	* dbTolerance
	* Tolerance.
	*/
	public void Execute(double dbTolerance)
	{
		mzOverlay_Execute(m_ptr, dbTolerance);
	}

	/**
	* <!--该方法主要用于获取一个OverlayInfo-->
	* <p>Definition</p>
	* Gets an OverlayInfo.
	* 
	* nID
	* OverlayGeometry ID.
	* 
	* pSet
	* GeometrySet.
	*/
	public int[] GetOneOverlayInfo(int nID,mzGeometrySet pSet)
	{
		// A null set returns null without native code. Otherwise the array comes straight from
		// native code.
		if(null == pSet) return null;

		return mzOverlay_GetOneOverlayInfo(m_ptr, nID, pSet.GetHandle());
	}

	//Construction       ( Create)/(Destory)
	private static native long mzOverlay_Create();
	private static native void mzOverlay_Destory(long ovl);

	//Basic Operation   (AddOverlayGeometry)/(AddReferenceGeometry) / (Execute)/(GetOneOverlayInfo)
	private static native void mzOverlay_AddOverlayGeometry(long ovl, long pGeo, int nID);
	private static native void mzOverlay_AddReferenceGeometry(long ovl, long pGeo, int nID);
	private static native void mzOverlay_Execute(long ovl, double dbTolerance);
	private static native int[] mzOverlay_GetOneOverlayInfo(long ovl, int nID,long pSet);

}
