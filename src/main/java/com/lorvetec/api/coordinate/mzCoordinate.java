package com.lorvetec.api.coordinate;

// Computes datum transformation parameters from pairs of points known in two systems.
public class mzCoordinate
{
	// Unlocks the calculations of the native library.
	public void Password(long key1, long key2)
	{
		mzCoordinate_Password(key1, key2);
	}

	/**
	 * Three translation parameters {dx, dy, dz} from point pairs in Gauss-Krüger coordinates with the
	 * zone number before x. xyz1/xyz2: x, y, z of each point in the source and target system; a/f:
	 * semi-major axis and inverse flattening of each ellipsoid; width: 3 or 6 degree zones.
	 */
	public double[] CalculateByXY(double[] xyz1, double[] xyz2, int count, double a1, double f1,
			double a2, double f2, int width, int zone)
	{
		return mzCoordinate_CalculateByXY(xyz1, xyz2, count, a1, f1, a2, f2, width, zone);
	}

	private native void mzCoordinate_Password(long key1, long key2);
	private native double[] mzCoordinate_CalculateByXY(double[] xyz1, double[] xyz2, int count,
			double a1, double f1, double a2, double f2, int width, int zone);
}
