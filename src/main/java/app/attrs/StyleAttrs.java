/*
 * Holds five public constant tables of integer identifiers, one per named group. The class is
 * abstract and declares nothing else, so the tables are only read through its static fields.
 */
package app.attrs;

public abstract class StyleAttrs
{
	public final static int[] attr_map_GoogleMapOptions = {0x10101a5, 0x101031f, 0x1010647, 0x7f04002b, 0x7f04010e};
	public final static int[] attrCamera = {0x7f0400ea, 0x7f0400eb, 0x7f0400ec, 0x7f0400ed, 0x7f0400ee, 0x7f0400ef, 0x7f0400f0};
	public final static int[] attrUiSettings = {0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f0400e8, 0x7f0400f1, 0x7f0400f2, 0x7f0400f3, 0x7f040237};
	public final static int[] aoi_vmap_Compass = {0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4, 0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513};
	public final static int[] aoi_vmap_Marker = {0x10101a5, 0x1010514};
}
