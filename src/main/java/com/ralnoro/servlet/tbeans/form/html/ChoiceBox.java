/*
 * Writes a combo-box model as a single-row HTML select element, along with its validation script,
 * prolog, epilog and optional JavaScript. The first pass over the model only measures the longest
 * label, which sets the width of the separator divider lines. The second pass turns each entry
 * into an option or a separator optgroup. Item entries can carry per-option event handlers, an
 * indent level and a launch URL. If any Item has a launch URL, write turns on JavaScript object
 * creation and appends writeLaunchFunction's script, which rebuilds the Items as JavaScript nodes
 * and launches them on change.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.servlet.tbeans.StyleInterface;
import com.ralnoro.servlet.tbeans.form.BaseChoiceBox;
import com.ralnoro.servlet.tbeans.models.Item;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.servlet.util.JavaScriptIncludeHandler;
import com.ralnoro.util.Strings;
import com.ralnoro.util.Util;
import com.ralnoro.util.ValueItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class ChoiceBox extends BaseChoiceBox implements StyleInterface {
  
  /**
   * Delegates with an empty DefaultComboBoxModel and a name from Util.getName.
   */
  public ChoiceBox() {
    this(Util.getName("ChoiceBox"), new DefaultComboBoxModel());
  }
  
  /**
   * The same string is used as both the name and id attributes, and writeLaunchFunction pastes the
   * id into JavaScript variable names, so it must form a valid identifier there.
   */
  public ChoiceBox(String name, ComboBoxModel model) {
    setName(name);
    setId(name);
    setModel(model);
  }
  
  public void write(PrintWriter out) throws IOException 
  {
    // A hidden box writes nothing, but still releases resources, the same way the normal path does
    // at the end.
    if(!isVisible())
    {
      cleanUpResources();
      return;
    }
    writeValidationScript(out);
    
    String prolog = getTagProlog();
    if(prolog != null)
      out.write(prolog);

    ComboBoxModel model = getModel();
    ComboBoxModel descriptionModel = getDescriptionModel();
    // Without a separate description model, the lookup for blank plain entries reads the same
    // element again.
    if(descriptionModel == null) descriptionModel = model; 
    
    boolean urlUsed = false;
    int modSize = model.getSize();
    
    // Measures the longest label so that separator lines can be as wide as the widest option.
    int maxElementSize = 0; //full element string size (string description)
    for (int i=0; i <= modSize-1; i++) {
      Object n = model.getElementAt(i);  //node
      String nText = "";                 //text representation of the node
      if(n instanceof Item)
        nText = ((Item)n).getText();
      else if(n instanceof ValueItem)
        nText = getValueItemLabel((ValueItem) n);
      else if(n != null)
        nText = n.toString();
      if(nText != null && nText.length() > maxElementSize) {
        maxElementSize = nText.length();
      }
    }
    
    //get the select element started
    out.print("<select id=\"");  
    out.print(getId());
    out.print("\" name=\"");
    out.print(getName());
    out.print("\" size=\"1\"");
    super.write(out);
    if(!isEnabled())
      out.print(" disabled=\"disabled\"");
    out.println(" style=\"z-index:1;\">");
    // Paired by position: '"' becomes &quot;, '>' becomes &gt; and '<' becomes &lt; in option
    // values and text.
    char[] quote1 = { '\"', '>', '<' };
    String[] quote2 = { "&quot;", "&gt;", "&lt;" };
    
    String value = ""; //holds node's value
    String description = ""; //holds node's label
    // Separator indices always describe the latest render, because every call clears them and
    // refills them with the model index of each separator.
    getSeparatorIndices().clear();  //clear out prev separator entries
    for(int i = 0; i <= modSize-1; i++) //for loop through model
    {
      Object item = model.getElementAt(i);
      value = "";
      description = "";
      if(item instanceof Item) //if node is item
      {
        Item node = (Item)model.getElementAt(i);
        value = node.getValue(); //get node's value
        description = node.getText(); //get node's label
      }
      else if(item instanceof ValueItem)
      {
        ValueItem node = (ValueItem)item;
        // Derives the submitted value: a SpecialValues gives its name, a MissingValues gives its
        // query-string form, a Date gives its locale label, and any other value gives its locale
        // string. A null value stays null and leaves the text to the label.
        if(node.getValue() instanceof SpecialValues)
          value = ((SpecialValues)node.getValue()).getName();
        else if(node.getValue() instanceof MissingValues)
          value = MissingValues.toQueryString((MissingValues)node.getValue());
        else
        {
          if(node.getValue() != null)
          {
            if(node.getValue() instanceof Date)
              value = node.getLabel(getLocale());
            else
              value = node.getValueAsString(getLocale());
          }
          else
            value = null;
        }
        
        // This marker value turns the entry into a separator Item, which the Item branch below
        // writes as an empty optgroup.
        if("-SEPARATOR-".equals(value))
        {
          item = new Item("", "");
          description = ((Item)item).getText();
          value = ((Item)item).getValue();
          ((Item)item).setUseAsSeparator(true);
        }
        else
          description = getValueItemLabel(node);
      }
      else if(item != null)
      {
        value = item.toString();
        // A plain object whose string form is empty takes its label from the description model at
        // the same index. Any exception leaves the label empty.
        if(value != null && value.equals(""))
        {
          try
          {
            description = descriptionModel.getElementAt(i).toString();     
          }
          catch(Exception e4) 
          {
            //placeholder for debugger
          }
        }
        else
        {
          description = value;
        }        
      }

      String optionText = "";   //real option text to print out
      String optionValue = "";  //real option value to print out

      // Picks the text and value. For example, value "NC" with no label gives text "NC" and value
      // "NC", while an empty value with label "North" gives text "North".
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
        // The value copies the label only when null return values are not allowed; otherwise it
        // stays empty.
        if((value == null || value.length() < 1) && !isNullReturnValuesAllowed())
          optionValue = optionText;
      }
      if(item instanceof Item)      //item instanceof needs to be separate from 
      {                             //other items because Item also implements JavaScriptNode
        Item tempNode = (Item) item;
        if(tempNode.isUseAsSeparator()) //handle separators
        {
          // Example of the divider: with a longest label of 10 characters, the divider is 5 + 10 =
          // 15 dashes.
          getSeparatorIndices().add(new Integer(i)); //add to separator tracking
          out.print("<optgroup label=\'");
          //print a dashline for the label
          String dividerLine = "-----";
          for(int d = 0; d < maxElementSize; d++){
            dividerLine = dividerLine + "-";
          } //print divider line
          out.print(dividerLine);
          out.println("'></optgroup>");
        } //end if (-separator-) 
        else 
        {
          if(item instanceof JavaScriptNode)   //instanceof because JSN super of Item
          {
            // A non-empty launch URL makes the whole box need a JavaScript object. The flag is set
            // during this loop, before writeJavaScriptObject runs after the select is closed.
            String nodeURL = ((JavaScriptNode)tempNode).getLaunchURL();
            if(nodeURL != null && nodeURL.length() > 0 )
            {
              urlUsed = true;
              setJavaScriptObjectCreationEnabled(true);
            }
          }  //if of url
          
          out.print("<option ");
          
          // An option is selected if its index is selected; failing that, if its final value is
          // selected.
          boolean selected = isSelected(i);
          if(!selected)
            selected = isSelected(optionValue);
          if(selected) {
            out.print("selected=\"selected\" ");
          }
           
          // The option id is the node name with an underscore in front, so name "x" gives id "_x".
          String name = tempNode.getName();           //name
          if(name != null && name.length() > 0) {
            out.print(" id=\"_" + name + "\"");
          }
          String onblur = tempNode.getOnBlur();       //onblur
          if(onblur != null && onblur.length() > 0) {
            out.print(" onblur=\"" + onblur + "\"");
          }
          String onchange = tempNode.getOnChange();   //onchange
          if(onchange != null && onchange.length() > 0) {
            out.print(" onchange=\"" + onchange + "\"");
          }
          String onclick = tempNode.getOnClick();     //onclick
          if(onclick != null && onclick.length() > 0)
          {
            out.print(" onclick=\"" + onclick + "\"");
          }
          String onfocus = tempNode.getOnFocus();     //onfocus
          if(onfocus != null && onfocus.length() > 0) {
            out.print(" onfocus=\"" + onfocus + "\"");
          }
          String onkeydown = tempNode.getOnKeyDown(); //onkeydown
          if(onkeydown != null && onkeydown.length() > 0) {
            out.print(" onkeydown=\"" + onkeydown + "\"");
          }
          String onkeypress = tempNode.getOnKeyPress(); //onkeypress
          if(onkeypress != null && onkeypress.length() > 0) {
            out.print(" onkeypress=\"" + onkeypress + "\"");
          }
          String onkeyup = tempNode.getOnKeyUp();     //onkeyup
          if(onkeyup != null && onkeyup.length() > 0) {
            out.print(" onkeyup=\"" + onkeyup + "\"");
          }
          String onmousedown = tempNode.getOnMouseDown(); //onmousedown
          if(onmousedown != null && onmousedown.length() > 0) {
            out.print(" onmousedown=\"" + onmousedown + "\"");
          }
          String onmouseout = tempNode.getOnMouseOut(); //onmouseout
          if(onmouseout != null && onmouseout.length() > 0) {
            out.print(" onmouseout=\"" + onmouseout + "\"");
          }
          String onmouseover = tempNode.getOnMouseOver(); //onmouseover
          if(onmouseover != null && onmouseover.length() > 0) {
            out.print(" onmouseover=\"" + onmouseover + "\"");
          }
          String onmouseup = tempNode.getOnMouseUp(); //onmouseup
          if(onmouseup != null && onmouseup.length() > 0) {
            out.print(" onmouseup=\"" + onmouseup + "\"");
          }
          //done with on*
          optionValue = Strings.replace(optionValue, quote1, quote2);
          optionText = Strings.replace(optionText, quote1, quote2);
          out.print(" value=\"" + optionValue + "\">");
          //indent entry
          int indentLvl = tempNode.getIndentionLevel();
          if(indentLvl > 0) {
            // One non-breaking space per level, so level 3 writes three &#160; entities before the
            // text.
            for(int d = 1; d <= indentLvl; d++) { out.print("&#160;"); }
          } //end of indention insert
          // Every space becomes &#160; so the browser keeps runs of spaces.
          if(isEncodeWhiteSpace())
            optionText = Strings.replace(optionText, 0, -1, " ", "&#160;");
          out.print(optionText);
          out.println("</option>");
        }  
      }
      else
      {
        //write the option
        out.print("<option ");
        boolean selected = isSelected(i);
        if(!selected)
          selected = isSelected(optionValue);
        if(selected)
          out.print("selected=\"selected\" ");
        
        // Plain entries get no id, event attributes or indentation, only selection, escaping and
        // optional space encoding.
        optionValue = Strings.replace(optionValue, quote1, quote2);
        optionText = Strings.replace(optionText, quote1, quote2);
        if(isEncodeWhiteSpace())
          optionText = Strings.replace(optionText, 0, -1, " ", "&#160;");
        
        out.println(" value=\"" + optionValue + "\">" + optionText + "</option>");
      }
    }
    //end select
    out.println("</select>");
    
    String epilog = getTagEpilog();
    if(epilog != null)
      out.write(epilog);
    
    // The JavaScript object is written before the launch script, which looks it up by id through
    // sas_getJavaScriptObject.
    writeJavaScriptObject(out);
    
    if(urlUsed)
      writeLaunchFunction(out);
    
    cleanUpResources();
  }
  
  //writes the script that builds the JavaScript nodes and launches on change
  protected void writeLaunchFunction(PrintWriter out) throws IOException
  {
    // Emits a script that collects every non-separator Item of the model as a JavaScript node and
    // runs the launch on each change of the select.
    out.println(JavaScriptIncludeHandler.getStartScript());
    //the basic component
    out.println("var " + getId() + "_selObj = sas_getJavaScriptObject('" + getId() + "');");
    out.println(getId() + "_selObj.nodes = new Array();    //the array of items (nodes)");
    //the constructor
    String constructorName = "";
    String paramsForJS = "";
    Map args = null;
    // Reads the model field directly, not through getModel, so it sees the same model that write
    // rendered.
    JavaScriptNode jsNode = new JavaScriptNode();
    //iterate through the model creating nodes
    int modSize = model.getSize();
    if(modSize > 0)
    {
      for(int i = 0; i <= modSize-1; i++)
      {
        if(model.getElementAt(i) instanceof Item)
        {                                
          jsNode = (JavaScriptNode) model.getElementAt(i);
          if(!jsNode.isUseAsSeparator() )
          {  
            // Sets the parent id on the model's own node before its constructor parameters are
            // built.
            jsNode.setParentId(this.getId()); //sets parent id
            constructorName = jsNode.getNodeConstructorName();
            args = jsNode.getNodeConstructorParameters();
            paramsForJS = jsNode.createNodeParameterString(args);
            // Appending at nodes.length keeps model order, but separators and non-Item entries are
            // skipped, so array positions count only launchable Items.
            out.println(getId() + "_selObj.nodes[" + getId() + "_selObj.nodes.length] = new "
                        + constructorName + "({" + paramsForJS + "});");
          }    
        }
      }
    }

    out.println("var " + getId() + "_comboSelect = document.getElementById(\"" + getId() + "\");");
    // A custom onChange runs first inside the same handler, and sas_FormBean_choiceBoxLaunch runs
    // after it.
    if(getOnChange() != null && getOnChange().length() > 0)
      out.println("sas_registerEventHandler("+ getId() + "_comboSelect, 'change', function(event){ " + getOnChange() + "; sas_FormBean_choiceBoxLaunch('" + getId() + "');}, false);");
    else
      out.println("sas_registerEventHandler("+ getId() + "_comboSelect, 'change', function(event){ sas_FormBean_choiceBoxLaunch('" + getId() + "'); }, false);");
    out.println(JavaScriptIncludeHandler.getEndScript(null));
  }
}
