/*
 * Abstract base for a renderable visual that keeps display state (visibility, lighting, opacity,
 * color range and ramp, render mode, draw plane, data source and transform) and sends geometry out
 * through abstract On* callbacks that each subclass implements. Build picks display-list or
 * immediate-mode building from the useDisplayList flag. DRAW remaps a point's axes by drawPlane
 * before passing it to OnVertex. GetColor turns a scalar into normalized RGB through the color
 * ramp, bounded by colorMin and colorMax. Two static helpers merge bounding boxes and intersect a
 * line segment with an axis-aligned plane.
 */
package com.ralnoro.graphics.util.ods.visual;

import com.ralnoro.graphics.util.ods.data.BaseData;

import java.awt.Color;
import java.awt.Dimension;

public abstract class Visual implements IVIZColorValue, IVIZData, IVIZGeometry,  IVIZProbe,  IVIZRender
{

	//
	// constants
	//
	public static final int PointRender = 0;
	public static final int SolidRender = 1;
	public static final int WireFrameRender = 2;

	/**
	 * Plane codes choose the axis swap in DRAW and the axis tested in FindDrawPlaneIntersection:
	 * PlaneYZ tests x, PlaneXZ tests y, PlaneXY tests z.
	 */
	public static final int PlaneYZ = 0;
	public static final int PlaneXZ = 1;
	public static final int PlaneXY = 2;



    public static final int GLPoints = 0;
    public static final int GLLines = 1;
    public static final int GLTriangles = 2;
    public static final int GLQuads = 3;
    public static final int GLPolygons = 4;
    public static final int GLPolyline = 5;
    public static final int GLPolyloop = 6;
    public static final int GLMarkers = 7;
    public static final int GLLineStrip = 8;
    public static final int GLQuadStrip = 9;
    public static final int GLTriangleStrip = 10;
    

    //
    // member variables
    //

	protected Object data;
	/**
	 * Read under the object's monitor by GetInBuild, and the constructor sets it under the same
	 * monitor.
	 */
	protected boolean inBuild;
    protected boolean averageVertexColors;
    protected boolean edgeColorSupport;
	protected boolean visible;
	protected boolean isLighted;
	protected boolean useOpacity;
    protected boolean drawMissing;
    protected boolean drawNonMissing;
	protected boolean highlightOn;

	/**
	 * Both are -1 until SetMaximumSize is called, and GetMaximumSize hands them back as a
	 * Dimension.
	 */
	protected int maxWidth;
    protected int maxHeight;
	protected int drawPlane;
	protected int numprimitives;
     protected int renderMode;
 
	/**
	 * SetOpacityValue keeps this within 0..1, and IsOpaque only looks at it while useOpacity is
	 * true.
	 */
	protected double opacity;
	/**
	 * NaN means unset, and GetColor then uses 0.0 for the low bound and 1.0 for the high bound.
	 */
	protected double colorMin;
	protected double colorMax;

	protected IVIZColor colorRamp;
	protected IVIZTransform transObj;

    /**
     * Chooses which abstract builder Build calls; the default is the display-list path.
     */
    protected boolean useDisplayList = true;


	//
	// construction
	//
	public Visual(Object transObjIn)
	{
		super();
		synchronized( this)
		{
			inBuild = false;
		 }
		// A transform that is not an IVIZTransform is ignored here, so transObj stays null and
		// construction still succeeds.
		SetTransformObject(transObjIn);
		visible = true;
		averageVertexColors = true;
        edgeColorSupport = false;
		data = null;
		opacity = 1.0;
		isLighted = false;
		useOpacity = false;
         drawMissing = false;
         drawNonMissing = true;
		maxWidth = -1;
		maxHeight = -1;
		renderMode = SolidRender;
		drawPlane = PlaneXY;
		numprimitives = 0;
		highlightOn = false;
		colorMin = Double.NaN;
		colorMax = Double.NaN;
		colorRamp = null;
	}

	//
	// protected methods
	//

	protected void DRAW( double x, double y, double z)
	{
		// Swaps axes so geometry authored in XY lands on the chosen plane: with PlaneYZ, (1,2,3)
		// becomes OnVertex(3,2,1); with PlaneXZ it becomes OnVertex(1,3,2); any other plane value
		// passes the point through unchanged.
		switch( drawPlane) {
			case PlaneYZ:
				OnVertex(z,y,x); break;
			case PlaneXZ:
				OnVertex(x,z,y); break;
			default:
				OnVertex(x,y,z); break;
		}
	}
	/**
	 * Returns false and leaves colorOut untouched when the array is null or shorter than 3, when
	 * there is no ramp, or when the ramp returns null. colorMin and colorMax override the 0..1
	 * default independently of each other.
	 */
	protected boolean GetColor( double value, double x, double y, double z, int index, long flags, boolean discrete, double colorOut[])
	{
		double cLow = 0.0;
		double cHigh = 1.0;
		
		Color c = null;
		if( (colorOut == null) || (colorOut.length < 3) || (colorRamp == null)) {
			return false;
		}
	
		if( !Double.isNaN(colorMin)){
			cLow = colorMin; 
		}
		if( ! Double.isNaN(colorMax)){
			cHigh = colorMax;
		}
		
		if( (c = colorRamp.Query(value,cLow,cHigh,discrete))==null){
			return false;
		}
		// Channels are scaled from 0..255 to 0..1; for example, Color(255,128,0) gives (1.0, about
		// 0.502, 0.0).
		colorOut[0] = c.getRed();
		colorOut[0] /=255.0;
		colorOut[1] = c.getGreen();
		colorOut[1] /=255.0;
		colorOut[2] = c.getBlue();
		colorOut[2] /=255.0;
		return true;
	}


	public int GetNumberPrimitives() { return numprimitives; }
	/**
	 * Index 0 holds the min corner and index 1 the max corner. Both corners of each input are
	 * compared, so corners given in either order still work. If one box is null, the other array
	 * itself is returned, and two nulls give null. Example: {{0,0,0},{1,1,1}} united with
	 * {{-1,2,0.5},{0.5,3,0.5}} gives {{-1,0,0},{1,3,1}}.
	 */
	public static double[][] BoundingBoxUnion( double ext1[][], double ext2[][])
	{   
		double te[][] = new double[2][3];
		
		if( ext1 == null){
			return ext2;
		}
		if( ext2 == null){
			return ext1;
		}
		double xmin = Math.min( ext1[0][0], ext1[1][0]);
		xmin = Math.min( xmin, ext2[0][0]);
		xmin = Math.min( xmin, ext2[1][0]);
		
		double ymin = Math.min( ext1[0][1], ext1[1][1]);
		ymin = Math.min( ymin, ext2[0][1]);
		ymin = Math.min( ymin, ext2[1][1]);
		
		double zmin = Math.min( ext1[0][2], ext1[1][2]);
		zmin = Math.min( zmin, ext2[0][2]);
		zmin = Math.min( zmin, ext2[1][2]);
		
		double xmax = Math.max( ext1[0][0], ext1[1][0]);
		xmax = Math.max( xmax, ext2[0][0]);
		xmax = Math.max( xmax, ext2[1][0]);
			
		double ymax = Math.max( ext1[0][1], ext1[1][1]);
		ymax = Math.max( ymax, ext2[0][1]);
		ymax = Math.max( ymax, ext2[1][1]);
		
		double zmax = Math.max( ext1[0][2], ext1[1][2]);
		zmax = Math.max( zmax, ext2[0][2]);
		zmax = Math.max( zmax, ext2[1][2]);
		   
		te[0][0] = xmin;
		te[0][1] = ymin;
		te[0][2] = zmin;
		te[1][0] = xmax;
		te[1][1] = ymax;
		te[1][2] = zmax;

		return te;
	}

	public boolean GetAverageVertexColors() {return averageVertexColors; }
	public boolean SetAverageVertexColors( boolean average) {return false; }
	 // IVIZColorValue interface implementation
    public double GetColorMin() { return colorMin; }
    public void SetColorMin( double newmin) {colorMin = newmin; }
    public double GetColorMax() { return colorMax; }
    public void SetColorMax( double newmax) {colorMax = newmax; }
    public IVIZColor GetColorRamp() { return colorRamp; }
    public void SetColorRamp( IVIZColor newRamp) { colorRamp = newRamp; }

    // IVIZData interface implementation
    public Object GetDataSourceObject()
    {
        return data;
    }
    /**
     * A null argument clears the data source and succeeds; an object that is not a BaseData is
     * rejected and the previous source is kept.
     */
    public boolean SetDataSourceObject( Object dataIn)
    {
        if(dataIn == null)
        {
            data = null;
            return true;
        }
        else if( ! (dataIn instanceof BaseData) )
        {
            return false;
        }
        data = dataIn;
        return true;
    }
    public boolean RequiresGriddedData()
    {
        return false;
    }
    public abstract boolean Create();
    public double[][] GetBoundingBox()
    {
            return null;
    }

    // IVIZGeometry

    public Object GetTransformObject(Object transObjIn)
    {
            return transObj;
    }
    public boolean SetTransformObject( Object transObjIn)
    {
		if( transObjIn instanceof IVIZTransform)
		{
			transObj = (IVIZTransform)transObjIn;
			return true;
		}
		return false;
    }
    public boolean IsHighlightOn()
    {
    	return highlightOn;
    }
    public void SetHighlightOn(boolean highlight)
    {
    	highlightOn = highlight;
    }
    public String GetHighlightStyle()
    {
            return null;
    }
    public boolean SetHighlightStyle(String newstyle) {return false;}
    public Object GetHighlightValues() {return null;}
    public boolean SetHighlightValues( Object highlights) {return false;}
    public Object GetHighLightLocation( boolean inMouseCoordinates) {return null;}
    public boolean SetHighlightLocation( Object loc1, Object loc2) {return false;}
    public boolean UpdateHighlight() {return false;}
    public Color GetHighlightColor() {return null;}
    public boolean SetHighlightColor( Color newColor){return false;}
    public String GetHighlightValueString(){return null;}

    public boolean GetVisible() {return visible;}
    public void SetVisible( boolean viz) {visible = viz;}
    public boolean IsLighted()
    {
   			return isLighted;
   	}
    public void SetLighted( boolean onoff)
    {
   			isLighted = onoff;
   	}
    /**
     * Reports non-opaque only while useOpacity is true and opacity is below 1.0. For example,
     * useOpacity true with 0.5 gives false, and useOpacity false gives true at any opacity.
     */
    public boolean IsOpaque()
    {
    	if( useOpacity && !(opacity >= 1.0))
    	{
    		return false;// check visuals opacity
    	}
    	return true;
    }
    public boolean GetUseOpacity() {return useOpacity; }
    public void SetUseOpacity( boolean useit) {useOpacity = useit; }
    public double GetOpacityValue() {return opacity; }
    /**
     * Accepts 0.0 to 1.0 inclusive; NaN or an out-of-range value returns false and keeps the old
     * opacity.
     */
    public boolean SetOpacityValue( double newOpacity) 
    {
    	if( Double.isNaN( newOpacity) || (newOpacity < 0.0) || (newOpacity > 1.0))
    	{
    		return false;
    	}
    	opacity = newOpacity; 
    	return true;
    }
    public boolean GetDrawMissing() { return drawMissing; }
    public void SetDrawMissing( boolean drawem) {drawMissing = drawem; }
    public boolean GetDrawNonMissing() { return drawNonMissing; }
    public void SetDrawNonMissing( boolean drawem) {drawNonMissing = drawem; }
    //
	// IVIZRender implementation
	//
   
    public Dimension GetMaximumSize()
    {
    	// Builds a new Dimension on each call, so callers can change it without touching this
    	// visual's fields.
    	Dimension d = new Dimension(maxWidth, maxHeight );
    	return d;
    }
    public void SetMaximumSize( int w, int h)
    {
    	maxWidth = w;
    	maxHeight = h;
    }
	/**
	 * Returns null if renderMode holds anything other than the three render constants.
	 */
	public String GetRenderMode()
	{
		String result = null;
		switch( renderMode)
		{
			case PointRender: result = "Point"; break;
			case SolidRender: result = "Solid"; break;
			case WireFrameRender: result = "Wireframe"; break;
		}
		return result;
	}
    /**
     * Matching ignores case, so "WIREFRAME" selects WireFrameRender; an unknown name returns false
     * and keeps the current mode.
     */
    public boolean SetRenderMode(String newMode)
	{
    	if( newMode == null)
    	{
    		return false;
    	}
    	if( newMode.equalsIgnoreCase("Point"))
    	{
    		renderMode = PointRender;
    	}
		else if ( newMode.equalsIgnoreCase("Solid"))
		{
			renderMode = SolidRender;
		}
		else if( newMode.equalsIgnoreCase("Wireframe"))
		{
			renderMode = WireFrameRender;
		}
		else
		{
			return false;
		}
		return true;
	}

    public int GetRenderModeEnum()
	{
		return renderMode;
	}

	
	/**
	 * Only the three render constants are accepted; any other code returns false and changes
	 * nothing.
	 */
	public boolean SetRenderModeEnum(int enumIn)
	{
		switch( enumIn)
		{
		case PointRender:
		case SolidRender:
		case WireFrameRender:
			renderMode = enumIn;
			return true;
		}

		return false;
	}
	
	/**
	 * The intersection array needs four slots: the point goes into 0..2 and the segment parameter
	 * t into 3. t is measured along the axis that the plane fixes, and a segment with no change
	 * along that axis is rejected as parallel. Example: PlaneXY at z=2 with p0=(0,0,0) and
	 * p1=(4,2,4) gives t=0.5 and (2,1,2,0.5).
	 */
	public static boolean FindDrawPlaneIntersection( int plane, double planeCoordinate,
            double[] point0, double[] point1,
            double[] intersection)
	{
		   if( (point0 == null) || (point0.length < 3) || 
			   (point1 == null) || (point1.length < 3) || 
			   (intersection == null) || (intersection.length < 4)){
			return false;
		   }
		
		   double t;
		   switch( plane)
		   {
		   case Visual.PlaneYZ:
			   if( (point1[0] - point0[0]) == 0.0)
			   {
				   return false;
			   }
			   else
			   {
				   t = (planeCoordinate - point0[0]) / (point1[0] - point0[0]);
			   }
		   break;
		   case Visual.PlaneXY:
			   if( (point1[2] - point0[2]) == 0.0)
			   {
				   return false;
			   }
			   else
			   {
				   t = (planeCoordinate - point0[2]) / (point1[2] - point0[2]);
			   }
		   break;
		   case Visual.PlaneXZ:
			   if( (point1[1] - point0[1]) == 0.0)
			   {
				   return false;
			   }
			   else
			   {
				   t = (planeCoordinate - point0[1]) / (point1[1] - point0[1]);
			   }
		   break;
		   default:
			   return false;
		    }

		   // t outside [0,1] means the plane crosses the line beyond the segment's ends; the
		   // endpoints themselves count as hits.
		   if( (t < 0.0) || (t > 1.0))
		   {
			   return false;
		   }
		   intersection[3] = t;
		   intersection[0] = point0[0] + t*(point1[0] - point0[0]);
		   intersection[1] = point0[1] + t*(point1[1] - point0[1]);
		   intersection[2] = point0[2] + t*(point1[2] - point0[2]);
		   return true;
	}
	//abstract methods

    public synchronized boolean GetInBuild()
    {
        return inBuild;
    }

    /**
     * Dispatches on useDisplayList, so that flag must be set before building to take effect.
     */
    public boolean Build( Object bldPtr)
    {
        if(useDisplayList)
        {
            return BuildDisplayList( bldPtr);
        }
        else
        {
            return BuildImmediateMode( bldPtr);
        }

    }

    protected abstract boolean BuildDisplayList( Object bldPtr);
    protected abstract boolean BuildImmediateMode( Object bldPtr);

    protected abstract boolean BuildSetup();
    protected abstract boolean BuildCleanup();
    protected abstract void BuildError();
    protected abstract boolean BuildSetup_immediateMode();
    protected abstract boolean BuildCleanup_immediateMode();
    protected abstract void BuildError_immediateMode();

    // build options
    public void setUseDisplayList( boolean useList)
    {
        useDisplayList = useList;
    }
    public boolean getUseDisplayList()
    {
        return useDisplayList;
    }


    /**
     * Subclasses turn these callbacks into actual drawing output; geometry code should route
     * vertices through DRAW so the draw-plane remapping applies.
     */
    protected abstract void OnColor(java.awt.Color color);
    protected abstract void OnColor(double red, double green, double blue);
    protected abstract void OnColor(double red, double green, double blue, double alpha);
    protected abstract void OnNameSegment( int is_named);
    protected abstract void OnNameSegment( Object name);
    protected abstract void OnBeginPrimitive(int type);
    protected abstract void OnEndPrimitive( int type);
    protected abstract void OnEdge( boolean is_edge);
    protected abstract void OnVertex( double x, double y, double z);
    protected abstract void OnNormal( double nx, double ny, double nz);
    protected abstract void OnMarker( int shape, double x, double y, double z, double size);
    protected abstract void OnText( String str, double x, double y, double z, int xAlign, int yAlign, double angle, Object font);

	
    /**
     * Subclasses render the visual here; the pass flag is passed through to them unchanged.
     */
    public abstract void Draw( Object drawPtr, boolean pass);
	public abstract void DrawHighlight( Object highlight);

}
