package com.ralnoro.actionprovider.support.graphics;

import com.ralnoro.actionprovider.ActionSupportFilter;
import com.ralnoro.actionprovider.CommandStatusInterface;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.servlet.tbeans.graphics.BaseGraphics;
import com.ralnoro.util.log.LoggerRepository2;

/**
 * Command that applies a requested width and height to a graph.
 */
@SASScope
public class ResizeCommand extends BaseCommand  implements CommandStatusInterface {
    
    private String _id = null;
    private String _width = null; 
    private String _height = null; 

    /**
     * The graph whose width and height are changed. It is supplied through the "resizedColumns"
     * attribute.
     */
    private BaseGraphics _resizedColumns = null;
    
    /**
     * Controller URL, taken from the graph's action provider when not set.
     */
    private String _URL=null;
    
    /**
     * Creates a new instance of ResizeCommand 
     */
    public ResizeCommand() 
    {
    }
   
    /**
     * Width and height are applied independently. A bad or missing value for one is logged and
     * does not stop the other. Null, zero or negative sizes leave the graph unchanged. A null
     * graph raises a RuntimeException, which is logged.
     */
    public void execute(Object element)
    {
       try
       {
           int width = parseInt(getWidth());
           if (width > 0)
           {
               getResizedColumns().setWidth(width);
           }           
       }
       catch (RuntimeException e)
       {
           LoggerRepository2.getLogger(ResizeCommand.class.getPackage().getName(), null).
                   error(e.getMessage(),e);
       }
       try
       {
           int height = parseInt(getHeight());
           if (height > 0)
           {
               getResizedColumns().setHeight(height);
           }           
       }
       catch (RuntimeException e)
       {
           LoggerRepository2.getLogger(ResizeCommand.class.getPackage().getName(), null).
                   error(e.getMessage(),e);
       }
   }

   /**
    * Parses a size that may end in "px"; returns -1 for null.
    */
   private int parseInt(String s)
   {
       int result;
       if (s == null)
       {
           result = -1;
       }
       else
       {
           if (s.endsWith("px"))
           {
               s = s.substring(0, s.length() - 2);
           }
           result = Integer.parseInt(s);
       }
       return result;
   }

   public BaseGraphics getResizedColumns() 
   {
      return _resizedColumns;
   }

   /**
    * Sets the graph that is resized by this command.
    */
   public void setResizedColumns(BaseGraphics resizedColumns) 
   {
      _resizedColumns = resizedColumns;
   }
   
   public String getURL()
   {
      return _URL;
   }
    
   public void setURL(String url)
   {
      _URL = url;
   }
    
   /**
    * Returns 16 when the filter has no graph to resize, and 0 otherwise.
    */
   public int getCommandStatus(ActionSupportFilter filter)
   {
      Object obj = filter.getAttribute("resizedColumns");
        
      if (obj == null)
      {
          return 16;
      }
        
      // The URL is filled only while unset, so later graphs never replace the first controller
      // URL. The attribute must be a BaseGraphics, or the cast throws.
      if (getURL() == null)
      {
         setURL(((BaseGraphics)obj).getActionProvider().getControllerURL());
      }
      return 0;
   }

   /**
    * Property accessor for property _height
    *
    * @return the value of property _height
    *
    */
   public String getHeight()
   {       
      return _height;
   }

   /**
    * Setter for property _height
    *
    * @param _height New value of property _height.
    *
    */
   public void setHeight(String _height)
   {
      this._height = _height;
   }

   /**
    * Property accessor for property _id
    *
    * @return the value of property _id
    *
    */
   public String getId()
   {       
      return _id;
   }

   /**
    * Setter for property _id
    *
    * @param _id New value of property _id.
    *
    */
   public void setId(String _id)
   {
      this._id = _id;
   }

   /**
    * Property accessor for property _width
    *
    * @return the value of property _width
    *
    */
   public String getWidth()
   {       
      return _width;
   }

   /**
    * Setter for property _width
    *
    * @param _width New value of property _width.
    *
    */
   public void setWidth(String _width)
   {
      this._width = _width;
   }
}
// end class
