/*
 * Writes a list model as an HTML select whose visible height and multi-selection come from the
 * component's settings. Each entry becomes one option. Item entries supply their own value, text
 * and event handlers. Other entries use their string form as the value and take their label from a
 * description model at the same index. Values and text are escaped, and spaces can be encoded,
 * before each option is printed. On every call, resources are released at the end, including when
 * the component is hidden.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.StyleInterface;
import com.ralnoro.servlet.tbeans.form.BaseListBox;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * The ListBox component.
 */
public class ListBox extends BaseListBox implements StyleInterface {

  public ListBox() {
    this(Util.getName("ListBox"), new DefaultListModel());
  }

  /**
   * The name also becomes the element id.
   */
  public ListBox(String name, ListModel model) {
    setName(name);
    setId(name);
    setModel(model);
  }

  /**
   * Outputs HTML code for this component.
   */
  public void write(PrintWriter out) throws IOException {
    // A hidden list writes nothing, but still releases its resources.
    if(!isVisible())
    {
      cleanUpResources();
      return;
    }
    writeValidationScript(out);
    String prolog = getTagProlog();
    if(prolog != null)
      out.write(prolog);

    ListModel model = getModel();
    ListModel descriptionModel = getDescriptionModel();
    // Falls back to the main model, so that without a description model the label equals the
    // value.
    if(descriptionModel == null) descriptionModel = model; 
    
    out.print("<select id=\"");
    out.print(getId());
    out.print("\" name=\"");
    out.print(getName());
    out.print("\"");
    // The size attribute is left out when the size is zero or negative, so the browser's default
    // height applies.
    if(getSize() > 0)
      out.print(" size=\"" + getSize() + "\"");
    if(getMultipleSelections())
      out.print(" multiple=\"multiple\"");
    super.write(out);
    if(!isEnabled())
      out.print(" disabled=\"disabled\"");
    out.println(">");
    char[] quote1 = { '\"', '>', '<' };
    String[] quote2 = { "&quot;", "&gt;", "&lt;" };
    
    int modSize = model.getSize();
    for(int i = 0; i <= modSize-1; i++)
    {
      String value = ""; 
      String description = "";
      if(model.getElementAt(i) instanceof Item)
      {
        Item node = (Item)model.getElementAt(i);
        value = node.getValue();
        description = node.getText();
      }
      else
      {
        // If the description model has no usable entry at this index, the exception is swallowed
        // and the label stays empty.
        value = model.getElementAt(i).toString();
        try
        {
          description = descriptionModel.getElementAt(i).toString();
        }
        catch(Exception e) 
        {
          //placeholder for debugger
        }
      }
      
      String optionText = "";
      String optionValue = "";
      
      // Unlike ChoiceBox, an empty value always copies the label. For example, value "" with label
      // "Red" submits "Red".
      if(value != null && value.length() > 0)
      {
        optionValue = value;
        if(description == null || description.length() < 1)
          optionText = optionValue;
        else
          optionText = description;
      }
      else if(description != null && description.length() > 0)
      {
        optionText = description;
        if(value == null || value.length() < 1)
          optionValue = optionText;
      }
        
      out.print("<option ");
      // Selected by index first, then by the final value, so a value match works even when the
      // index differs.
      boolean selected = isSelected(i);
      if(!selected)
        selected = isSelected(optionValue);
      if(selected)
        out.print("selected=\"selected\"");
      
      // Only Item entries carry event handlers; plain entries go straight to the value and text.
      if(model.getElementAt(i) instanceof Item) {
        Item node = (Item)model.getElementAt(i); 
        
        String onblur = node.getOnBlur();
        if(onblur != null && onblur.length() > 0)
          out.print(" onblur=\"" + onblur + "\"");
        
        String onchange = node.getOnChange();
        if(onchange != null && onchange.length() > 0)
          out.print(" onchange=\"" + onchange + "\"");
        
        String onclick = node.getOnClick();
        if(onclick != null && onclick.length() > 0)
          out.print(" onclick=\"" + onclick + "\"");
        
        String onfocus = node.getOnFocus();
        if(onfocus != null && onfocus.length() > 0)
          out.print(" onfocus=\"" + onfocus + "\"");
        
        String onkeydown = node.getOnKeyDown();
        if(onkeydown != null && onkeydown.length() > 0)
          out.print(" onkeyDown=\"" + onkeydown + "\"");
        
        String onkeypress = node.getOnKeyPress();
        if(onkeypress != null && onkeypress.length() > 0)
          out.print(" onkeyPress=\"" + onkeypress + "\"");
        
        String onkeyup = node.getOnKeyUp();
        if(onkeyup != null && onkeyup.length() > 0)
          out.print(" onkeyup=\"" + onkeyup + "\"");
        
        String onmousedown = node.getOnMouseDown();
        if(onmousedown != null && onmousedown.length() > 0)
          out.print(" onmousedown=\"" + onmousedown + "\"");
        
        String onmouseout = node.getOnMouseOut();
        if(onmouseout != null && onmouseout.length() > 0)
          out.print(" onmouseout=\"" + onmouseout + "\"");
        
        String onmouseover = node.getOnMouseOver();
        if(onmouseover != null && onmouseover.length() > 0)
          out.print(" onmouseover=\"" + onmouseover + "\"");
        
        String onmouseup = node.getOnMouseUp();
        if(onmouseup != null && onmouseup.length() > 0)
          out.print(" onmouseup=\"" + onmouseup + "\"");        
      }
      
      // Escaping is applied after the handlers are written, so only the value and text are
      // escaped.
      optionValue = Strings.replace(optionValue, quote1, quote2);
      optionText = Strings.replace(optionText, quote1, quote2);
      
      if(isEncodeWhiteSpace())
        optionText = Strings.replace(optionText, 0, -1, " ", "&#160;");
      out.println(" value=\"" + optionValue + "\">" + optionText + "</option>");
    }   
    
    out.println("</select>");
    
    String epilog = getTagEpilog();
    if(epilog != null)
      out.write(epilog);
    
    writeJavaScriptObject(out);
    cleanUpResources();
  }
}
